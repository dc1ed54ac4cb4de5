/*
 * Builds the PreviewViewModel for one image, passing the application and that image to its
 * constructor.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.db.ImageItem

class PreviewViewModelFactory constructor(
    private val application: Application,
    private val image: ImageItem
) : ViewModelProvider.NewInstanceFactory() {
    override fun <BVM : ViewModel> create(modelClass: Class<BVM>): BVM {
        // modelClass is not consulted; the unchecked cast returns a PreviewViewModel for any
        // requested class.
        return PreviewViewModel(application, image) as BVM
    }
}
