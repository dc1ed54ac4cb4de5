/*
 * Tests the wallpaper database under Robolectric: seeding on first start, upgrades of hand-built
 * older files, the background refresh from the bundled seed, and the batch that inserts, updates
 * and deletes. Each test starts from seeded() or writes its own file. It then reads rows back
 * through the DAOs or raw COUNT(*) queries inside offMain, and uses waitFor where work runs in the
 * background. DatabaseStatus.isDatabaseInitializing is shared by the refresh and these assertions,
 * so tests set it explicitly before calling MigrateUpdateAction.
 */
package com.renvora.app.wallpaper

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import app.wallpaper.db.AppPreferences
import app.wallpaper.db.DatabaseStatus
import app.wallpaper.db.ImageItem
import app.wallpaper.db.InitDatabaseAction
import app.wallpaper.db.MigrateUpdateAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest : AppTest() {

    /**
     * Runs inside offMain and reads the single row that a COUNT(*) query always returns. The table
     * name is spliced into the SQL, so only literal table names are passed.
     */
    private fun count(table: String) = offMain { database.query("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) } }

    @Test
    fun firstStartSeedsCategoriesImagesAndTheFirstCategory() {
        // The seed gives 4 categories and 12 images, marks image 1010 as having a duration and
        // records image version 1. It also pre-selects the first category, cat_portraits, under
        // type 3, the changer's category source.
        val db = seeded()
        assertEquals(4, count("Category"))
        assertEquals(12, count("Image"))
        assertTrue(offMain { db.imageDao().findImage("1010") }!!.hasDuration)
        assertEquals(1, AppPreferences.getInstance(app).preferences.getInt("key_image_version", 0))
        assertEquals(listOf("cat_portraits"), offMain { db.wallpaperDao().getByType(3) }.map { it.imageId })
    }

    /** Each older file is written with the SQL of its version, then opened through AppDatabase. */
    @Test
    fun olderFilesUpgradeKeepingTheirRowsAndRefreshFromTheSeed() {
        // The versions differ in two ways: version 1's Category has no is_active column, and
        // version 3's Image gains an autoincrement ind key, so id is no longer the primary key.
        for (version in 1..3) {
            // Clearing the singletons and the file makes the next database access open this
            // freshly written file and upgrade it from its version.
            resetSingletons()
            app.deleteDatabase("wallpaper.db")
            // The databases directory may not exist after deleteDatabase. use closes this raw
            // connection before the app opens the same file.
            SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("wallpaper.db").apply { parentFile!!.mkdirs() }, null).use { old ->
                val active = if (version == 1) "" else ", is_active INTEGER NOT NULL DEFAULT 1"
                old.execSQL("CREATE TABLE Category (id TEXT NOT NULL PRIMARY KEY, ind INTEGER NOT NULL, name TEXT NOT NULL, thumbnail TEXT NOT NULL, count INTEGER NOT NULL, sort_order INTEGER NOT NULL$active)")
                old.execSQL("CREATE TABLE AutoWallpaper (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER NOT NULL, image_id TEXT NOT NULL)")
                old.execSQL(
                    if (version < 3) "CREATE TABLE Image (id TEXT NOT NULL PRIMARY KEY, category_id TEXT NOT NULL, path TEXT NOT NULL, is_active INTEGER NOT NULL, is_favourite INTEGER NOT NULL, favourite_time INTEGER NOT NULL, is_downloaded INTEGER NOT NULL, downloaded_time INTEGER NOT NULL, media_uri TEXT, date_added INTEGER NOT NULL)"
                    else "CREATE TABLE Image (ind INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id TEXT NOT NULL, category_id TEXT NOT NULL, path TEXT NOT NULL, is_active INTEGER NOT NULL, is_favourite INTEGER NOT NULL, favourite_time INTEGER NOT NULL, is_downloaded INTEGER NOT NULL, downloaded_time INTEGER NOT NULL, media_uri TEXT, date_added INTEGER NOT NULL)"
                )
                old.execSQL("INSERT INTO Category (id, ind, name, thumbnail, count, sort_order) VALUES ('old', 1, 'Old', 't', 1, 1)")
                // Row 1001 carries per-user values (favourite at 5, downloaded at 6, a saved media
                // URI) in a category the seed does not contain.
                old.execSQL("INSERT INTO Image (id, category_id, path, is_active, is_favourite, favourite_time, is_downloaded, downloaded_time, media_uri, date_added) VALUES ('1001', 'old', 'p', 1, 1, 5, 1, 6, 'content://saved/1001', 7)")
                // Sets SQLite's user_version, which the open helper compares with the current
                // schema version to choose the upgrade steps.
                old.version = version
            }
            // MIGRATION_3_4 then refreshes categories and images from the seed in the background;
            // the kept row's per-user fields carry over.
            waitFor { !DatabaseStatus.isDatabaseInitializing && count("Image") == 12 }
            // Category 'old' is gone, leaving the seed's 4. Image 1001 stays a single row because
            // its id matches a seed image.
            assertEquals(4, count("Category"))
            val refreshed = offMain { database.imageDao().findImage("1001") }!!
            // category_id switches to the seed's cat_portraits while the per-user fields keep
            // their old values.
            assertEquals(listOf(true, 5L, true, 6L, "content://saved/1001", "cat_portraits"),
                with(refreshed) { listOf(isFavourite, favouriteTime, isDownloaded, downloadedTime, mediaUri, categoryId) })
        }
    }

    @Test
    fun refreshCarriesOverOnlyDownloadedImagesAndIsSkippedWhileInitializing() {
        val dao = seeded().imageDao()
        offMain {
            // 1001 becomes favourite and downloaded with a media URI, and 1002 becomes favourite
            // only. 1003 is removed, so any refresh that runs brings it back.
            dao.updateFavourite("1001", true, 10)
            dao.updateDownloaded("1001", true, 11)
            dao.updateMediaUri("1001", "content://saved/1001")
            dao.updateFavourite("1002", true, 12)
            dao.deleteImage("1003")
            // With the flag set, the refresh leaves the rows alone, as the still-missing 1003
            // shows.
            DatabaseStatus.isDatabaseInitializing = true
            MigrateUpdateAction(app, true, true, false).execute()
        }
        assertNull(offMain { dao.findImage("1003") })

        DatabaseStatus.isDatabaseInitializing = false
        offMain { MigrateUpdateAction(app, true, true, false).execute() }
        assertFalse(DatabaseStatus.isDatabaseInitializing)
        // Back to 12 images, because 1003 is restored from the seed.
        assertEquals(12, count("Image"))
        with(offMain { dao.findImage("1001") }!!) {
            assertEquals(listOf(true, 10L, true, 11L, "content://saved/1001"), listOf(isFavourite, favouriteTime, isDownloaded, downloadedTime, mediaUri))
        }
        // 1002 was a favourite but not downloaded, so its favourite flag is dropped while 1001
        // keeps everything.
        assertFalse(offMain { dao.findImage("1002") }!!.isFavourite)
    }

    @Test
    fun aMissingSeedEndsTheFirstStartSoALaterRefreshRuns() {
        // The database exists first, so this run only has to end without finding its seed.
        seeded()
        val noSeed = object : ContextWrapper(app) {
            // An AssetManager built by reflection with no arguments holds no assets, so the seed
            // files cannot be opened.
            override fun getAssets(): AssetManager = AssetManager::class.java.getDeclaredConstructor().newInstance()
        }
        offMain { InitDatabaseAction(noSeed).execute() }
        // The flag is cleared even after this failure; left set, it would make MigrateUpdateAction
        // skip every later refresh.
        assertFalse(DatabaseStatus.isDatabaseInitializing)
    }

    @Test
    fun applyChangesInsertsThenUpdatesThenDeletes() {
        // A minimal image row in which only the id varies.
        fun item(id: String) = ImageItem(0, id, "c", "p", "", 0, true, false, -1, false, -1, null, 0)
        val dao = seeded().imageDao()
        // Inserts a and b, updates b to category d and inactive, then deletes a. Row a is absent
        // and b is updated only if the three lists run in that order; deleting before inserting
        // would leave a in place.
        offMain { database.applyImageChanges(listOf(item("a"), item("b")), listOf(item("b").copy(categoryId = "d", isActive = false)), listOf(item("a"))) }
        assertNull(offMain { dao.findImage("a") })
        with(offMain { dao.findImage("b") }!!) { assertEquals("d" to false, categoryId to isActive) }
    }
}
