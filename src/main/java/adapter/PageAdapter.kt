/*
 * Shows numbered page buttons, one for each page up to pageCount, and marks currentPage as
 * selected; a tap reports that row's page number through AdapterListener.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvora.app.wallpaper.genshin.R

/** The page numbers of the paginated grid, counted from 1; [currentPage] is the one shown. */
class PageAdapter(private val listener: AdapterListener) : RecyclerView.Adapter<PageAdapter.ViewHolder>() {

    interface AdapterListener {
        fun onPageSelected(page: Int)
    }

    /**
     * Setting this does not notify the adapter, so the marked row changes only once rows are
     * rebound, for example by setting pageCount.
     */
    var currentPage = 1

    var pageCount = 0
        set(value) {
            field = value
            // Rebinds every row, because the number of pages may have grown or shrunk.
            notifyDataSetChanged()
        }

    override fun getItemCount() = pageCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_page, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.number.text = (position + 1).toString()
        // Position 0 shows page 1, so the row matching currentPage is the one at currentPage - 1.
        holder.number.isSelected = position + 1 == currentPage
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.page_number)

        init {
            // The position is read at tap time, so a recycled holder reports the page it currently
            // shows.
            number.setOnClickListener { listener.onPageSelected(bindingAdapterPosition + 1) }
        }
    }
}
