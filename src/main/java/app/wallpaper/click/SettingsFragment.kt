package app.wallpaper.click

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.ThemeViewModel
import com.renvora.app.wallpaper.genshin.R
import databinding.SettingsBinding

class SettingsFragment :
    LayoutFragment(
        layoutResId = R.layout.fragment_setting
    ) {
    companion object {
        const val ZERO = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Children are clipped to the background outline, such as rounded corners.
        getBinding().settingLayout.clipToOutline = true
        getBinding().generalLayout.clipToOutline = true

        // Rows share one listener class. The type picks the action: 0 auto wallpaper, 1 theme, 2
        // pagination, 3 about, 4 privacy policy.
        getBinding().autoWallpaper.setOnClickListener(OptionClickListener2(
            fragment = this,
            type = 0
        ))
        getBinding().theme.setOnClickListener(OptionClickListener2(
            fragment = this,
            type = 1
        ))
        // The switch shows the stored preference each time the view is created.
        getBinding().paginationSwitch.isChecked = getViewModel().preferences.paginationEnabled
        getBinding().pagination.setOnClickListener(OptionClickListener2(
            fragment = this,
            type = 2
        ))
        // Rate, share and more apps use shared listener objects instead of typed instances.
        getBinding().rate.setOnClickListener(RateAppClickListener)
        getBinding().share.setOnClickListener(ShareAppClickListener)
        getBinding().about.setOnClickListener(OptionClickListener2(
            fragment = this,
            type = 3
        ))
        getBinding().privacyPolicy.setOnClickListener(OptionClickListener2(
            fragment = this,
            type = 4
        ))
        getBinding().moreApp.setOnClickListener(MoreAppsClickListener)
    }

    /**
     * Binds on first read. requireView throws if no view exists at that moment.
     */
    private val bindingLazy: Lazy<SettingsBinding> = lazy { SettingsBinding.bind(this.requireView()) }

    /**
     * Provides access to the binding object for this fragment.
     *
     * This method returns the current value of the bindingLazy property, which is initialized
     * lazily upon first access. The binding is used to access views in the fragment's layout.
     *
     * @return SettingsBinding containing references to all the UI elements in the settings
     *         layout
     */
    fun getBinding(): SettingsBinding = bindingLazy.value

    private val viewModelLazy: Lazy<ThemeViewModel> = lazy {
        // Scoped to this fragment, so the same instance is returned on each access.
        ViewModelProvider(this).get(ThemeViewModel::class.java)
    }

    fun getViewModel(): ThemeViewModel = viewModelLazy.value
}
