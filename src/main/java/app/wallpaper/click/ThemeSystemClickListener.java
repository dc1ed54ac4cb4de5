/*
 * Applies the system theme, value -1, through the settings view model and then closes the theme
 * picker dialog whose row it was attached to.
 */
package app.wallpaper.click;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ThemeSystemClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final SettingsFragment owner;


    public ThemeSystemClickListener(SettingsFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // -1 is also what the picker assumes when key_theme is unset, so System is bold by
        // default.
        owner.getViewModel().setTheme(-1);
        dialog.dismiss();
    }

}
