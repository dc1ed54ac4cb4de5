/*
 * A shared base for list screens: it binds the common list layout, opens the sort sheet from the
 * sort button, and reacts to every RecyclerView scroll. On scroll it shows or hides the
 * scroll-to-top button, slides the host activity's app bar, and slides the pagination bar.
 * Subclasses must call super.onViewCreated before they use binding. isNavigating is cleared in
 * onResume, so subclasses can set it to block repeated navigation until the fragment is visible
 * again.
 */
package app.wallpaper.click

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvora.app.wallpaper.genshin.R
import databinding.FragmentBaseListBinding
import kotlin.math.max
import kotlin.math.min

abstract class BaseListFragment : LayoutFragment(R.layout.fragment_base_list),
    WallpaperSortFragment.SortChangeListener {

    // Prevents duplicate navigation on fast clicks
    var isNavigating = false

    /**
     * Only read this from onViewCreated on; it is not set before then. Each view the fragment
     * creates gets its own binding.
     */
    lateinit var binding: FragmentBaseListBinding
        private set

    /**
     * The lookup runs once, on first scroll, and its result is kept, including a null one.
     */
    private val appBarLayout by lazy {
        activity?.findViewById<View>(R.id.app_bar_layout)
    }

    /**
     * Arguments are read once; later changes to the bundle are not seen.
     */
    private val hasAppBarArg: Boolean by lazy {
        arguments?.getBoolean("key_has_app_bar", false) ?: false
    }

    val isAutoSelection: Boolean by lazy {
        arguments?.getBoolean("key_auto_selection") ?: false
    }

    val hasAppBar: Boolean
        get() = hasAppBarArg

    /**
     * Coming back to this screen allows the next navigation click again.
     */
    override fun onResume() {
        super.onResume()
        isNavigating = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentBaseListBinding.bind(view)

        binding.scrollTop.hide()

        binding.scrollTop.setOnClickListener {
            binding.recyclerView.scrollToPosition(0)
        }

        binding.sortBy.setOnClickListener {
            onSortClick()
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // A non-null tag on the button leaves its visibility alone; otherwise it shows
                // once the list is 300 px or more from the top.
                if (binding.scrollTop.getTag() == null) {
                    if (recyclerView.computeVerticalScrollOffset() < 300) {
                        binding.scrollTop.hide()
                    } else {
                        binding.scrollTop.show()
                    }
                }

                if (hasAppBar) {
                    appBarLayout?.apply {
                        val currentTranslationY = translationY
                        // The bar moves with the content and is clamped between 0 and -bottom,
                        // i.e. fully off screen. With bottom 150, translation -100 and dy 80,
                        // max(-180, -150) gives -150; then dy -40 gives min(-110, 0) = -110.
                        if (dy >= 0) {
                            if (currentTranslationY > -bottom) {
                                translationY = max(currentTranslationY - dy, -bottom.toFloat())
                            }
                        } else {
                            if (0f >= currentTranslationY) {
                                translationY = min(currentTranslationY - dy, 0f)
                            }
                        }
                    }
                }

                // The pagination bar hides on any downward scroll and returns when scrolling stops
                // or moves up by more than 10 px; upward steps of 1 to 10 px leave it as it is.
                if (binding.paginationLayout.visibility == View.VISIBLE) {
                    if (dy > 0) {
                        binding.paginationLayout.setScrollTopVisible(false)
                    } else if (dy == 0 || dy < -10) {
                        binding.paginationLayout.setScrollTopVisible(true)
                    }
                }
            }
        })
    }

    /** Opens the sort sheet, which reports the choice to this fragment. */
    fun onSortClick() {
        // Registering itself as listener routes the chosen sort to onSortOptionClick.
        WallpaperSortFragment().also { it.sortChangeListener = this }.show(childFragmentManager, "sort")
    }

    companion object {
        /**
         * The tag holds the last requested state, so the 400 ms animation runs only when the state
         * changes; the first call always animates because the tag starts null. Hiding translates
         * the view down by its own top offset.
         */
        private fun View.setScrollTopVisible(visible: Boolean) {
            if (tag != visible) {
                tag = visible
                animate().translationY(
                    if (visible) 0f else top.toFloat()
                ).setDuration(400).start()
            }
        }
    }
}
