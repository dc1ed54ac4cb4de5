package storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An image (type 1 favourites, 2 downloads) or a category (type 3) chosen for the automatic
 * wallpaper changer; [imageId] holds the category id for type 3.
 */
@Entity(tableName = "AutoWallpaper")
data class AutoWallpaperSelection(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val type: Int,
    @ColumnInfo(name = "image_id") val imageId: String
)
