/*
 * Opens a system chooser to share a plain-text recommendation of the app. The subject is the app
 * name, and the body is the recommend_you string followed by a space and the store details URL.
 * Any exception while building or starting the intent is caught and logged under a shareApp tag,
 * so a failed share never escapes onClick.
 */
package app.wallpaper.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renvora.app.wallpaper.genshin.R;

import com.renvora.app.wallpaper.util.CallerLookup;
import com.renvora.app.wallpaper.util.ErrorLogger;
import com.renvora.app.wallpaper.util.LogBuilder;
import com.renvora.app.wallpaper.util.StringSearch;

public final class ShareAppClickListener implements View.OnClickListener {

    public static final ShareAppClickListener INSTANCE = new ShareAppClickListener();

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.app_name));
            String full = context.getString(R.string.recommend_you) + " https://play.google.com/store/apps/details?id=YOUR_APP_ID";
            intent.putExtra("android.intent.extra.TEXT", full);
            // Wrapping the intent in createChooser makes the system show its picker, titled with
            // choose_one, instead of going straight to a default target.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_one)));
        } catch (Exception e) {
            // There is no separate toast branch as in the store listeners, so every failure lands
            // here.
            StringBuilder tag = LogBuilder.create("shareApp", "msg", "WALL_genshinimpact2#");
            String className = CallerLookup.stackTrace()[2].getClassName();
            ErrorLogger.log(tag,
                    className != null
                    ? StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                    : "null", "shareApp", e);
        }
    }

}
