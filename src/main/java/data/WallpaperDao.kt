package data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import storage.AutoWallpaperSelection

/** The automatic wallpaper changer's selections. */
@Dao
interface WallpaperDao {
    @Query("SELECT * FROM AutoWallpaper WHERE type = :type")
    fun getByType(type: Int): List<AutoWallpaperSelection>

    @Insert
    fun insert(selection: AutoWallpaperSelection)

    @Query("DELETE FROM AutoWallpaper WHERE type = :type AND image_id = :imageId")
    fun delete(type: Int, imageId: String)

    /** One selection of [type] at random, or null when there is none. */
    @Query("SELECT * FROM AutoWallpaper WHERE type = :type ORDER BY RANDOM() LIMIT 1")
    fun findRecord(type: Int): AutoWallpaperSelection?
}
