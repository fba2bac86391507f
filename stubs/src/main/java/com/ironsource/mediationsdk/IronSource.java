// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import java.util.function.Consumer;

/**
 * Legacy static rewarded-video API. loadISDemandOnlyRewardedVideo only records the instance id (it has no
 * listener of its own); loadRewardedVideo loads that instance (or "DefaultRewardedVideo") and answers on the
 * main thread through the manual listener: onAdReady, or onAdLoadFailed(509, "No fill") when the id contains
 * "nofill". Showing posts onAdOpened, onAdRewarded (reward 1), onAdClosed in that order. showRewardedVideo with
 * nothing ready reports onAdShowFailed(509); showISDemandOnlyRewardedVideo with nothing ready for that id does nothing.
 */
public class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LevelPlayRewardedVideoManualListener listener;
    private static String instanceId;
    private static AdInfo ready;

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener l) {
        listener = l;
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String id) {
        instanceId = id;
    }

    public static void loadRewardedVideo() {
        String id = instanceId != null ? instanceId : "DefaultRewardedVideo";
        if (id.contains("nofill")) {
            post(l -> l.onAdLoadFailed(new IronSourceError(509, "No fill")));
        } else {
            AdInfo info = new AdInfo(id);
            ready = info;
            post(l -> l.onAdReady(info));
        }
    }

    public static void showRewardedVideo() {
        if (ready == null) {
            post(l -> l.onAdShowFailed(new IronSourceError(509, "No ads to show"), null));
        } else {
            show();
        }
    }

    public static void showISDemandOnlyRewardedVideo(String id) {
        if (ready != null && ready.getAdUnit().equals(id)) show();
    }

    private static void show() {
        AdInfo info = ready;
        ready = null;
        Placement placement = new Placement(1);
        post(l -> l.onAdOpened(info));
        post(l -> l.onAdRewarded(placement, info));
        post(l -> l.onAdClosed(info));
    }

    private static void post(Consumer<LevelPlayRewardedVideoManualListener> event) {
        MAIN.post(() -> {
            LevelPlayRewardedVideoManualListener l = listener;
            if (l != null) event.accept(l);
        });
    }
}
