/*
 * Room database, at schema version 4, holding categories, automatic wallpaper selections and
 * images, with small helpers that wrap its DAOs. getInstance builds one shared instance under a
 * lock, attaching SeedCallback, which fills a newly created database, and three migrations that
 * Room chains from version 1 up to 4. Helpers that touch more than one row run in a transaction.
 * The 3→4 migration also starts MigrateUpdateAction on a background coroutine once its columns
 * exist, so that work finishes after migrate has returned.
 */
package com.renvora.app.wallpaper.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.renvora.app.wallpaper.MainApplication
import app.wallpaper.db.CategoryItem
import app.wallpaper.db.ImageDaoImpl
import app.wallpaper.db.ImageItem
import app.wallpaper.db.MigrateUpdateAction
import data.CategoryDao
import data.WallpaperDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import storage.AutoWallpaperSelection

@Database(
    entities = [CategoryItem::class, AutoWallpaperSelection::class, ImageItem::class],
    version = 4,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun wallpaperDao(): WallpaperDao

    abstract fun imageDao(): ImageDaoImpl

    abstract fun categoryDao(): CategoryDao

    fun insertCategories(categories: List<CategoryItem>) = categoryDao().insert(categories)

    /**
     * All three lists are applied in one transaction, so if any insert, update or delete throws,
     * none of the changes are kept.
     */
    fun applyImageChanges(insertImages: List<ImageItem>, updateImages: List<ImageItem>, deleteImages: List<ImageItem>) =
        runInTransaction { imageDao().applyChanges(insertImages, updateImages, deleteImages) }

    /**
     * Returns null when the Category table has no row.
     */
    fun firstCategory(): CategoryItem? = categoryDao().first()

    /** Keeps [category] as the one category selection (type 3) of the automatic wallpaper changer. */
    fun saveCategory(category: CategoryItem) = runInTransaction {
        // The delete and the insert share one transaction, so no reader sees the old row gone
        // without the new one in place.
        wallpaperDao().delete(3, category.id)
        wallpaperDao().insert(AutoWallpaperSelection(0, 3, category.id))
    }

    companion object {

        /**
         * Assigned only inside getInstance's synchronized block, where isInitialized decides
         * whether a build is needed.
         */
        @Volatile
        private lateinit var instance: AppDatabase

        /**
         * The application context is used so the singleton never holds on to an Activity. Two
         * first calls at once still build one database.
         */
        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            // Only the first call builds, and it uses that call's context. Later calls return the
            // stored instance.
            if (!this::instance.isInitialized) {
                // A database at version 1, 2 or 3 is upgraded by running the matching migrations
                // in order. SeedCallback is called only when the file is created, not when it is
                // upgraded.
                instance = Room.databaseBuilder(
                    context.applicationContext, AppDatabase::class.java, "wallpaper.db"
                )
                    .addCallback(SeedCallback(context.applicationContext))
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .build()
            }
            instance
        }

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Because the column is NOT NULL, it needs a default, so every existing row gets
                // is_active = 1.
                database.execSQL("ALTER TABLE Category ADD COLUMN is_active INTEGER NOT NULL DEFAULT 1")
            }
        }
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The table is rebuilt instead of altered, because SQLite cannot add an
                // autoincrement primary key to an existing table. ImageNew gets the new ind key.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS ImageNew (ind INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "id TEXT NOT NULL, category_id TEXT NOT NULL, path TEXT NOT NULL, " +
                            "is_active INTEGER NOT NULL, is_favourite INTEGER NOT NULL, favourite_time INTEGER NOT NULL, " +
                            "is_downloaded INTEGER NOT NULL, downloaded_time INTEGER NOT NULL, media_uri TEXT, date_added INTEGER NOT NULL" +
                            ")"
                )
                // ind is left out of both column lists, so SQLite numbers each copied row itself.
                database.execSQL(
                    "INSERT INTO ImageNew (id, category_id, path,is_active, is_favourite, favourite_time, " +
                            "is_downloaded, downloaded_time, media_uri,date_added) " +
                            "SELECT id, category_id, path,is_active, is_favourite, favourite_time, " +
                            "is_downloaded, downloaded_time, media_uri,date_added FROM Image"
                )
                // The old table is dropped before the rename, because the name Image must be free
                // when ImageNew takes it.
                database.execSQL("DROP TABLE Image")
                database.execSQL("ALTER TABLE ImageNew RENAME TO Image")
            }
        }
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The NOT NULL defaults give existing rows an empty video_name and a duration of
                // 0.
                database.execSQL("ALTER TABLE Image ADD COLUMN video_name TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE Image ADD COLUMN duration INTEGER NOT NULL DEFAULT 0")
                val appContext = MainApplication.getAppContext()
                // The action is launched rather than awaited, so it runs outside the migration's
                // transaction, after Room has finished opening the database.
                GlobalScope.launch(Dispatchers.IO) {
                    MigrateUpdateAction(appContext, true, true, false).execute()
                }
            }
        }
    }
}
