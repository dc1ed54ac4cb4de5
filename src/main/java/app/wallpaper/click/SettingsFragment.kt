package app.wallpaper.click

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.viewmodel.ThemeViewModel
import com.renvora.app.wallpaper.genshin.R
import databinding.SettingsBinding

class SettingsFragment :
    LayoutFragment(
        layoutId = R.layout.fragment_setting
    ) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Children are clipped to the background outline, such as rounded corners.
        getBinding().settingLayout.clipToOutline = true
        getBinding().generalLayout.clipToOutline = true

        // Rows share one listener class. The type picks the action: 0 auto wallpaper, 1 theme, 2
        // pagination, 3 about, 4 privacy policy.
        getBinding().autoWallpaper.setOnClickListener(SettingsClickListener(
            this,
            0
        ))
        getBinding().theme.setOnClickListener(SettingsClickListener(
            this,
            1
        ))
        // The switch shows the stored preference each time the view is created.
        getBinding().paginationSwitch.isChecked = getViewModel().preferences.isPaginationEnabled()
        getBinding().pagination.setOnClickListener(SettingsClickListener(
            this,
            2
        ))
        // Rate, share and more apps use shared listener objects instead of typed instances.
        getBinding().rate.setOnClickListener(RateAppClickListener.INSTANCE)
        getBinding().share.setOnClickListener(ShareAppClickListener.INSTANCE)
        getBinding().about.setOnClickListener(SettingsClickListener(
            this,
            3
        ))
        getBinding().privacyPolicy.setOnClickListener(SettingsClickListener(
            this,
            4
        ))
        getBinding().moreApp.setOnClickListener(MoreAppsClickListener.INSTANCE)
    }

    /**
     * Binds on first read. requireView throws if no view exists at that moment. It is bound anew
     * for each view, see onDestroyView.
     */
    private var bindingLazy: Lazy<SettingsBinding> = lazy { SettingsBinding.bind(this.requireView()) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The old views are let go; a view created again binds on its first read.
        bindingLazy = lazy { SettingsBinding.bind(this.requireView()) }
    }

    /**
     * Provides access to the binding object for this fragment.
     *
     * This method returns the current value of the bindingLazy property, which is initialized
     * lazily upon first access for each view. The binding is used to access views in the
     * fragment's layout.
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
