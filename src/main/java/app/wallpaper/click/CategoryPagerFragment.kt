/*
 * Shows one category's images through the inherited binding, using a PageAdapter and a
 * HomePageViewModel built for the category id passed in the arguments. onViewCreated attaches the
 * adapter first, then registers three LiveData observers and three click listeners, each told
 * apart by a type code. PageAdapter's page and sort-option callbacks feed back into the view model
 * and may show an interstitial ad. The adapter and view model are created lazily on first use, so
 * the view model needs the fragment's arguments and activity to exist by then.
 */
package app.wallpaper.click

import adapter.PageAdapter
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ads.AdManager
import app.wallpaper.viewmodel.HomePageViewModel
import app.wallpaper.viewmodel.HomePageViewModelFactory

class CategoryPagerFragment : SelectableImageFragment(), PageAdapter.AdapterListener {
    companion object {
        private const val CATEGORY_ID = "key_category_id"

        @JvmStatic
        fun newInstance(categoryId: String): Fragment {
            return CategoryPagerFragment().also {
                it.arguments = Bundle().apply {
                    putString(CATEGORY_ID, categoryId)
                    // An empty id skips the app-bar flag entirely, so the key is absent rather
                    // than false.
                    if (categoryId.isNotEmpty())
                        putBoolean("key_has_app_bar", true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.pager.also { pager ->
            pager.offscreenPageLimit = 3
            pager.adapter = getPageAdapter()
        }

        getViewModel().images.observe(viewLifecycleOwner, CategoryPagerObserver(
            fragment = this,
            type = 0
        ))
        getViewModel().paginationEnabled.observe(viewLifecycleOwner, CategoryPagerObserver(
            fragment = this,
            type = 1
        ))
        getViewModel().imageCount.observe(viewLifecycleOwner, CategoryPagerObserver(
            fragment = this,
            type = 2
        ))
        binding.sortBy.setOnClickListener(CategoryClickListener(
            fragment = this,
            type = 0
        ))
        binding.pageButton.setOnClickListener(CategoryClickListener(
            fragment = this,
            type = 1
        ))
        binding.optionsButton.setOnClickListener(CategoryClickListener(
            fragment = this,
            type = 2
        ))
    }

    override fun onSortOptionClick(sortBy: Int) {
        // postValue hands the pair to the main thread later, so observers see it after this call
        // returns; the second element is always 0 here.
        getViewModel().sortSelection.postValue(sortBy to 0)
        activity?.let { a -> AdManager.getInstance().showInterstitial(a, false) }
    }

    override fun onPageSelected(page: Int) {
        // With no items the page, sort order and ad all stay unchanged.
        if (getPageAdapter().itemCount == 0) return
        getPageAdapter().currentPage = page
        getPageAdapter().notifyDataSetChanged()
        // Page numbers are shifted by one: page 1 sets sort order 0.
        getViewModel().setSortOrder(page - 1)
        activity?.let { a -> AdManager.getInstance().showInterstitial(a, false) }
    }

    private val pageAdapterLazy: Lazy<PageAdapter> = lazy {
        PageAdapter(listener = this@CategoryPagerFragment)
    }

    fun getPageAdapter(): PageAdapter = pageAdapterLazy.value

    private val viewModelLazy: Lazy<HomePageViewModel> = lazy {
        // Missing arguments throw, while a missing id falls back to an empty string, the same
        // value newInstance treats as having no app bar.
        val categoryId: String = (arguments
            ?: throw IllegalStateException("Fragment $this does not have any arguments."))
            .getString(CATEGORY_ID) ?: ""
        val factory= HomePageViewModelFactory(
            application = requireActivity().application,
            categoryId = categoryId
        )
        ViewModelProvider(
            this,
            factory
        ).get(HomePageViewModel::class.java)
    }

    fun getViewModel(): HomePageViewModel = viewModelLazy.value
}
