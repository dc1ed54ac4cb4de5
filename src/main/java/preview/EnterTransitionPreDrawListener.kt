package preview

import android.view.ViewTreeObserver
import com.renvora.app.wallpaper.activity.PreviewActivity

/** Starts the postponed enter transition once the preview is about to draw. */
class EnterTransitionPreDrawListener(private val activity: PreviewActivity) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        activity.binding.container.viewTreeObserver.removeOnPreDrawListener(this)
        activity.startPostponedEnterTransition()
        return true
    }
}
