/*
 * Whenever insets are dispatched, sets the target view's height to the bottom inset of the
 * navigation bars and passes the insets on unconsumed.
 */
package listener

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Gives [view] the height of the navigation bar. */
class ViewEventListener(private val view: View) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val height = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // A view without layout parameters yet is left unchanged.
        view.layoutParams?.let { params ->
            params.height = height
            view.layoutParams = params
        }
        return insets
    }
}
