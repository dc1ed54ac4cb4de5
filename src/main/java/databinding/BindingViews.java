package databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/** The lookup that the hand-written view bindings share. */
public final class BindingViews {

    private BindingViews() {
    }

    /** The child view {@code id} of {@code root}; a missing one fails with its resource name. */
    public static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
