package app.wallpaper.viewmodel

class PreviewDownloadVideoWallpaper(private val viewModel: PreviewViewModel) {
    suspend operator fun invoke() {
        // Delegates the whole download, passing the video URL and a true flag.
        viewModel.downloadWallpaper(viewModel.image.videoUrl, true)
    }
}
