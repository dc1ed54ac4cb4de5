/*
 * Room generates the body of each abstract query here. Methods returning LiveData are observable
 * and re-run whenever the Image table changes, while the others run once on the calling thread.
 * "Active" means is_active = 1, and the category and full-list queries order by ind, the catalogue
 * position.
 */
package app.wallpaper.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** The Room DAO behind [ImageDao]: one query for each of its methods. */
@Dao
abstract class ImageDaoImpl : ImageDao() {
    /**
     * Uses Room's default conflict strategy, so a row that clashes with an existing key aborts the
     * insert with an exception.
     */
    @Insert
    abstract fun insert(images: List<ImageItem>)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM Image WHERE id = :imageId")
    abstract override fun deleteImage(imageId: String)

    /**
     * Moves an image and sets its active flag in one statement, so the two never disagree.
     */
    @Query("UPDATE Image SET category_id = :categoryId, is_active = :isActive WHERE id = :imageId")
    abstract override fun updateCategory(imageId: String, categoryId: String, isActive: Boolean)

    /**
     * The time is stored alongside so the favourite queries can list the newest favourites first.
     */
    @Query("UPDATE Image SET is_favourite = :isFavourite, favourite_time = :favouriteTime WHERE id = :imageId")
    abstract override fun updateFavourite(imageId: String, isFavourite: Boolean, favouriteTime: Long)

    @Query("UPDATE Image SET is_downloaded = :isDownloaded, downloaded_time = :downloadedTime WHERE id = :imageId")
    abstract override fun updateDownloaded(imageId: String, isDownloaded: Boolean, downloadedTime: Long)

    /**
     * Passing null clears the stored URI.
     */
    @Query("UPDATE Image SET media_uri = :mediaUri WHERE id = :imageId")
    abstract override fun updateMediaUri(imageId: String, mediaUri: String?)

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Image WHERE id = :imageId LIMIT 1")
    abstract override fun getImageById(imageId: String): ImageItem?

    @Query("DELETE FROM Image")
    abstract override fun deleteAll()

    /**
     * Every row is detached from its category; is_active and the other columns stay as they were.
     */
    @Query("UPDATE Image SET category_id = ''")
    abstract override fun clearCategories()

    /**
     * Counts active rows only, the same rows that observeByCategory lists.
     */
    @Query("SELECT COUNT(*) FROM Image WHERE category_id = :categoryId AND is_active = 1")
    abstract override fun countByCategory(categoryId: String): Int

    @Query("SELECT * FROM Image WHERE is_favourite = 1 ORDER BY favourite_time DESC")
    abstract override fun getAllFavourites(): List<ImageItem>

    @Query("SELECT * FROM Image WHERE is_downloaded = 1 ORDER BY downloaded_time DESC")
    abstract override fun getAllDownloaded(): List<ImageItem>

    @Query("SELECT * FROM Image WHERE category_id = :categoryId AND is_active = 1 ORDER BY ind")
    abstract override fun observeByCategory(categoryId: String): LiveData<List<ImageItem>>

    /**
     * An empty categoryId turns off the category filter. page counts from 0: page 2 with pageSize
     * 30 skips 60 rows and returns rows 61 to 90.
     */
    @Query("SELECT * FROM Image WHERE is_downloaded = 1 AND (:categoryId = '' OR category_id = :categoryId) ORDER BY downloaded_time DESC LIMIT :pageSize OFFSET :page * :pageSize")
    abstract override fun observeDownloadedPage(categoryId: String, page: Int, pageSize: Int): LiveData<List<ImageItem>>

    /**
     * Same paging as above, over one category's active images in catalogue order.
     */
    @Query("SELECT * FROM Image WHERE category_id = :categoryId AND is_active = 1 ORDER BY ind LIMIT :pageSize OFFSET :page * :pageSize")
    abstract override fun observeCategoryPage(categoryId: String, page: Int, pageSize: Int): LiveData<List<ImageItem>>

    @Query("SELECT * FROM Image WHERE is_favourite = 1 ORDER BY favourite_time DESC")
    abstract override fun observeFavouriteImages(): LiveData<List<ImageItem>>

    /**
     * ind breaks ties between equal dates, which keeps the row order fixed so that consecutive
     * pages do not overlap.
     */
    @Query("SELECT * FROM Image WHERE is_active = 1 ORDER BY date_added DESC, ind LIMIT :pageSize OFFSET :page * :pageSize")
    abstract override fun observeRecentPage(page: Int, pageSize: Int): LiveData<List<ImageItem>>

    @Query("SELECT * FROM Image WHERE is_active = 1 ORDER BY ind")
    abstract override fun observeAllImages(): LiveData<List<ImageItem>>

    @Query("SELECT * FROM Image WHERE is_active = 1 ORDER BY ind LIMIT :pageSize OFFSET :page * :pageSize")
    abstract override fun observeImagesPage(page: Int, pageSize: Int): LiveData<List<ImageItem>>

    /**
     * Counts the same active rows that observeAllImages and observeImagesPage return.
     */
    @Query("SELECT COUNT(*) FROM Image WHERE is_active = 1")
    abstract override fun observeCount(): LiveData<Int>

    @Query("SELECT COUNT(*) FROM Image WHERE category_id = :categoryId AND is_active = 1")
    abstract override fun observeCountByCategory(categoryId: String): LiveData<Int>

    /**
     * Includes inactive images, unlike observeAllImages.
     */
    @Query("SELECT * FROM Image ORDER BY ind")
    abstract override fun observeImages(): LiveData<List<ImageItem>>

    /**
     * Emits null while no row has this id, despite the non-null type.
     */
    @Query("SELECT * FROM Image WHERE id = :imageId LIMIT 1")
    abstract override fun observeImage(imageId: String): LiveData<ImageItem>

    /**
     * The same query as getImageById.
     */
    @Query("SELECT * FROM Image WHERE id = :imageId LIMIT 1")
    abstract override fun findImage(imageId: String): ImageItem?

    /** A random active image of the category [categoryId], or null when it has none. */
    @Query("SELECT * FROM Image WHERE category_id = :categoryId AND is_active = 1 ORDER BY RANDOM() LIMIT 1")
    abstract fun findByPath(categoryId: String): ImageItem?

    @Query("SELECT * FROM Image WHERE is_downloaded = 1 ORDER BY downloaded_time DESC")
    abstract fun getDownloaded(): LiveData<List<ImageItem>>
}
