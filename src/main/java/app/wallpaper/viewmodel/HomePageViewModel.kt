/*
 * Combines the DAO's full active list with the chosen sort order and page in a MediatorLiveData.
 * The result is recomputed whenever either one changes. Sorting and paging happen in memory, while
 * imageCount comes from its own counting query so the page count can be worked out.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.db.ImageItem

/**
 * The active wallpapers of one category, or of all when [categoryId] is empty, in the chosen sort
 * order (1 oldest, 2 newest, 3 catalogue order) and, with pagination on, one page of them.
 */
class HomePageViewModel(application: Application, categoryId: String) : BaseViewModel(application) {
    /** The sort order and the page, counted from 0. */
    val sortSelection = MutableLiveData(preferences.getSortBy() to 0)

    /**
     * Read once at creation. select reads it but it is not a source, so changing it takes effect
     * only on the next emit from the list or the selection.
     */
    val paginationEnabled = MutableLiveData(preferences.isPaginationEnabled())

    /**
     * An empty categoryId counts every active image.
     */
    val imageCount: LiveData<Int> = repository.database.imageDao().let { dao ->
        if (categoryId.isEmpty()) dao.observeCount() else dao.observeCountByCategory(categoryId)
    }

    private val allImages = repository.database.imageDao().let { dao ->
        if (categoryId.isEmpty()) dao.observeAllImages() else dao.observeByCategory(categoryId)
    }

    val images: LiveData<List<ImageItem>> = MediatorLiveData<List<ImageItem>>().apply {
        // select gives an empty list until both sources hold values.
        addSource(allImages) { value = select() }
        addSource(sortSelection) { value = select() }
    }

    /**
     * Keeps the current sort order and replaces only the page, falling back to the saved order
     * when no selection is set.
     */
    fun setSortOrder(page: Int) {
        sortSelection.value = (sortSelection.value?.first ?: preferences.getSortBy()) to page
    }

    private fun select(): List<ImageItem> {
        val (sortBy, page) = sortSelection.value ?: return emptyList()
        val all = allImages.value ?: return emptyList()
        val sorted = when (sortBy) {
            // Code 1 puts the oldest first, with ties broken by index; code 2 puts the newest
            // first, with the same tie-break.
            1 -> all.sortedWith(compareBy({ it.dateAdded }, { it.index }))
            2 -> all.sortedWith(compareByDescending<ImageItem> { it.dateAdded }.thenBy { it.index })
            else -> all.sortedBy { it.index }
        }
        if (paginationEnabled.value != true) return sorted
        // Page 2 skips 60 items and keeps items 61 to 90; a page past the end yields an empty
        // list.
        return sorted.drop(page * PAGE_SIZE).take(PAGE_SIZE)
    }

    companion object {
        /**
         * CategoryPagerObserver divides by this same size to get the page count.
         */
        const val PAGE_SIZE = 30
    }
}

/**
 * The view model needs an application and a category id, which the default factory cannot supply.
 * The cast holds only when HomePageViewModel is the class requested.
 */
class HomePageViewModelFactory(private val application: Application, private val categoryId: String) :
    ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = HomePageViewModel(application, categoryId) as T
}
