package app.wallpaper.viewmodel

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit

class ThemeViewModel(application: Application) : BaseViewModel(application) {
    fun setTheme(theme: Int) {
        // Stored under "key_theme" before setDefaultNightMode receives the same value.
        preferences.preferences.edit {
            putInt("key_theme", theme)
        }
        AppCompatDelegate.setDefaultNightMode(theme)
    }
}
