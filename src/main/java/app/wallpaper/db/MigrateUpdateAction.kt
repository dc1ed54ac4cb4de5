/*
 * Reloads categories, images or both from seed text into an existing database; the three
 * constructor flags choose which parts run and how old images are removed. It refuses to start
 * while DatabaseStatus.isDatabaseInitializing is set, logging and returning instead, and otherwise
 * holds that flag itself until the end. When images are reloaded, the favourite and download state
 * of images returned by getAllDownloaded is copied onto new rows with the same imageId.
 */
package app.wallpaper.db

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvora.app.wallpaper.db.AppDatabase
import com.renvora.app.wallpaper.model.CategoryResponse
import com.renvora.app.wallpaper.model.ImageResponse
import com.renvora.app.wallpaper.util.CallerLookup
import com.renvora.app.wallpaper.util.ErrorLogger
import com.renvora.app.wallpaper.util.SeedReader
import com.renvora.app.wallpaper.util.StringSearch

class MigrateUpdateAction(
    private val context: Context,
    private val refreshCategories: Boolean,
    private val refreshImages: Boolean,
    private val resetImages: Boolean
) {
    fun execute() {
        // Returns before touching the database, so a call made during another run is dropped
        // rather than queued.
        if (DatabaseStatus.isDatabaseInitializing) {
            val builder = StringBuilder("WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            Log.e(
                builder.append(
                    if (className != null) {
                        StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                    } else {
                        "null"
                    }
                ).toString(),
                "migrateUpdate - isDatabaseInitializing"
            )
            return
        }
        DatabaseStatus.isDatabaseInitializing = true
        val database = AppDatabase.getInstance(context)
        if (refreshCategories) {
            try {
                val seedData = SeedReader.readSeed(context, "categories")
                val type = MigrateCategoryType().type
                val categories = Gson().fromJson<List<CategoryResponse>>(seedData, type)
                val entities = categories.map { response ->
                    CategoryItem(response.id,
                        response.id.hashCode(),
                        response.name,
                        response.thumbnail,
                        response.count,
                        response.order
                    )
                }
                // Old categories are deleted only after the seed has been parsed and mapped, so a
                // parse error keeps the existing ones.
                database.categoryDao().deleteAll()
                database.insertCategories(entities)
            } catch (e: Exception) {
                val builder = StringBuilder("WALL_genshinimpact2#")
                val className = CallerLookup.stackTrace()[2].className
                val caller = if (className != null) {
                    StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                } else {
                    "null"
                }
                ErrorLogger.log(builder, caller, "migrateUpdate - categories", e)
            }
        }
        if (refreshImages) {
            // The map is read before any deletion so that this state survives. Only images
            // returned by getAllDownloaded are in it, and if an id repeats, toMap keeps the later
            // entry.
            val favouritesMap = database.imageDao().getAllDownloaded().map { image -> image.imageId to image }.toMap()
            try {
                // resetImages chooses between calling clearCategories and calling deleteAll on the
                // old rows.
                if (resetImages) {
                    database.imageDao().clearCategories()
                } else {
                    database.imageDao().deleteAll()
                }
                val images = mutableListOf<ImageItem>()
                val seedData = SeedReader.readSeed(context, "images1")
                val type = MigrateImageType().type
                val imageResponses = Gson().fromJson<List<ImageResponse>>(seedData, type)
                imageResponses.forEach { response ->
                    val item = favouritesMap[response.id]
                    images.add(ImageItem(
                        index = 0,
                        imageId = response.id,
                        categoryId = response.categoryId,
                        path = response.path,
                        videoName = response.videoName.orEmpty(),
                        duration = response.duration,
                        isActive = response.isActive,
                        isFavourite = item?.isFavourite ?: false,
                        favouriteTime = item?.favouriteTime ?: -1,
                        isDownloaded = item?.isDownloaded ?: false,
                        downloadedTime = item?.downloadedTime ?: -1,
                        mediaUri = item?.mediaUri ?: null,
                        dateAdded = response.dateAdded))
                }
                // If this throws, the old rows were already deleted or cleared above, and the
                // error is only logged.
                database.applyImageChanges(images, emptyList(), emptyList())
                val appPreferences = AppPreferences.getInstance(context)
                // The version write and the first-category save run only after the insert has
                // returned normally.
                appPreferences.updateImageVersion(1)
                database.firstCategory()?.let { category -> database.saveCategory(category) }
            } catch (e: Exception) {
                val builder = StringBuilder("WALL_genshinimpact2#")
                val className = CallerLookup.stackTrace()[2].className
                ErrorLogger.log(
                    builder,
                    if (className != null) {
                        StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                    } else {
                        "null"
                    },
                    "migrateUpdate - images",
                    e
                )
            }
        }
        // Cleared whether each step ran, was skipped by its flag, or failed into its catch.
        DatabaseStatus.isDatabaseInitializing = false
    }

    class MigrateCategoryType : TypeToken<List<CategoryResponse>>()
    class MigrateImageType : TypeToken<List<ImageResponse>>()
}
