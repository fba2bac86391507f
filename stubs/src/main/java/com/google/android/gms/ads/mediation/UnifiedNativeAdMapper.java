// Stand-in for the Google Mobile Ads SDK (GMA, an ad service, not rebuilt): UnifiedNativeAdMapper, extended by the SDK's custom-event native mapper (assets, flags, view hooks).
package com.google.android.gms.ads.mediation;

import android.view.View;
import com.google.android.gms.ads.formats.NativeAd;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class UnifiedNativeAdMapper {
    private String headline;
    private String body;
    private String callToAction;
    private NativeAd.Image icon;
    private List<NativeAd.Image> images = new ArrayList<>();
    private View mediaView;
    private boolean overrideClickHandling;
    private boolean overrideImpressionRecording;

    public String getHeadline() { return headline; }
    public void setHeadline(String headline) { this.headline = headline; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getCallToAction() { return callToAction; }
    public void setCallToAction(String callToAction) { this.callToAction = callToAction; }
    public NativeAd.Image getIcon() { return icon; }
    public void setIcon(NativeAd.Image icon) { this.icon = icon; }
    public List<NativeAd.Image> getImages() { return images; }
    /** Takes a list of any Image subclass (the SDK passes its own image list); keeps a copy. */
    public void setImages(List<? extends NativeAd.Image> images) { this.images = new ArrayList<>(images); }
    public View getMediaView() { return mediaView; }
    public void setMediaView(View mediaView) { this.mediaView = mediaView; }
    public boolean getOverrideClickHandling() { return overrideClickHandling; }
    public void setOverrideClickHandling(boolean override) { overrideClickHandling = override; }
    public boolean getOverrideImpressionRecording() { return overrideImpressionRecording; }
    public void setOverrideImpressionRecording(boolean override) { overrideImpressionRecording = override; }

    /** Called when the ad is clicked while the mapper overrides click handling. */
    public void handleClick(View view) {}

    /** Called when an impression is due while the mapper overrides impression recording. */
    public void recordImpression() {}

    /** Called when the app's native ad view is registered with the mapper's assets. */
    public void trackViews(View containerView, Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {}
}
