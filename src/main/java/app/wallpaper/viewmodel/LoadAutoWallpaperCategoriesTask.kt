/*
 * Marks as selected every id stored under wallpaper type 3, then posts loaded so observers know
 * selectedIds is filled; earlier entries are kept.
 */
package app.wallpaper.viewmodel

class LoadAutoWallpaperCategoriesTask constructor(private val viewModel: BaseViewModel) {
    operator fun invoke() {
        for (item in viewModel.repository.database.wallpaperDao().getByType(3)) {
            viewModel.selectedIds.put(item.imageId, true)
        }
        viewModel.loaded.postValue(true)
    }
}
