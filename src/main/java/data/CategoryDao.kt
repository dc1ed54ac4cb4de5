/*
 * Room access to the Category table. It reads the active categories in sort_order, either all of
 * them as LiveData or just the first, and clears or fills the whole table.
 */
package data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.wallpaper.db.CategoryItem

@Dao
interface CategoryDao {
    @Query("SELECT * FROM Category WHERE is_active = 1 ORDER BY sort_order")
    fun getAll(): LiveData<List<CategoryItem>>

    @Query("DELETE FROM Category")
    fun deleteAll()

    /**
     * REPLACE overwrites a row with the same primary key instead of failing on it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(categories: List<CategoryItem>)

    @Query("SELECT * FROM Category WHERE is_active = 1 ORDER BY sort_order LIMIT 1")
    fun first(): CategoryItem?
}
