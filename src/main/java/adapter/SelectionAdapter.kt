package adapter

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows can be selected: [selectedWallpaperIds] holds the keys of the selected rows,
 * and a deselected row leaves it.
 */
abstract class SelectionAdapter<T, VH : RecyclerView.ViewHolder>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, VH>(diffCallback) {

    var isSelectionMode = false

    var selectedWallpaperIds: HashMap<String, Boolean>? = null

    abstract fun keyOf(item: T): String

    public override fun getItem(position: Int): T? = currentList.getOrNull(position)

    fun isSelected(position: Int): Boolean =
        getItem(position)?.let { selectedWallpaperIds?.containsKey(keyOf(it)) } == true

    fun toggleSelection(position: Int) {
        val key = keyOf(getItem(position) ?: return)
        val ids = selectedWallpaperIds ?: return
        if (ids.remove(key) == null) ids[key] = true
        notifyItemChanged(position)
    }
}
