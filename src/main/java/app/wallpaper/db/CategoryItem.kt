package app.wallpaper.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * A category of the catalogue; [index] is the hash of its id, the list's stable id. Serializable,
 * so the categories list passes it to CategoryActivity as an Intent extra.
 */
@Entity(tableName = "Category")
data class CategoryItem(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "ind") val index: Int,
    val name: String,
    val thumbnail: String,
    val count: Int,
    @ColumnInfo(name = "sort_order") val order: Int,
    @ColumnInfo(name = "is_active", defaultValue = "1") val isActive: Boolean = true
) : Serializable
