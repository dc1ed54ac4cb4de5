/*
 * Adds or removes one type-2 row for the given id in the wallpaper table, the rows
 * LoadAutoWallpaperDownloadTask reads back.
 */
package app.wallpaper.viewmodel

import storage.AutoWallpaperSelection

class SaveAutoWallpaperDownloadTask constructor(
    private val viewModel: BaseViewModel,
    private val imageId: String,
    private val selected: Boolean
) {
    operator fun invoke() {
        val repository = viewModel.repository
        // A true flag deletes the type-2 row for this id; false inserts a new row with 0 as its
        // first field.
        if (selected) {
            repository.database.wallpaperDao().delete(2, imageId)
        } else {
            repository.database.wallpaperDao().insert(
                AutoWallpaperSelection(
                    0,
                    2, imageId
                )
            )
        }
    }
}
