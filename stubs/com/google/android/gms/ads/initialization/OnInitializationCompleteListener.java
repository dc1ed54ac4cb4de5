// Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener: a one-method
// interface, so a Kotlin lambda passed to MobileAds.initialize converts to it.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
