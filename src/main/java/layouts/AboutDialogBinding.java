package layouts;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

/** Binds dialog_about_us; SettingsClickListener looks its view up. */
public final class AboutDialogBinding implements ViewBinding {
    public final LinearLayoutCompat root;
    public final View version;

    public AboutDialogBinding(LinearLayoutCompat root, View version) {
        this.root = root;
        this.version = version;
    }

    @Override
    public LinearLayoutCompat getRoot() {
        return root;
    }
}
