/*
 * One listener class serves five actions, with kind picking which runs: 0 opens the auto wallpaper
 * changer screen, 1 shows a theme picker dialog, 2 flips the pagination switch and saves it, 3
 * shows an about dialog, and any other value opens a privacy policy URL. Each action fetches what
 * it needs from the owning SettingsFragment, whose view model holds the shared preferences. The
 * theme dialog hands its AlertDialog to three per-theme listeners so each can apply a theme and
 * then close it.
 */
package app.wallpaper.click;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;
import com.renvora.app.wallpaper.activity.AutoWallpaperChangerActivity;
import com.renvora.app.wallpaper.genshin.R;

import binding.ThemeDialogBinding;
import layouts.AboutDialogBinding;
import com.renvora.app.wallpaper.util.StringSearch;
import app.wallpaper.viewmodel.BaseViewModel;

public final class SettingsClickListener implements View.OnClickListener {

    // Selects which settings entry this listener handles.
    public final int kind;
    /**
     * Fragment the actions run against; its activity, inflater, binding and view model are fetched
     * on every click rather than stored here.
     */
    public final SettingsFragment owner;

    public SettingsClickListener(SettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Arrow cases do not fall through, so each click runs exactly one branch, and any kind
        // outside 0 to 3 reaches default.
        switch (kind) {
            case 0 -> {
                Activity activity = owner.getActivity();
                // When getActivity() gives null the click does nothing.
                if (activity != null) {
                    Intent intent = new Intent(activity, AutoWallpaperChangerActivity.class);
                    owner.startActivity(intent);
                    // Called right after startActivity so the slide_in_up and alpha_out animations
                    // replace the default transition for this switch.
                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.alpha_out);
                }
            }
            case 1 -> {
                LayoutInflater layoutInflater = owner.getLayoutInflater();
                View ui = layoutInflater.inflate(R.layout.dialog_theme, null, false);
                // i always holds the id of the view being looked up next, so when a lookup returns
                // null the exception after the nested checks names exactly that view; for example,
                // a missing text_dark leaves i at R.id.text_dark.
                int i = R.id.divider;
                View divider = ViewBindings.findChildViewById(ui, R.id.divider);
                if (divider != null) {
                    i = R.id.divider1;
                    View divider1 = ViewBindings.findChildViewById(ui, R.id.divider1);
                    if (divider1 != null) {
                        i = R.id.text_dark;
                        MaterialTextView textDark = (MaterialTextView) ViewBindings.findChildViewById(ui, R.id.text_dark);
                        if (textDark != null) {
                            i = R.id.text_light;
                            MaterialTextView textLight = (MaterialTextView) ViewBindings.findChildViewById(ui, R.id.text_light);
                            if (textLight != null) {
                                i = R.id.text_system;
                                MaterialTextView textSystem = (MaterialTextView) ViewBindings.findChildViewById(ui, R.id.text_system);
                                if (textSystem != null) {
                                    i = R.id.theme_dark;
                                    LinearLayout themeDark = (LinearLayout) ViewBindings.findChildViewById(ui, R.id.theme_dark);
                                    if (themeDark != null) {
                                        i = R.id.theme_light;
                                        LinearLayout themeLight = (LinearLayout) ViewBindings.findChildViewById(ui, R.id.theme_light);
                                        if (themeLight != null) {
                                            i = R.id.theme_system;
                                            LinearLayout themeSystem = (LinearLayout) ViewBindings.findChildViewById(ui, R.id.theme_system);
                                            if (themeSystem != null) {
                                                // All eight children were found, so the inflated
                                                // root is wrapped in the binding; it was inflated
                                                // without a parent because setView attaches it to
                                                // the dialog below.
                                                LinearLayoutCompat root = (LinearLayoutCompat) ui;
                                                ThemeDialogBinding binding = new ThemeDialogBinding(root, divider, divider1, textDark, textLight, textSystem, themeDark, themeLight, themeSystem);
                                                FragmentActivity activity = owner.getActivity();
                                                // A fragment with no activity skips the dialog, but
                                                // the method still returns without throwing.
                                                if (activity != null) {
                                                    // The currently selected theme is shown in bold.
                                                    int theme = owner.getViewModel().preferences.preferences.getInt("key_theme", -1);
                                                    // -1, which is also the default when key_theme is
                                                    // unset, marks the system theme, 1 light and 2 dark,
                                                    // matching the values the three theme listeners pass
                                                    // to setTheme; any other stored value leaves every
                                                    // label in normal weight.
                                                    if (theme != -1) {
                                                        if (theme == 1) {
                                                            binding.textLight.setTypeface(binding.textLight.getTypeface(), Typeface.BOLD);
                                                        } else if (theme == 2) {
                                                            binding.textDark.setTypeface(binding.textDark.getTypeface(), Typeface.BOLD);
                                                        }
                                                    } else {
                                                        binding.textSystem.setTypeface(binding.textSystem.getTypeface(), Typeface.BOLD);
                                                    }

                                                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, 0);
                                                    builder.setTitle(R.string.set_theme);
                                                    // show() returns the created dialog, which the row
                                                    // listeners need so they can dismiss it after a
                                                    // choice.
                                                    AlertDialog dialog = builder.setView(root).show();
                                                    binding.themeLight.setOnClickListener(new ThemeLightClickListener(owner, dialog));
                                                    binding.themeDark.setOnClickListener(new ThemeDarkClickListener(owner, dialog));
                                                    binding.themeSystem.setOnClickListener(new ThemeSystemClickListener(owner, dialog));
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only when a nested lookup returned null; the resource name of i goes
                // into the message.
                String name = ui.getResources().getResourceName(i);
                throw new NullPointerException("Missing required view with ID: ".concat(name));
            }
            case 2 -> {
                // The toggle comes first so isChecked below reads the new state; for example, an
                // unchecked switch becomes checked and true is saved under key_pagination.
                owner.getBinding().paginationSwitch.toggle();
                BaseViewModel viewModel = owner.getViewModel();
                boolean value = owner.getBinding().paginationSwitch.isChecked();
                SharedPreferences.Editor editor = viewModel.preferences.preferences.edit();
                editor.putBoolean("key_pagination", value);
                // apply() writes asynchronously and returns nothing to check; the switch already
                // shows the new value.
                editor.apply();
            }
            case 3 -> {
                FragmentActivity activity = owner.getActivity();
                // With no activity, the click does nothing.
                if (activity != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, 0);
                    LayoutInflater layoutInflater = owner.getLayoutInflater();

                    View ui = layoutInflater.inflate(R.layout.dialog_about_us, null, false);
                    int i = R.id.version;
                    MaterialTextView version = (MaterialTextView) ViewBindings.findChildViewById(ui, R.id.version);
                    if (version != null) {
                        AboutDialogBinding binding = new AboutDialogBinding((LinearLayoutCompat) ui, version);
                        // Formats the version string resource with the fixed text 1.0.0 as its
                        // argument.
                        binding.version.setText(owner.requireContext().getString(R.string.version, "1.0.0"));

                        builder.setView(binding.root);
                        builder.show();
                        return;
                    }
                    String name = ui.getResources().getResourceName(i);
                    throw new NullPointerException("Missing required view with ID: ".concat(name));
                }
            }
            default -> {
                try {
                    // The default URL is used when key_privacy_policy is unset, and the null check
                    // below covers getString still returning null.
                    String url = owner.getViewModel().preferences.preferences.getString("key_privacy_policy",
                            "https://wallpapers.example/genshin/privacy_policy.html");
                    if (url == null) {
                        url = "https://wallpapers.example/genshin/privacy_policy.html";
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    // No package or chooser is set, so any app that handles VIEW for this URL may
                    // open it; if none can, startActivity throws and the catch below logs it.
                    owner.startActivity(intent);
                } catch (Exception e) {
                    // Log tag is the prefix followed by the caller's simple class name.
                    StringBuilder tag = new StringBuilder().append("WALL_genshinimpact2#");
                    // Index 0 of a fresh Throwable's trace is onClick itself, so index 2 is the
                    // frame two calls further up the chain.
                    String className = new Throwable().getStackTrace()[2].getClassName();
                    String simpleName;
                    if (className != null) {
                        simpleName = className.substring(StringSearch.lastIndexOf(className, ".", 0, false, 6) + 1);
                    } else {
                        simpleName = "null";
                    }
                    Log.e(tag.append(simpleName).toString(), "showPrivacyPolicy", e);
                    // Besides Log.e, the trace is also printed to standard error; the exception is
                    // not rethrown.
                    e.printStackTrace();
                }
            }
        }
    }
}
