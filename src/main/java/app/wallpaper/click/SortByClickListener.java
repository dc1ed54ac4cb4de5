/*
 * Saves the tapped sort option under key_sort_by, tells the owning sort fragment's listener which
 * option was picked, then dismisses that fragment. Each instance is bound to one sortBy value when
 * it is constructed.
 */
package app.wallpaper.click;

import android.content.SharedPreferences;
import android.view.View;

import app.wallpaper.db.AppPreferences;

public final class SortByClickListener implements View.OnClickListener {

    public final WallpaperSortFragment owner;
    public final int sortBy;

    public SortByClickListener(WallpaperSortFragment owner, int sortBy) {
        this.owner = owner;
        this.sortBy = sortBy;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences.Editor editor = AppPreferences.Companion.getInstance(owner.requireContext()).preferences.edit();
        editor.putInt("key_sort_by", sortBy);
        // Saved before the listener is notified; dismiss() runs whether or not a listener is set.
        editor.apply();
        // The listener is optional; when none is set, the choice is only stored.
        WallpaperSortFragment.SortChangeListener sortChangeListener = owner.sortChangeListener;
        if (sortChangeListener != null) {
            sortChangeListener.onSortOptionClick(sortBy);
        }

        owner.dismiss();
    }
}
