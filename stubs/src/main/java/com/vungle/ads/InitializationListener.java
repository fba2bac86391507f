// Stand-in for the Vungle / Liftoff Monetize SDK (an ad service, not rebuilt): the init callback the SDK implements.
package com.vungle.ads;

public interface InitializationListener {
    void onSuccess();

    void onError(VungleError vungleError);
}
