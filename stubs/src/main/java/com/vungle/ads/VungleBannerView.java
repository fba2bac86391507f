// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): banner view with load() / load(adMarkup) answering on the main thread
// (placement id containing "nofill" gives onAdFailedToLoad 10001 "No fill"); once the filled view is in a window it posts onAdImpression (once),
// and a click on the view posts onAdClicked then onAdLeftApplication. finishAd clears the view and stops further callbacks.
package com.vungle.ads;

import android.content.Context;
import android.widget.TextView;

public class VungleBannerView extends com.dorvador.stubs.StandInBannerView {
    private final BaseAd ad;
    private boolean finished;

    public VungleBannerView(Context context, String placementId, VungleAdSize size) {
        super(context);
        ad = new BaseAd(context, placementId, new AdConfig()) {
            @Override
            void onFilled() {
                if (finished) return;
                TextView text = new TextView(getContext());
                text.setText("Liftoff ad " + placementId + " " + size.getWidth() + "x" + size.getHeight());
                removeAllViews();
                addView(text);
                impressWhenShown(() -> { if (!finished) post(l -> l.onAdImpression(this)); });
            }
        };
        setOnClickListener(v -> {
            if (ad.loaded && !finished) ad.click();
        });
    }

    public BannerAdListener getAdListener() { return (BannerAdListener) ad.getAdListener(); }

    public void setAdListener(BannerAdListener adListener) { ad.setAdListener(adListener); }

    public void load() { ad.load(); }

    public void load(String adMarkup) { ad.load(adMarkup); }

    public void finishAd() {
        finished = true;
        ad.setAdListener(null);
        removeAllViews();
    }
}
