/*
 * Gives typed access to the eight views of the shared list layout. Each one is looked up once
 * under the root through BindingViews.require, so every list screen's layout must contain all
 * eight. A layout lacking any of them throws at bind time with that view's resource name.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.renvora.app.wallpaper.genshin.R;

/** Binds fragment_base_list, the layout of every list. */
public final class FragmentBaseListBinding implements ViewBinding {
    public final View root;
    /**
     * The generic require is cast on assignment, so a view of another class under this id throws
     * ClassCastException when binding.
     */
    public final ExtendedFloatingActionButton scrollTop;
    public final RecyclerView recyclerView;
    public final View sortBy;
    public final View paginationLayout;
    public final TextView emptyText;
    public final ViewPager2 pager;
    public final View pageButton;
    public final View optionsButton;

    private FragmentBaseListBinding(View root) {
        this.root = root;
        scrollTop = BindingViews.require(root, R.id.scroll_top);
        recyclerView = BindingViews.require(root, R.id.recycler_view);
        sortBy = BindingViews.require(root, R.id.sort_by);
        paginationLayout = BindingViews.require(root, R.id.pagination_layout);
        emptyText = BindingViews.require(root, R.id.empty_text);
        pager = BindingViews.require(root, R.id.pager);
        pageButton = BindingViews.require(root, R.id.page_button);
        optionsButton = BindingViews.require(root, R.id.options_button);
    }

    /**
     * Takes a root that is already inflated, such as a fragment's view; nothing is inflated here.
     */
    public static FragmentBaseListBinding bind(View root) {
        return new FragmentBaseListBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
