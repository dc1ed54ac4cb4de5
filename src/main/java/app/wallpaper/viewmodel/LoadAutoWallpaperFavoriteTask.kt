/*
 * Marks as selected every id stored under wallpaper type 1, then posts loaded so observers know
 * selectedIds is filled; earlier entries are kept.
 */
package app.wallpaper.viewmodel

class LoadAutoWallpaperFavoriteTask constructor(private val viewModel: BaseViewModel) {
    operator fun invoke() {
        for (item in viewModel.repository.database.wallpaperDao().getByType(1)) {
            viewModel.selectedIds.put(item.imageId, true)
        }
        viewModel.loaded.postValue(true)
    }
}
