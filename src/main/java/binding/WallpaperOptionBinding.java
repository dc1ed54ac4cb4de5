/*
 * Gives typed access to the four views of the wallpaper option layout. Each view is looked up
 * once, when bind runs, through BindingViews.require. A layout missing any of them fails at that
 * point with the missing view's resource name, rather than leaving a null field.
 */
package binding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.renvora.app.wallpaper.genshin.R;

import databinding.BindingViews;

/** Binds layout_wallpaper_option. */
public final class WallpaperOptionBinding implements ViewBinding {
    public final View root;
    public final View optionHome;
    public final View divider1;
    public final View optionLock;
    public final View optionHomeLock;

    private WallpaperOptionBinding(View root) {
        this.root = root;
        optionHome = BindingViews.require(root, R.id.option_home);
        divider1 = BindingViews.require(root, R.id.divider1);
        optionLock = BindingViews.require(root, R.id.option_lock);
        optionHomeLock = BindingViews.require(root, R.id.option_home_lock);
    }

    /**
     * Wraps a view tree that is already inflated; it inflates nothing itself.
     */
    public static WallpaperOptionBinding bind(View root) {
        return new WallpaperOptionBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
