package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.wallpaper.db.ImageItem
import com.google.android.material.card.MaterialCardView
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.glide.GlideApp
import listener.OnItemActionListener

/** The wallpaper grid; a row's stable id is its image id, which its transition name ends with. */
class SelectableImageAdapter(private val listener: OnItemActionListener) :
    SelectionAdapter<ImageItem, SelectableImageAdapter.ViewHolder>(ImageItem.ImageDiffCallback()) {

    init {
        setHasStableIds(true)
    }

    override fun keyOf(item: ImageItem) = item.imageId

    override fun getItemId(position: Int): Long =
        getItem(position)!!.let { it.imageId.toLongOrNull() ?: it.index.toLong() }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.image.tag = item.imageId
        holder.image.transitionName = "transition_name_${getItemId(position)}"
        holder.card.isChecked = isSelectionMode && isSelected(position)
        GlideApp.with(holder.image).load(item.thumbnailUrl).into(holder.image)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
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
}
