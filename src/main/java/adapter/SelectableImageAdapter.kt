/*
 * Shows the wallpaper thumbnails in a selectable grid, keyed by image id for selection. The stable
 * row id is the numeric image id, falling back to index, and each image view gets a transition
 * name built from it.
 */
package adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.wallpaper.db.ImageItem
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.glide.GlideApp
import listener.OnItemActionListener

/** The wallpaper grid; a row's stable id is its image id, which its transition name ends with. */
class SelectableImageAdapter(private val listener: OnItemActionListener) :
    SelectionAdapter<ImageItem, SelectableRow>(ImageItem.ImageDiffCallback()) {

    init {
        setHasStableIds(true)
    }

    override fun keyOf(item: ImageItem) = item.imageId

    /**
     * For example an imageId of "1234" gives 1234, while an id that does not parse as a number
     * uses index instead.
     */
    override fun getItemId(position: Int): Long =
        getItem(position)!!.let { it.imageId.toLongOrNull() ?: it.index.toLong() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SelectableRow(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false), listener)

    override fun onBindViewHolder(holder: SelectableRow, position: Int) {
        val item = getItem(position) ?: return
        holder.image.tag = item.imageId
        // For example stable id 1234 gives "transition_name_1234", so the name always matches
        // getItemId.
        holder.image.transitionName = "transition_name_${getItemId(position)}"
        // Marked only while selection mode is on.
        holder.card.isChecked = isSelectionMode && isSelected(position)
        GlideApp.with(holder.image).load(item.thumbnailUrl).into(holder.image)
    }
}
