/*
 * Wraps Unity Ads interstitials for one placement. loadPrefs initializes the SDK with the app's
 * game id and reads the placement id, and a successful initialization triggers the first load.
 * showInterstitial applies the same cooldown as AdBase but does not check whether an ad is loaded;
 * show outcomes arrive later through the show listener. Load failures retry up to a cap, and both
 * show completion and show failure request the next ad. loadAd is a no-op until isInResumeState is
 * true.
 */
package app.ads

import android.app.Activity
import android.content.Context

import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.util.Logger
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class UnityInterstitial : AdBase() {
    companion object {
        @Volatile
        private var instance: UnityInterstitial? = null

        fun getInstance(): UnityInterstitial {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = UnityInterstitial()
                    }
                }
            }

            return instance!!
        }
    }

    private var placementId: String = ""

    private val loadListener = UnityLoadListener()
    private val showListener = UnityShowListener()

    override fun loadPrefs(context: Context) {
        super.loadPrefs(context)

        try {
            // The third argument false is the test-mode flag. Exceptions thrown while starting
            // initialization are logged and swallowed.
            UnityAds.initialize(context, context.getString(R.string.unity_id), false, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    Logger.d("onInitializationComplete")
                    loadAd()
                }

                override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
                    Logger.e("onInitializationFailed error: $error - message: $message")
                }
            })
        } catch (e: Exception) {
            Logger.e("init", e)
        }

        placementId = context.getString(R.string.unity_interstitial_id)
    }
    
    fun loadAd() {
        try {
            Logger.d("requestNewInterstitial - isResume: $isInResumeState")
            if (!isInResumeState) {
                return
            }

            // Incremented before every load request and cleared only when this placement loads.
            loadCount++
            UnityAds.load(placementId, loadListener)
        } catch (e: Exception) {
            Logger.e("requestNewInterstitial", e)
        }
    }

    fun showInterstitial(activity: Activity, isBlocking: Boolean): Boolean {
        if (!isBlocking && System.currentTimeMillis() - lastShownTime < limitTime) {
            Logger.d("showInterstitialAds - time is not enough - ${System.currentTimeMillis() - lastShownTime} - $limitTime")
            return true
        }

        // True means the show was requested, not that it succeeded; a failure reported later
        // through onUnityAdsShowFailure still triggers a reload.
        return try {
            UnityAds.show(activity, placementId, showListener)
            true
        } catch (e: Exception) {
            Logger.e("showInterstitialAds", e)
            e.printStackTrace()
            // Returns false so the caller knows nothing was shown, after queuing a fresh load.
            loadAd()
            false
        }
    }

    inner class UnityLoadListener : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String?) {
            Logger.d("onUnityAdsAdLoaded - placementId: $placementId")
            // Load events for other placements leave the counter untouched.
            if (placementId == this@UnityInterstitial.placementId) {
                loadCount = 0
            }
        }

        override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
            Logger.d("onUnityAdsFailedToLoad - placementId: $placementId - error: $error - message: $message - loadCount: $loadCount")
            // An initialization failure ends the retry chain here.
            if (error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED) {
                return
            }

            // The cap applies only to this placement. After the eleventh failed attempt, loadCount
            // is 11, so the counter resets and loading stops. A failure reported for any other
            // placement always reloads this one.
            if (loadCount > 10 && placementId == this@UnityInterstitial.placementId) {
                loadCount = 0
                return
            }
            loadAd()
        }
    }

    inner class UnityShowListener : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?) {
            Logger.d("onUnityAdsShowFailure - placementId: $placementId - error: $error - message: $message")
            loadAd()
        }

        override fun onUnityAdsShowStart(placementId: String?) {
            Logger.d("onUnityAdsShowStart - placementId: $placementId")
            // Starting, clicking and completing a show each restart the cooldown, so it counts
            // from the latest of these events.
            lastShownTime = System.currentTimeMillis()
        }

        override fun onUnityAdsShowClick(placementId: String?) {
            Logger.d("onUnityAdsShowClick - placementId: $placementId")
            lastShownTime = System.currentTimeMillis()
        }

        override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState?) {
            Logger.d("onUnityAdsShowComplete - placementId: $placementId - state: $state")
            lastShownTime = System.currentTimeMillis()
            loadAd()
        }
    }
}
