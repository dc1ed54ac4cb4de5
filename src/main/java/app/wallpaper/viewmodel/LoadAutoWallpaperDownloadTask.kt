/*
 * Marks as selected every id stored under wallpaper type 2, then posts loaded so observers know
 * selectedIds is filled; earlier entries are kept.
 */
package app.wallpaper.viewmodel

class LoadAutoWallpaperDownloadTask constructor(private val viewModel: BaseViewModel) {
    operator fun invoke() {
        for (item in viewModel.repository.database.wallpaperDao().getByType(2)) {
            viewModel.selectedIds.put(item.imageId, true)
        }
        viewModel.loaded.postValue(true)
    }
}
