/*
 * A process-wide singleton that routes interstitial requests to AdMob or Unity, based on a
 * provider string set by updateConfig. Only the AdMob unit id is configurable here; when it
 * changes to a non-empty value, a load is launched on the main thread. With provider "admob", a
 * false result from AdMob falls back to Unity.
 */
package app.ads

import android.app.Activity

import com.renvora.app.wallpaper.util.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdManager {
    /**
     * Any value other than "admob", including this default, routes to Unity only.
     */
    private var provider = "unity"

    // Admob Ads
    val admobInterstitial = AdmobInterstitial.getInstance()

    // Unity Ads
    val unityInterstitial = UnityInterstitial.getInstance()

    companion object {
        @Volatile
        private var instance: AdManager? = null

        fun getInstance(): AdManager {
            return instance ?: synchronized(this) {
                instance ?: AdManager().also {
                    instance = it
                }
            }
        }
    }

    fun updateConfig(provider: String, interstitialId: String) {
        Logger.d("updateConfig - $provider - $interstitialId")
        this.provider = provider

        // Admob
        // Only a changed id triggers a load. An empty id is stored but never loaded.
        if (admobInterstitial.adUnitId != interstitialId) {
            admobInterstitial.adUnitId = interstitialId
            if (interstitialId.isNotEmpty()) {
                GlobalScope.launch(Dispatchers.Main) {
                    admobInterstitial.loadAd()
                }
            }
        }
    }

    fun showInterstitial(activity: Activity, isBlocking: Boolean): Boolean {
        return when (provider) {
            "admob" -> {
                // Short-circuit: Unity is tried only when AdMob returns false, for example while
                // it is still loading or has no ad yet.
                admobInterstitial.showInterstitial(activity, isBlocking) || unityInterstitial.showInterstitial(activity, isBlocking)
            }

            else -> {
                unityInterstitial.showInterstitial(activity, isBlocking)
            }
        }
    }
}
