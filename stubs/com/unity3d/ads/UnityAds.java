// Stand-in for the Unity Ads SDK's UnityAds: no network; initialize completes, load marks the
// placement loaded, show of a loaded placement reports start then complete (and uses the ad up),
// show of any other placement reports NOT_READY. Callbacks are posted on the main looper, so a
// Robolectric test drives them by idling it.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, NO_FILL }

    public enum UnityAdsShowError { NOT_READY, INTERNAL_ERROR }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    private static final Object LOCK = new Object();
    private static final Set<String> loaded = new HashSet<>();
    private static int failuresLeft;
    private static UnityAdsLoadError failureError;

    private UnityAds() {
    }

    /**
     * Test hook: the next {@code count} loads fail with {@code error}. Loads after those succeed
     * again. {@code failNextLoads(0, null)} clears it.
     */
    public static void failNextLoads(int count, UnityAdsLoadError error) {
        synchronized (LOCK) {
            failuresLeft = Math.max(0, count);
            failureError = error;
        }
    }

    public static void initialize(Context context, String gameId, boolean testMode,
            IUnityAdsInitializationListener listener) {
        if (listener != null) {
            post(listener::onInitializationComplete);
        }
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        final UnityAdsLoadError error;
        synchronized (LOCK) {
            if (failuresLeft > 0) {
                failuresLeft--;
                error = failureError != null ? failureError : UnityAdsLoadError.INTERNAL_ERROR;
            } else {
                error = null;
            }
        }
        // The placement counts as loaded from the moment its loaded callback is delivered.
        post(() -> {
            if (error != null) {
                if (listener != null) {
                    listener.onUnityAdsFailedToLoad(placementId, error, "Load failed (test hook)");
                }
                return;
            }
            synchronized (LOCK) {
                loaded.add(placementId);
            }
            if (listener != null) {
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId,
            IUnityAdsShowListener listener) {
        final boolean ready;
        synchronized (LOCK) {
            ready = loaded.remove(placementId);
        }
        if (listener == null) {
            return;
        }
        post(() -> {
            if (ready) {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId,
                        UnityAdsShowCompletionState.COMPLETED);
            } else {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY,
                        "Placement " + placementId + " is not loaded");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
