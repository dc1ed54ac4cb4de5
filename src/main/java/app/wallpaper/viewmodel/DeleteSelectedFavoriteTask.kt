/*
 * Unsets the favourite flag of every id in selectedIds, stamping each update with the current
 * time, then posts loading as false.
 */
package app.wallpaper.viewmodel

class DeleteSelectedFavoriteTask constructor(private val viewModel: FavoritePageViewModel) {
    operator fun invoke() {
        for (item in viewModel.selectedIds) {
            viewModel.repository.database.imageDao().updateFavourite(item.key, false, System.currentTimeMillis())
        }
        viewModel.loading.postValue(false)
    }
}
