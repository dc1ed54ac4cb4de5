package binding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

/** Binds dialog_theme; SettingsClickListener looks its views up. */
public final class ThemeDialogBinding implements ViewBinding {
    public final LinearLayoutCompat root;
    public final View divider;
    public final View divider1;
    public final View textDark;
    public final View textLight;
    public final View textSystem;
    public final View themeDark;
    public final View themeLight;
    public final View themeSystem;

    public ThemeDialogBinding(LinearLayoutCompat root, View divider, View divider1, View textDark, View textLight,
                              View textSystem, View themeDark, View themeLight, View themeSystem) {
        this.root = root;
        this.divider = divider;
        this.divider1 = divider1;
        this.textDark = textDark;
        this.textLight = textLight;
        this.textSystem = textSystem;
        this.themeDark = themeDark;
        this.themeLight = themeLight;
        this.themeSystem = themeSystem;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return root;
    }
}
