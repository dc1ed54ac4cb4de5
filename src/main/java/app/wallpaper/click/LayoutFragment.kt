package app.wallpaper.click

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * A fragment whose view is the layout resource passed to its constructor.
 */
abstract class LayoutFragment(@LayoutRes layoutId: Int) : Fragment(layoutId)
