package adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.renvora.app.wallpaper.genshin.R
import listener.OnItemActionListener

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

/** A row of a selectable list: its card and image view; its taps reach [listener] with the image view. */
open class SelectableRow(view: View, listener: OnItemActionListener) : RecyclerView.ViewHolder(view) {
    val card = view as MaterialCardView
    val image: ImageView = view.findViewById(R.id.image)

    init {
        view.setOnClickListener { listener.onItemClick(image, bindingAdapterPosition) }
        view.setOnLongClickListener {
            listener.onItemLongClick(image, bindingAdapterPosition)
            true
        }
    }
}
