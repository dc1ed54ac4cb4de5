/*
 * Shows the categories in a selectable list, each row with a name, an image-count label and a
 * thumbnail loaded through Glide. The counts arrive on their own through setCategoryItemCounts and
 * are looked up by category id at each bind. Selection keys and diffing both go by the category
 * id, while the stable row ids come from index.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.wallpaper.db.CategoryItem
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.glide.GlideApp
import listener.OnItemActionListener

/** The categories, each with its image count. */
class CategoryAdapter(private val listener: OnItemActionListener) :
    SelectionAdapter<CategoryItem, CategoryAdapter.ViewHolder>(CategoryDiffCallback()) {

    /**
     * Keyed by category id and replaced whole on each update; a category missing from it shows 0.
     */
    private var counts: Map<String, Int> = emptyMap()

    init {
        setHasStableIds(true)
    }

    override fun keyOf(item: CategoryItem) = item.id

    /**
     * Throws if position is past the end of the current list, because getItem returns null there.
     */
    override fun getItemId(position: Int): Long = getItem(position)!!.index.toLong()

    fun setCategoryItemCounts(counts: Map<String, Int>) {
        this.counts = counts
        // Every row is rebound because counts are not part of the diffed items, so the list's own
        // diffing would not see them change.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false), listener)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.image.tag = item.id
        holder.name.text = item.name
        holder.count.text = holder.count.resources.getString(R.string.image_count, counts[item.id] ?: 0)
        // Checked only while selection mode is on, so selections still held from before show no
        // mark once the mode is off.
        holder.card.isChecked = isSelectionMode && isSelected(position)
        GlideApp.with(holder.image).load(item.thumbnail).into(holder.image)
    }

    class ViewHolder(view: View, listener: OnItemActionListener) : SelectableRow(view, listener) {
        val name: TextView = view.findViewById(R.id.category_name)
        val count: TextView = view.findViewById(R.id.category_count)
    }

    class CategoryDiffCallback : DiffUtil.ItemCallback<CategoryItem>() {
        override fun areItemsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem.id == newItem.id

        /**
         * Relies on data-class equality over every constructor field, which does not include the
         * count shown.
         */
        override fun areContentsTheSame(oldItem: CategoryItem, newItem: CategoryItem) = oldItem == newItem
    }
}
