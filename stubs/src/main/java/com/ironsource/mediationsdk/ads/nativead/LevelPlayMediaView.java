// Stand-in for the ironSource / Unity LevelPlay SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.ironsource.mediationsdk.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LevelPlayMediaView extends FrameLayout {
    public LevelPlayMediaView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText("ironSource media");
        addView(text);
    }
}
