/*
 * Wraps a single AdMob interstitial: it loads one ad at a time, shows it subject to the cooldown
 * from AdBase, and reloads after each show or failure. loadPrefs reads the unit id and starts the
 * first load once the SDK finishes initializing. The load callback either stores the ad and resets
 * the retry counter or retries. The show callback drops the used ad, restarts the cooldown and
 * requests the next one. loadAd does nothing until isInResumeState is set and an id is present.
 */
package app.ads

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.renvora.app.wallpaper.MainApplication
import com.renvora.app.wallpaper.util.Logger

import app.wallpaper.db.AppPreferences

class AdmobInterstitial : AdBase() {
    companion object {
        @Volatile
        private var instance: AdmobInterstitial? = null

        fun getInstance(): AdmobInterstitial =
            instance ?: synchronized(this) { instance ?: AdmobInterstitial().also { instance = it } }
    }

    var adUnitId = ""
    private var interstitialAd: InterstitialAd? = null

    private val loadCallback = AdmobLoadCallback()
    private val showCallback = AdmobShowCallback()

    override fun loadPrefs(context: Context) {
        super.loadPrefs(context)
        // A missing key or a null value becomes an empty id, which loadAd treats as disabled.
        adUnitId = AppPreferences.getInstance(context).preferences.getString("admob_interstitial_id", "") ?: ""

        // Start loading once the SDK has finished initializing
        MobileAds.initialize(context) {
            loadAd()
        }
    }

    fun loadAd() {
        try {
            Logger.d("requestNewInterstitial - isResume: $isInResumeState")
            if (!isInResumeState || adUnitId.isEmpty()) {
                return
            }

            // Counts attempts since the last success; onAdFailedToLoad stops retrying once this
            // exceeds 10.
            loadCount++

            val adRequest: AdRequest = AdRequest.Builder().build()
            // Set before the request so that showInterstitial returns false instead of showing
            // while a load is pending; both load callbacks clear it.
            isLoading = true
            InterstitialAd.load(
                MainApplication.getInstance(),
                adUnitId,
                adRequest,
                loadCallback
            )
        } catch (e: Exception) {
            Logger.e("requestNewInterstitial", e)
        }
    }

    fun showInterstitial(activity: Activity, isBlocking: Boolean): Boolean {
        // Non-blocking calls inside the cooldown report true without showing anything. With
        // limitTime 120000 and the last show 50000 ms ago, 50000 < 120000, so nothing appears and
        // AdManager does not fall back to Unity.
        if (!isBlocking && System.currentTimeMillis() - lastShownTime < limitTime) {
            Logger.d("showInterstitialAds - time is not enough - ${System.currentTimeMillis() - lastShownTime} - $limitTime")
            return true
        }

        if (isLoading) {
            return false
        }

        // A missing ad starts a load and returns false, which lets AdManager try Unity instead.
        val ad = interstitialAd
        if (ad == null) {
            loadAd()
            return false
        }

        try {
            ad.fullScreenContentCallback = showCallback
            interstitialAd?.show(activity)
            return true
        } catch (e: Exception) {
            Logger.e("showInterstitialAds", e)
        }
        return false
    }

    inner class AdmobShowCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Logger.d("onAdDismissedFullScreenContent")
            // Called when fullscreen content is dismissed.
            interstitialAd = null
            lastShownTime = System.currentTimeMillis()
            loadAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Logger.d("onAdFailedToShowFullScreenContent - $adError")
            // Called when fullscreen content failed to show.
            interstitialAd = null
            lastShownTime = System.currentTimeMillis()
            loadAd()
        }

        override fun onAdShowedFullScreenContent() {
            Logger.d("onAdShowedFullScreenContent")
            // Called when fullscreen content is shown.
            lastShownTime = System.currentTimeMillis()
        }

        override fun onAdImpression() {
            Logger.d("onAdImpression")
            // Called when an impression is recorded for an ad.
        }

        override fun onAdClicked() {
            Logger.d("onAdClicked")
            // Called when ad is clicked.
        }
    }

    inner class AdmobLoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            this@AdmobInterstitial.interstitialAd = interstitialAd
            isLoading = false
            loadCount = 0
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            // Handle the error.
            Logger.d("onAdFailedToLoad - $loadAdError")
            interstitialAd = null
            isLoading = false
            // Failures of attempts 1 to 10 each retry. When the eleventh attempt fails, loadCount
            // is 11, so the counter resets to 0 and the chain stops.
            if (this@AdmobInterstitial.loadCount > 10) {
                this@AdmobInterstitial.loadCount = 0
                return
            }
            loadAd()
        }
    }
}
