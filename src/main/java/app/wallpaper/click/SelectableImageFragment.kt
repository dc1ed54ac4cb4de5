/*
 * An abstract three-column grid of images with two click behaviours. Normally a click on a loaded
 * image launches the detail screen through ImageDetailContract with a shared-element transition.
 * On return, the exit callback maps transition names back to the grid's image views.
 * setSelectionMode switches clicks to toggling selection. Unless auto selection is on, it also
 * shows a contextual action mode moved to the bottom, titled with the selected count, whose delete
 * action calls onDeleteSelected for subclasses to override.
 */
package app.wallpaper.click

import adapter.SelectableImageAdapter
import android.app.ActivityOptions
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.SharedElementCallback
import androidx.recyclerview.widget.GridLayoutManager
import com.renvora.app.wallpaper.util.Logger
import com.renvora.app.wallpaper.genshin.R
import contract.ImageDetailContract
import contract.ImageDetailRequest
import decoration.GridSpacingDecoration
import listener.OnItemActionListener

abstract class SelectableImageFragment : BaseListFragment(),
    OnItemActionListener,
    ActionMode.Callback {

    /**
     * Holds the action mode while it is shown; null at all other times, including after the user
     * dismisses it.
     */
    private var actionMode: ActionMode? = null

    private val adapterLazy = lazy {
        SelectableImageAdapter(this)
    }

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the activity result API requires; the returned result is ignored.
     */
    private val detailLauncher = registerForActivityResult(ImageDetailContract()) {
    }

    /**
     * Maps shared element names back to the image views of the grid
     * when the transition returns from the detail screen.
     */
    private val sharedElementCallback = object : SharedElementCallback() {
        // Each name is expected to carry the item id after its first 16 characters; e.g. a name
        // whose remaining text is 42 looks up the holder for item id 42. A shorter name or a
        // non-numeric remainder throws, which the catch logs, and later names stay unmapped.
        override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
            Logger.d("onMapSharedElements - names: $names")
            if (names != null && sharedElements != null) {
                try {
                    // We match names to Views found in our RecyclerView
                    for (name in names) {
                        // check if we already have a view for this name
                        if (sharedElements[name] == null) {

                            // Strip the first 16 characters, leaving the item id.
                            val holder =
                                binding.recyclerView.findViewHolderForItemId(name.substring(16).toLong())

                            // The holder is null when no visible row is bound to that id, in which
                            // case the name is left without a view.
                            if (holder != null) {
                                // Find the child view with ID 'image' inside the holder
                                val targetView =
                                    holder.itemView.findViewById<AppCompatImageView>(R.id.image)
                                Logger.d("onMapSharedElements - view:: - $targetView - ${name.substring(16)}}")
                                // Map the name to the CHILD view, not the parent holder
                                sharedElements[name] = targetView
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.e("onMapSharedElements", e)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register the callback on the host activity
        activity?.let {
            // The callback belongs to the host activity, so it applies when that activity exits to
            // and returns from the detail screen.
            ActivityCompat.setExitSharedElementCallback(it, sharedElementCallback)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.apply {
            addItemDecoration(
                GridSpacingDecoration(
                    context = requireContext(),
                    hasAppBar = hasAppBar,
                    gridSpacing = 1
                )
            )
            // Three columns with 1 px spacing from the decoration.
            layoutManager = GridLayoutManager(
                requireContext(), 3,
            )
            adapter = this@SelectableImageFragment.getAdapter()
        }
    }

    override fun onCreateActionMode(
        mode: ActionMode,
        menu: Menu
    ): Boolean {
        mode.menuInflater?.inflate(R.menu.image_selection, menu)
        // Returning true lets the action mode start with the inflated selection menu.
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Each time the mode is prepared, the action mode bar's FrameLayout gravity is set to the
        // bottom, then a relayout is requested.
        val container = activity?.findViewById<View>(R.id.action_mode_bar)

        container?.let { view ->
            // Move the action mode bar to the bottom
            val params = view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.BOTTOM

            view.requestLayout()
        }
        return true
    }

    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem
    ): Boolean {
        Logger.d("onActionItemClicked - item: $item")
        when (item.itemId) {
            R.id.action_delete -> {
                onDeleteSelected()
            }
        }
        // Returns false for every item, including delete.
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
    }

    override fun onItemClick(view: View, position: Int) {
        Logger.d("onItemClick - position: $position")
        val item = getAdapter().getItem(position) ?: return

        // In selection mode a click only toggles the item and retitles the action mode with the
        // new count (0 when the id set is null).
        if (getAdapter().isSelectionMode) {
            // Toggle selection
            getAdapter().toggleSelection(position)
            // Update the action mode with the selected count
            val selectedCount = getAdapter().selectedWallpaperIds?.size ?: 0
            actionMode?.setTitle(selectedCount.toString())
            return
        }

        if (isNavigating) return

        // A null tag means the image is treated as not loaded yet, and the click does nothing.
        val isViewLoaded = view.tag != null
        Logger.d("onItemClick - view: $view - transitionName: ${view.transitionName} - isViewLoaded: $isViewLoaded")
        if (isViewLoaded) {
            try {
                // Set before launching so repeated clicks are ignored until onResume in
                // BaseListFragment clears it.
                isNavigating = true
                // Capture the Image View and its Name (ID)
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    view,
                    view.transitionName
                ).toBundle()
                // Construct request from raw item data
                val request = ImageDetailRequest(item, options, false)
                // Launch Activity
                detailLauncher.launch(request)
                // The custom animation is applied after the launch so it affects this transition.
                activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_out)
            } catch (e: Exception) {
                Logger.e("onItemClick", e)
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        Logger.d("onItemLongClick - position: $position")
    }

    /**
     * Does nothing by default; subclasses override it to handle the delete action.
     */
    open fun onDeleteSelected() {}

    fun getAdapter() = adapterLazy.value

    /**
     * With auto selection only the adapter flag changes. Otherwise enabling starts an action mode
     * titled with the current count, and disabling clears the selected ids and finishes the mode.
     * Every row is then rebound so its selection state is redrawn.
     */
    fun setSelectionMode(enabled: Boolean) {
        Logger.d("selectionModeChange - isSelectionMode: $enabled")
        getAdapter().isSelectionMode = enabled
        if (!isAutoSelection) {
            if (enabled) {
                actionMode = (activity as AppCompatActivity).delegate.startSupportActionMode(this).also {
                    val selectedCount = getAdapter().selectedWallpaperIds?.size ?: 0
                    it?.setTitle(selectedCount.toString())
                }
            } else {
                getAdapter().selectedWallpaperIds?.clear()
                actionMode?.finish()
                actionMode = null
            }
        }
        getAdapter().notifyItemRangeChanged(0, getAdapter().itemCount)
    }
}
