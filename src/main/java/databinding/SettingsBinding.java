/*
 * Gives typed access to the eleven views of the settings layout. Each one is found once under the
 * root with BindingViews.require, so a layout missing any of them fails on bind with that view's
 * resource name instead of producing a null field later.
 */
package databinding;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.renvora.app.wallpaper.genshin.R;

/** Binds fragment_setting. */
public final class SettingsBinding implements ViewBinding {
    public final View root;
    public final View settingLayout;
    public final View generalLayout;
    public final View autoWallpaper;
    public final View theme;
    /**
     * The only field with a widget type; pagination_switch must be a SwitchCompat or the
     * assignment throws ClassCastException.
     */
    public final SwitchCompat paginationSwitch;
    public final View pagination;
    public final View rate;
    public final View share;
    public final View about;
    public final View privacyPolicy;
    public final View moreApp;

    private SettingsBinding(View root) {
        this.root = root;
        settingLayout = BindingViews.require(root, R.id.setting_layout);
        generalLayout = BindingViews.require(root, R.id.general_layout);
        autoWallpaper = BindingViews.require(root, R.id.auto_wallpaper);
        theme = BindingViews.require(root, R.id.theme);
        paginationSwitch = BindingViews.require(root, R.id.pagination_switch);
        pagination = BindingViews.require(root, R.id.pagination);
        rate = BindingViews.require(root, R.id.rate);
        share = BindingViews.require(root, R.id.share);
        about = BindingViews.require(root, R.id.about);
        privacyPolicy = BindingViews.require(root, R.id.privacy_policy);
        moreApp = BindingViews.require(root, R.id.more_app);
    }

    /**
     * Binds a view tree that already exists, such as a fragment's inflated view; it does not
     * inflate.
     */
    public static SettingsBinding bind(View root) {
        return new SettingsBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
