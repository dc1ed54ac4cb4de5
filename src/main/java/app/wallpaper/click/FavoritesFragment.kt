package app.wallpaper.click

import android.os.Bundle
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.FavoritePageViewModel
import com.renvora.app.wallpaper.activity.AutoWallpaperChangerActivity
import com.renvora.app.wallpaper.genshin.R

/**
 * Fragment for displaying images marked as favorites by the user
 *
 * @see SelectableImageFragment for the base class that handles image selection
 */
class FavoritesFragment : SelectableImageFragment() {

    /**
     * ViewModel that manages favorites page data and operations.
     *
     * The view model is scoped to this fragment and lazily initialized on first access.
     */
    private val viewModelLazy: Lazy<FavoritePageViewModel> = lazy {
        ViewModelProvider(this).get(FavoritePageViewModel::class.java)
    }

    /**
     * Options menu is off for this page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty message is worded differently when hosted by AutoWallpaperChangerActivity.
        if (activity is AutoWallpaperChangerActivity)
            binding.emptyText.setText(R.string.no_favorites_wallpaper)
        // Selection lives in the view model, so it survives recreation of the view.
        getAdapter().selectedWallpaperIds = getViewModel().selectedIds
        if (isAutoSelection)
            // Posted before the observers attach; they receive the latest value when they start.
            getViewModel().loading.postValue(true)

        // One observer class serves all three streams; type 0, 1 and 2 tell them apart.
        getViewModel().favoriteImages.observe(viewLifecycleOwner, FavoritesObserver(
            fragment = this,
            type = 0
        ))

        getViewModel().loading.observe(viewLifecycleOwner, FavoritesObserver(
            fragment = this,
            type = 1
        ))

        getViewModel().loaded.observe(viewLifecycleOwner, FavoritesObserver(
            fragment = this,
            type = 2
        ))
        // Loads after the observers are in place, so the results reach them.
        // Only the changer's own list shows its saved selections; elsewhere a selection starts empty.
        if (isAutoSelection) getViewModel().loadAutoWallpaperFavoriteTask()
    }

    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)
        if (getAdapter().isSelectionMode && isAutoSelection) {
            val shouldSelect = !getAdapter().isSelected(position)
            // Positions with no item are ignored and nothing is saved.
            val image = getAdapter().getItem(position) ?: return
            getViewModel().saveAutoWallpaperFavoriteTask(image.imageId, shouldSelect)
        }
    }

    /**
     * Sorting has no effect on this page.
     */
    override fun onSortOptionClick(sortBy: Int) {}

    override fun onItemLongClick(view: View, position: Int) {
        super.onItemLongClick(view, position)
        // Guarded because setValue notifies observers even when the value is the same. A long
        // press enters selection mode and counts as a first click.
        if (getViewModel().loading.value != true) {
            getViewModel().loading.value = true
        }
        onItemClick(view, position)
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        super.onDestroyActionMode(mode)
        // Leaving selection mode resets loading to false once.
        if (getViewModel().loading.value != false) {
            getViewModel().loading.value = false
        }
    }

    /**
     * Handles deletion of selected favorite images
     *
     * Delegates the deletion operation to the ViewModel.
     */
    override fun onDeleteSelected() {
        getViewModel().deleteSelectedFavoriteTask()
    }

    /**
     * Retrieves the ViewModel instance for this fragment
     *
     * @return [FavoritePageViewModel] instance scoped to this fragment
     */
    fun getViewModel(): FavoritePageViewModel = viewModelLazy.value

}
