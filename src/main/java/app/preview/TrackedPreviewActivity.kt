/*
 * Requests an interstitial from AdManager, passing false, on every resume of any subclass.
 */
package app.preview

import app.ads.AdManager

abstract class TrackedPreviewActivity : BasePreviewActivity() {

    public override fun onResume() {
        super.onResume()
        AdManager.getInstance().showInterstitial(this, false)
    }
}
