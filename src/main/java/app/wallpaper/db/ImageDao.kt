/*
 * Declares the reads and writes on stored ImageItem rows, with plain calls returning values
 * directly and observe calls returning LiveData for watching results. applyChanges is the one
 * concrete method and runs a batch in a fixed order: inserts first, then a category update for
 * each item, then a delete for each item. Because deletes run last, an item listed in both the
 * update and delete lists ends up deleted.
 */
package app.wallpaper.db

import androidx.lifecycle.LiveData

abstract class ImageDao {
    open fun applyChanges(
        insertImages: List<ImageItem>,
        updateImages: List<ImageItem>,
        deleteImages: List<ImageItem>
    ) {
        (this as ImageDaoImpl).insert(insertImages)
        // Only imageId, categoryId and isActive of each item are passed on, so the favourite,
        // download and media fields of the passed items play no part.
        updateImages.forEach { item -> updateCategory(item.imageId, item.categoryId, item.isActive) }
        // Deletes go by imageId alone, so no other field of the passed items matters.
        deleteImages.forEach { item -> deleteImage(item.imageId) }
    }

    abstract fun deleteImage(imageId: String)

    abstract fun updateCategory(imageId: String, categoryId: String, isActive: Boolean)

    abstract fun updateFavourite(imageId: String, isFavourite: Boolean, favouriteTime: Long)

    abstract fun updateDownloaded(imageId: String, isDownloaded: Boolean, downloadedTime: Long)

    abstract fun updateMediaUri(imageId: String, mediaUri: String?)

    abstract fun getImageById(imageId: String): ImageItem?

    abstract fun deleteAll()

    abstract fun clearCategories()

    abstract fun countByCategory(categoryId: String): Int

    abstract fun getAllFavourites(): List<ImageItem>

    abstract fun getAllDownloaded(): List<ImageItem>

    abstract fun observeByCategory(categoryId: String): LiveData<List<ImageItem>>

    abstract fun observeDownloadedPage(categoryId: String, page: Int, pageSize: Int): LiveData<List<ImageItem>>

    abstract fun observeCategoryPage(categoryId: String, page: Int, pageSize: Int): LiveData<List<ImageItem>>

    abstract fun observeFavouriteImages(): LiveData<List<ImageItem>>

    abstract fun observeRecentPage(page: Int, pageSize: Int): LiveData<List<ImageItem>>

    abstract fun observeAllImages(): LiveData<List<ImageItem>>

    abstract fun observeImagesPage(page: Int, pageSize: Int): LiveData<List<ImageItem>>

    abstract fun observeCount(): LiveData<Int>

    abstract fun observeCountByCategory(categoryId: String): LiveData<Int>

    abstract fun observeImages(): LiveData<List<ImageItem>>

    abstract fun observeImage(imageId: String): LiveData<ImageItem>

    abstract fun findImage(imageId: String): ImageItem?
}
