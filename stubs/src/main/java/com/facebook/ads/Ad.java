// Stand-in for the Meta Audience Network SDK (an ad service, not rebuilt); lists only what the SDK calls.
package com.facebook.ads;

/** Common type of every Audience Network ad object passed to listeners. */
public interface Ad {
    String getPlacementId();

    void destroy();
}
