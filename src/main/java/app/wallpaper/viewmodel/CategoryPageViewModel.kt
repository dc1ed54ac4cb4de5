package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.wallpaper.db.CategoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CategoryPageViewModel(application: Application) : BaseViewModel(application) {
    val categories: LiveData<List<CategoryItem>>
    val categoryItemCounts = MutableLiveData<HashMap<String, Int>>()

    init {
        val categoriesLiveData= repository.database.categoryDao().getAll()
        val categories = MediatorLiveData<List<CategoryItem>>()
        // Each emission is published at once; counts follow later from a Default-dispatcher
        // coroutine, keeping the DAO count queries off the main thread.
        categories.addSource(categoriesLiveData) { data ->
            viewModelScope.launch(Dispatchers.Default) {
                loadCategoryItemCount(data)
            }
            categories.value = data
        }
        this@CategoryPageViewModel.categories = categories
    }

    /**
     * Runs one count query per category, keyed by category id; an empty list posts an empty map.
     */
    private fun loadCategoryItemCount(data: List<CategoryItem>) {
        val start = System.currentTimeMillis()
        val counts = HashMap<String, Int>()
        for (category in data) {
            counts[category.id]=repository.database.imageDao().countByCategory(category.id)
        }
        categoryItemCounts.postValue(counts)
        "loadCategoryItemCount - time: ${System.currentTimeMillis() - start}"
    }

    fun loadSelectedIds() = runTask { LoadAutoWallpaperCategoriesTask(this)() }

    fun saveSelectedId(categoryId: String, selected: Boolean) =
        runTask { SaveAutoWallpaperCategoriesTask(this, categoryId, selected)() }
}
