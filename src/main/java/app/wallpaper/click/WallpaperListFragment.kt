/*
 * Lists downloaded wallpapers using the selectable-image base, with a DownloadedPageViewModel
 * scoped to this fragment. In auto-selection mode it marks loading before any observer exists,
 * hands the view model's selected ids to the adapter, registers three observers by type code, and
 * only then starts loading saved selections. Item clicks in auto-selection mode save the toggled
 * state through the view model; a long click sets loading to true before passing on to
 * onItemClick, and closing the action mode sets it back to false. Deletion is left entirely to the
 * view model.
 */
package app.wallpaper.click

import android.os.Bundle
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.DownloadedPageViewModel

class WallpaperListFragment : SelectableImageFragment() {

    private val viewModelLazy: Lazy<DownloadedPageViewModel> = lazy {
        ViewModelProvider(this).get(DownloadedPageViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isAutoSelection)
            getViewModel().loading.postValue(true)

        getAdapter().selectedWallpaperIds = getViewModel().selectedIds

        getViewModel().downloadedImages.observe(
            viewLifecycleOwner,
            FavoritesObserver(this, 0)
        )

        getViewModel().loading.observe(
            viewLifecycleOwner,
            FavoritesObserver(this, 1)
        )

        getViewModel().loaded.observe(
            viewLifecycleOwner,
            FavoritesObserver(this, 2)
        )
        // Runs after the three observers are registered, so they see its results.
        // Only the changer's own list shows its saved selections; elsewhere a selection starts empty.
        if (isAutoSelection) getViewModel().loadAutoWallpaperDownloadTask()
    }

    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        if (getAdapter().isSelectionMode && isAutoSelection) {
            val shouldSelect = !getAdapter().isSelected(position)
            // An item missing at that position ends the click without saving anything.
            val image = getAdapter().getItem(position) ?: return
            getViewModel().saveAutoWallpaperDownloadTask(image.imageId, shouldSelect)
        }
    }

    override fun onSortOptionClick(sortBy: Int) {}

    override fun onItemLongClick(view: View, position: Int) {
        super.onItemLongClick(view, position)
        // LiveData notifies observers on every set, even of an equal value, so the check avoids
        // sending true twice.
        if (getViewModel().loading.value != true) {
            getViewModel().loading.value = true
        }
        onItemClick(view, position)
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        super.onDestroyActionMode(mode)
        // The same guard for false; a null value also counts as not false and gets set.
        if (getViewModel().loading.value != false) {
            getViewModel().loading.value = false
        }
    }

    override fun onDeleteSelected() {
        getViewModel().deleteSelectedDownloadedTask()
    }

    fun getViewModel(): DownloadedPageViewModel = viewModelLazy.value

}
