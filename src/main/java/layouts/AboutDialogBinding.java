/*
 * Holds the about dialog's root and its version text, both handed in by the caller; unlike the
 * other bindings, it looks nothing up itself.
 */
package layouts;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

/** Binds dialog_about_us; SettingsClickListener looks its view up. */
public final class AboutDialogBinding implements ViewBinding {
    public final LinearLayoutCompat root;
    public final MaterialTextView version;

    public AboutDialogBinding(LinearLayoutCompat root, MaterialTextView version) {
        this.root = root;
        this.version = version;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return root;
    }
}
