package app.wallpaper.click

import android.view.View

/** A row of the wallpaper option sheet: tells the sheet's listener the option [type] and closes the sheet. */
class OptionClickListener(private val fragment: WallpaperOptionSheet, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.listener?.onOptionSelected(type)
        fragment.dismiss()
    }
}
