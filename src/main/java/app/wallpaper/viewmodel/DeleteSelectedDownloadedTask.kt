/*
 * Clears the downloaded flag through the repository for every id in selectedIds, then posts
 * loading as false.
 */
package app.wallpaper.viewmodel

class DeleteSelectedDownloadedTask constructor(private val viewModel: DownloadedPageViewModel) {
    operator fun invoke() {
        for (item in viewModel.selectedIds) {
            viewModel.repository.setDownloaded(item.key, false)
        }
        viewModel.loading.postValue(false)
    }
}
