package app.wallpaper.click

import android.app.WallpaperManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import binding.WallpaperOptionBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvora.app.wallpaper.genshin.R
import com.renvora.app.wallpaper.util.CallerLookup
import com.renvora.app.wallpaper.util.ErrorLogger
import com.renvora.app.wallpaper.util.LogBuilder
import com.renvora.app.wallpaper.util.StringSearch

/**
 * Bottom sheet dialog for wallpaper setting options
 *
 * This dialog provides three options for wallpaper management:
 * + Set as home screen
 * + Set as lock screen
 * + Set as both home and lock screen
 *
 * The interface uses a callback pattern to communicate selected options
 * back to the parent component
 *
 * @see BottomSheetDialogFragment
 * @see OptionListener
 */
class WallpaperOptionSheet : BottomSheetDialogFragment() {
    /**
     * Implemented by the host to receive the chosen option.
     */
    interface OptionListener {
        /**
         * Handles wallpaper option selection events.
         *
         * Called when the user selects one of the wallpaper options from the bottom sheet.
         *
         * @param option Integer constant indicating the selected wallpaper option
         */
        fun onOptionSelected(option: Int)
    }

    /**
     * Listener that receives wallpaper setting option selections
     */
    var listener: OptionListener? = null
    /**
     * View binding for the wallpaper option sheet layout
     *
     * Provides type-safe access to views in the layout. Initialized during
     * [onCreateView] when the layout is inflated.
     *
     * @throws UninitializedPropertyAccessException if accessed before [onCreateView]
     */
    lateinit var binding: WallpaperOptionBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container; the dialog attaches the returned root itself.
        val view = inflater.inflate(R.layout.layout_wallpaper_option, container, false)
        binding = WallpaperOptionBinding.bind(view)
        val context: Context? = context
        // With no context, the home option stays visible.
        if (context != null && shouldHideHomeOption(context)) {
            // The divider is hidden together with the home row so no stray separator remains.
            binding.optionHome.visibility = View.GONE
            binding.divider1.visibility = View.GONE
        }

        // Types 0, 1 and 2 belong to the home, lock and home-plus-lock rows.
        binding.optionHome.setOnClickListener(OptionClickListener(
            fragment = this,
            type = 0
        ))
        binding.optionLock.setOnClickListener(OptionClickListener(
            fragment = this,
            type = 1
        ))
        binding.optionHomeLock.setOnClickListener(OptionClickListener(
            fragment = this,
            type = 2
        ))
        return binding.root
    }

    /**
     * Checks whether the home screen wallpaper option should be hidden.
     *
     * The option is hidden when a live wallpaper is active. Errors are logged and treated as false.
     *
     * @param context The context used to access the wallpaper manager service
     * @return true if a live wallpaper is active and the home screen option should be hidden, false otherwise
     */
    private fun shouldHideHomeOption(context: Context): Boolean {
        return try {
            // WallpaperManager reports wallpaper info only while a live wallpaper is set.
            WallpaperManager.getInstance(context).wallpaperInfo != null
        } catch (e: Exception) {
            // Any failure here is logged and never rethrown, so the sheet still opens.
            val builder = LogBuilder.create("shouldHideHomeOption", "msg", "WALL_genshinimpact2#")
            // Class name of the calling frame, used as part of the log tag
            val className: String? = CallerLookup.stackTrace()[2].className
            ErrorLogger.log(
                builder,
                if (className != null) StringSearch.substringAfterLast(
                    className, ".", 0, false, 6, 1,
                    "this as java.lang.String).substring(startIndex)"
                ) else "null",
                "shouldHideHomeOption",
                e
            )
            // After an error, the home option stays visible.
            false
        }
    }
}
