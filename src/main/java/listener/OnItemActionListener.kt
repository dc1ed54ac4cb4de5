package listener

import android.view.View

/** Taps on a list row; [view] is the row's image view. */
interface OnItemActionListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int)
}
