// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** Plain container the native ad's media is placed in. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
