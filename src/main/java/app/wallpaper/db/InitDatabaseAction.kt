/*
 * Fills the database from seed text read by SeedReader, first categories and then images. Each
 * step runs in its own try, so a failure in one is logged and the other still runs.
 * DatabaseStatus.isDatabaseInitializing stays raised for the whole run, which makes
 * MigrateUpdateAction.execute return without work in the meantime. The flag is lowered at the end,
 * once both steps have finished or been caught. The seed JSON is parsed with Gson through the two
 * TypeToken subclasses at the bottom.
 */
package app.wallpaper.db

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvora.app.wallpaper.db.AppDatabase
import com.renvora.app.wallpaper.model.CategoryResponse
import com.renvora.app.wallpaper.model.ImageResponse
import com.renvora.app.wallpaper.util.CallerLookup
import com.renvora.app.wallpaper.util.ErrorLogger
import com.renvora.app.wallpaper.util.LogBuilder
import com.renvora.app.wallpaper.util.SeedReader
import com.renvora.app.wallpaper.util.StringSearch
import java.io.FileNotFoundException

class InitDatabaseAction(private val context: Context) {
    fun execute() {
        DatabaseStatus.isDatabaseInitializing = true
        val database = AppDatabase.getInstance(context)
        try {
            val seedData = SeedReader.readSeed(context, "categories")
            val type = InitCategoryType().type
            val categories = Gson().fromJson<List<CategoryResponse>>(seedData, type)
            // The second CategoryItem field is the id's hashCode, so the same id always gives the
            // same number.
            val entities = categories.map { response ->
                CategoryItem(
                    response.id,
                    response.id.hashCode(),
                    response.name,
                    response.thumbnail,
                    response.count,
                    response.order
                )
            }
            database.insertCategories(entities)
        } catch (e: Exception) {
            // Log tag is the fixed prefix followed by the calling class's simple name
            val builder = LogBuilder.create("initDatabase - categories", "msg", "WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            val caller = if (className != null) {
                StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
            } else {
                "null"
            }
            ErrorLogger.log(builder, caller, "initDatabase - categories", e)
        }
        try {
            val images = mutableListOf<ImageItem>()
            // A missing seed fails this step like any other error, so the flag below is still cleared.
            val seedData = SeedReader.readSeed(context, "images1") ?: throw FileNotFoundException("images1")
            val type = InitImageType().type
            val imageResponses = Gson().fromJson<List<ImageResponse>>(seedData, type)
            imageResponses.forEach { response ->
                images.add(ImageItem(
                    index = 0,
                    imageId = response.id,
                    categoryId = response.categoryId,
                    path = response.path,
                    videoName = response.videoName.orEmpty(),
                    duration = response.duration,
                    isActive = response.isActive,
                    isFavourite = false,
                    favouriteTime = -1,
                    isDownloaded = false,
                    downloadedTime = -1,
                    mediaUri = null,
                    dateAdded = response.dateAdded))
            }
            // Inserts all parsed images as one batch, with nothing to update or delete.
            database.applyImageChanges(images, emptyList(), emptyList())
            val appPreferences = AppPreferences.getInstance(context)
            // This line runs only when the insert returned normally, so a failed import leaves the
            // stored image version as it was.
            appPreferences.updateImageVersion(1)
            // Saves the first category through saveCategory, if one exists.
            database.firstCategory()?.let { category -> database.saveCategory(category) }
        } catch (e: Exception) {
            val builder = LogBuilder.create("initDatabase - images", "msg", "WALL_genshinimpact2#")
            val className = CallerLookup.stackTrace()[2].className
            ErrorLogger.log(
                builder,
                if (className != null) {
                    StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                } else {
                    "null"
                },
                "initDatabase - images",
                e
            )
        }
        // Reached after both steps, whether they succeeded or their errors were caught.
        DatabaseStatus.isDatabaseInitializing = false
    }

    class InitCategoryType : TypeToken<List<CategoryResponse>>()
    class InitImageType : TypeToken<List<ImageResponse>>()
}
