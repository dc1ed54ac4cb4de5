/*
 * Shows categories in a vertical list fed by CategoryPageViewModel, whose category list and
 * per-category counts are pushed into CategoryAdapter through observers bound to the view
 * lifecycle. When the fragment is in auto selection mode, a click toggles the category and saves
 * the change through the view model. Otherwise a click opens CategoryActivity with the category as
 * an extra. The adapter and view model are created lazily on first use and kept for the fragment's
 * lifetime, so they survive view recreation.
 */
package app.wallpaper.click

import adapter.CategoryAdapter
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.wallpaper.viewmodel.CategoryPageViewModel
import com.renvora.app.wallpaper.util.Logger
import com.renvora.app.wallpaper.activity.CategoryActivity
import com.renvora.app.wallpaper.genshin.R
import decoration.GridSpacingDecoration
import listener.OnItemActionListener

class CategoryListFragment : BaseListFragment(), OnItemActionListener {

    private val viewModelLazy = lazy {
        ViewModelProvider(this)[CategoryPageViewModel::class.java]
    }

    private val adapterLazy = lazy {
        CategoryAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.apply {
            // Zero spacing, since this is a single-column list rather than a grid.
            addItemDecoration(
                GridSpacingDecoration(
                    context = requireContext(),
                    hasAppBar = hasAppBar,
                    gridSpacing = 0
                )
            )
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.VERTICAL, false
            )
            adapter = this@CategoryListFragment.getAdapter()
        }
        // The adapter is given the view model's selected ids before loadSelectedIds runs at the
        // end of this method.
        getAdapter().selectedWallpaperIds = getViewModel().selectedIds

        // Auto selection starts the adapter in selection mode and marks the view model as loading.
        if (isAutoSelection) {
            getViewModel().loading.postValue(true)
            getAdapter().isSelectionMode = true
        }

        getViewModel().categories.observe(viewLifecycleOwner) {
            getAdapter().submitList(it)
        }

        getViewModel().categoryItemCounts.observe(viewLifecycleOwner) {
            getAdapter().setCategoryItemCounts(it)
        }

        getViewModel().loaded.observe(viewLifecycleOwner) {
        }

        getViewModel().loadSelectedIds()
    }

    override fun onItemClick(view: View, position: Int) {
        Logger.d("onItemClick - position: $position")
        val adapter = getAdapter()
        val category = adapter.getItem(position) ?: return

        // The state is read before toggling, so saveSelectedId receives the selection as it was
        // before this click.
        if (getAdapter().isSelectionMode && isAutoSelection) {
            val value = getAdapter().isSelected(position)
            getAdapter().toggleSelection(position)
            val id = category.id
            getViewModel().saveSelectedId(id, value)
            return
        }

        // Start Activity Transition
        if (!isNavigating) {
            // Set before starting the activity so a second fast click is ignored; BaseListFragment
            // clears it in onResume.
            isNavigating = true
            activity?.let {
                val intent = Intent(it, CategoryActivity::class.java)
                intent.putExtra("key_category", category)

                startActivity(intent)
                it.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_out)
            }
        }
    }

    override fun onItemLongClick(view: View, position: Int) {
        Logger.d("onItemLongClick - position: $position")
    }

    /**
     * The chosen sort option is only logged here.
     */
    override fun onSortOptionClick(position: Int) {
        Logger.d("onOptionClick - sortBy: $position")
    }

    fun getAdapter() = adapterLazy.value

    fun getViewModel() = viewModelLazy.value
}
