// Stand-in helper, not a network SDK class: the base of the stand-in banner views, whose impression waits until the
// loaded view is in a window, as a real banner's does.
package com.dorvador.stubs;

import android.content.Context;
import android.widget.FrameLayout;

public class StandInBannerView extends FrameLayout {
    private Runnable impression;

    public StandInBannerView(Context context) {
        super(context);
    }

    /** Posts [event] once, as soon as this view is in a window (at once if it is). */
    protected void impressWhenShown(Runnable event) {
        impression = event;
        if (isAttachedToWindow()) onAttachedToWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Runnable event = impression;
        impression = null;
        if (event != null) post(event);
    }
}
