// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no network; load hands back a
// stand-in ad, show reports shown, impression and dismissed. Every callback is posted on the
// main looper, so a Robolectric test drives them by idling it.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static final Object LOCK = new Object();
    private static int failuresLeft;
    private static int failureCode;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Test hook: the next {@code count} loads fail, each with a LoadAdError of {@code errorCode}
     * (domain "stand-in"). Loads after those succeed again. {@code failNextLoads(0, 0)} clears it.
     */
    public static void failNextLoads(int count, int errorCode) {
        synchronized (LOCK) {
            failuresLeft = Math.max(0, count);
            failureCode = errorCode;
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        final LoadAdError error;
        synchronized (LOCK) {
            if (failuresLeft > 0) {
                failuresLeft--;
                error = new LoadAdError(failureCode, "Load failed (test hook)", "stand-in");
            } else {
                error = null;
            }
        }
        post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Reports shown, impression, then dismissed to the callback set when show is called. */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) {
            return;
        }
        post(() -> {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
