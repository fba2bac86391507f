// Stand-in for the Google IMA SDK (an ad service, not rebuilt): only the members the SDK calls.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
