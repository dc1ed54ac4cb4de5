/*
 * A bottom sheet of three sort rows, each bound to a SortByClickListener with its sort code. The
 * host sets sortChangeListener to receive the choice.
 */
package app.wallpaper.click

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvora.app.wallpaper.genshin.R

/** The sort sheet: each row saves its sort order (2 newest, 1 oldest, 3 catalogue order). */
class WallpaperSortFragment : BottomSheetDialogFragment() {

    interface SortChangeListener {
        fun onSortOptionClick(sortBy: Int)
    }

    /**
     * A plain field for Java callers; it stays null until the host sets it.
     */
    @JvmField
    var sortChangeListener: SortChangeListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sort, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These codes match HomePageViewModel's sort: 1 and 2 sort by date added, and 3 falls to
        // its default branch, which sorts by index.
        view.findViewById<View>(R.id.sort_newest).setOnClickListener(SortByClickListener(this, 2))
        view.findViewById<View>(R.id.sort_oldest).setOnClickListener(SortByClickListener(this, 1))
        view.findViewById<View>(R.id.sort_catalogue).setOnClickListener(SortByClickListener(this, 3))
    }
}
