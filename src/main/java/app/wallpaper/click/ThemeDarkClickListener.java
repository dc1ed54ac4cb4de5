/*
 * Applies the dark theme, value 2, through the settings view model and then closes the theme
 * picker dialog whose row it was attached to.
 */
package app.wallpaper.click;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ThemeDarkClickListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final SettingsFragment owner;


    public ThemeDarkClickListener(SettingsFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // 2 is the key_theme value the picker reads back to bold the Dark label.
        owner.getViewModel().setTheme(2);
        dialog.dismiss();
    }

}
