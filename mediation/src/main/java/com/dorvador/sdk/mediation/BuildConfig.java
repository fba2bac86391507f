package com.dorvador.sdk.mediation;

/** The build's constants, as Android's build would generate them for this library. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dorvador.sdk.mediation";
    public static final String BUILD_TYPE = "release";
}
