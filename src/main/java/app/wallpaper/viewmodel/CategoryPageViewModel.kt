/*
 * Exposes the category list from the database and, after each list change, a map of image counts
 * per category id. The list passes straight through a MediatorLiveData. The job held in countJob
 * computes the counts and posts them to categoryItemCounts. Selection load and save go through
 * runTask into the shared task classes.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.db.CategoryItem
import com.renvora.app.wallpaper.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

class CategoryPageViewModel(application: Application) : BaseViewModel(application) {
    val categories: LiveData<List<CategoryItem>>
    val categoryItemCounts = MutableLiveData<HashMap<String, Int>>()
    /**
     * Holds only the latest count coroutine, so the next list can cancel it.
     */
    private var countJob: Job? = null

    init {
        val categoriesLiveData= repository.database.categoryDao().getAll()
        val categories = MediatorLiveData<List<CategoryItem>>()
        // Each emission is published at once; counts follow later from a Default-dispatcher
        // coroutine, keeping the DAO count queries off the main thread. A newer list cancels the
        // count still running for the older one, which then posts nothing.
        categories.addSource(categoriesLiveData) { data ->
            countJob?.cancel()
            countJob = viewModelScope.launch(Dispatchers.Default) {
                loadCategoryItemCount(data)
            }
            categories.value = data
        }
        // The qualified this is needed because the local val of the same name shadows the
        // property.
        this@CategoryPageViewModel.categories = categories
    }

    private suspend fun loadCategoryItemCount(data: List<CategoryItem>) {
        val start = System.currentTimeMillis()
        val counts = HashMap<String, Int>()
        // Example: categories a and b holding 4 and 0 images give {a=4, b=0}. An empty list posts
        // an empty map, and a repeated id keeps its last count.
        for (category in data) {
            counts[category.id]=repository.database.imageDao().countByCategory(category.id)
        }
        // Cancellation is checked only here, after every query has run. A superseded job still
        // runs its queries but throws here instead of posting stale counts.
        coroutineContext.ensureActive()
        categoryItemCounts.postValue(counts)
        Logger.d("loadCategoryItemCount - time: ${System.currentTimeMillis() - start}")
    }

    fun loadSelectedIds() = runTask { LoadAutoWallpaperCategoriesTask(this)() }

    /**
     * The category id is stored as the imageId of the saved selection.
     */
    fun saveSelectedId(categoryId: String, selected: Boolean) =
        runTask { SaveAutoWallpaperCategoriesTask(this, categoryId, selected)() }
}
