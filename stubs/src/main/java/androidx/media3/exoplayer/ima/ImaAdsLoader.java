// Stand-in for media3's ImaAdsLoader over the Google IMA SDK (an ad service, not rebuilt): only the members the SDK calls.
// start(...) answers on the main thread and plays no media. If the ad tag URI contains "nofill" the
// AdErrorListener gets an AdErrorEvent (code 1009, VAST_EMPTY_RESPONSE, message "No fill"); if the
// system property "standin.initFail" contains "ima" it gets code 1005 (FAILED_TO_REQUEST_ADS).
// Otherwise the AdEventListener gets LOADED, then, once the player's playWhenReady is true (at once
// when there is no player), STARTED, COMPLETED and ALL_ADS_COMPLETED, each posted in order; a click on
// the ad view group (the AdViewProvider's) gives CLICKED. stop(...) and release() cancel events still
// pending and clicks. The AdsLoader.EventListener is not called.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {
        private AdEvent.AdEventListener adEventListener;
        private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
        }

        public Builder setAdEventListener(AdEvent.AdEventListener listener) {
            this.adEventListener = listener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            this.adErrorListener = listener;
            return this;
        }

        public Builder setImaSdkSettings(ImaSdkSettings settings) {
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(adEventListener, adErrorListener);
        }
    }

    /** One ad request, for one AdsMediaSource; cancelled by stop/release. */
    private final class Session implements Player.Listener {
        boolean cancelled;
        Player waitingOn;

        void cancel() {
            cancelled = true;
            if (waitingOn != null) waitingOn.removeListener(this);
            waitingOn = null;
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            if (playWhenReady && waitingOn != null) {
                waitingOn.removeListener(this);
                waitingOn = null;
                playAd(this);
            }
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdEvent.AdEventListener adEventListener;
    private final AdErrorEvent.AdErrorListener adErrorListener;
    private final Map<AdsMediaSource, Session> sessions = new HashMap<>();
    private Player player;

    private ImaAdsLoader(AdEvent.AdEventListener adEventListener, AdErrorEvent.AdErrorListener adErrorListener) {
        this.adEventListener = adEventListener;
        this.adErrorListener = adErrorListener;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        for (Session s : sessions.values()) s.cancel();
        sessions.clear();
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
            AdViewProvider adViewProvider, EventListener eventListener) {
        Session old = sessions.remove(adsMediaSource);
        if (old != null) old.cancel();
        Session session = new Session();
        sessions.put(adsMediaSource, session);
        String adTag = String.valueOf(adTagDataSpec.uri);
        adViewProvider.getAdViewGroup().setOnClickListener(v -> fireEvent(session, AdEvent.AdEventType.CLICKED));
        main.post(() -> {
            if (session.cancelled) return;
            if (ImaSdkFactory.initFailed()) {
                fireError(new AdError(AdError.FAILED_TO_REQUEST_ADS, "IMA SDK failed to initialize"));
            } else if (adTag.contains("nofill")) {
                fireError(new AdError(AdError.VAST_EMPTY_RESPONSE, "No fill"));
            } else {
                fireEvent(session, AdEvent.AdEventType.LOADED);
                if (session.cancelled) return;
                if (player == null || player.getPlayWhenReady()) {
                    playAd(session);
                } else {
                    session.waitingOn = player;
                    player.addListener(session);
                }
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        Session session = sessions.remove(adsMediaSource);
        if (session != null) session.cancel();
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup,
            IOException exception) {
    }

    private void playAd(Session session) {
        for (AdEvent.AdEventType type : new AdEvent.AdEventType[] {
                AdEvent.AdEventType.STARTED, AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.ALL_ADS_COMPLETED}) {
            main.post(() -> fireEvent(session, type));
        }
    }

    private void fireEvent(Session session, AdEvent.AdEventType type) {
        if (!session.cancelled && adEventListener != null) adEventListener.onAdEvent(new AdEvent(type));
    }

    private void fireError(AdError error) {
        if (adErrorListener != null) adErrorListener.onAdError(new AdErrorEvent(error));
    }
}
