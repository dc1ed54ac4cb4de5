/*
 * Holds the theme dialog's views once they have been checked to be non-null, so callers can
 * restyle its labels and set click listeners on its rows. getRoot returns the layout handed to the
 * dialog.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

/** Binds dialog_theme; SettingsClickListener looks its views up. */
public final class ThemeDialogBinding implements ViewBinding {
    /**
     * The inflated layout itself, which is the parent of every other view here.
     */
    public final LinearLayoutCompat root;
    public final View divider;
    public final View divider1;
    public final MaterialTextView textDark;
    public final MaterialTextView textLight;
    public final MaterialTextView textSystem;
    /**
     * The clickable rows that carry the theme listeners; the three text views above are the labels
     * that get set in bold.
     */
    public final LinearLayout themeDark;
    public final LinearLayout themeLight;
    public final LinearLayout themeSystem;

    /**
     * Arguments are stored without checks, so the caller must pass non-null views, in the same
     * order as the fields.
     */
    public ThemeDialogBinding(LinearLayoutCompat root, View divider, View divider1, MaterialTextView textDark,
                              MaterialTextView textLight, MaterialTextView textSystem, LinearLayout themeDark,
                              LinearLayout themeLight, LinearLayout themeSystem) {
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

    /**
     * Meets the ViewBinding contract with the narrower LinearLayoutCompat type.
     */
    @Override
    public LinearLayoutCompat getRoot() {
        return root;
    }
}
