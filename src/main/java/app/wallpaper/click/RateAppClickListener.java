/*
 * Sends the user to an app details page in the Play Store app on click, using a fixed details URL
 * rather than a string resource. A missing store app gets a toast, and any other exception is
 * logged under a rateApp tag instead of escaping onClick.
 */
package app.wallpaper.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.renvora.app.wallpaper.genshin.R;

import com.renvora.app.wallpaper.util.CallerLookup;
import com.renvora.app.wallpaper.util.ErrorLogger;
import com.renvora.app.wallpaper.util.LogBuilder;
import com.renvora.app.wallpaper.util.StringSearch;

public final class RateAppClickListener implements View.OnClickListener {

    public static final RateAppClickListener INSTANCE = new RateAppClickListener();

    @Override
    public final void onClick(View v) {
        Context context = v.getContext();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
        // Restricting the intent to the store package makes startActivity throw
        // ActivityNotFoundException when that app is absent, which is the toast case below.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            Toast.makeText(context, context.getString(R.string.unable_to_find_market_app), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            StringBuilder tag = LogBuilder.create("rateApp", "msg", "WALL_genshinimpact2#");
            // The logged name comes from the stack frame at index 2, with "null" used when
            // getClassName gives nothing.
            String className = CallerLookup.stackTrace()[2].getClassName();
            ErrorLogger.log(tag,
                    className != null
                    ? StringSearch.substringAfterLast(className, ".", 0, false, 6, 1, "this as java.lang.String).substring(startIndex)")
                    : "null", "rateApp", e);
        }
    }

}
