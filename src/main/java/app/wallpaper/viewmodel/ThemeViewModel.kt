package app.wallpaper.viewmodel

import android.app.Application
import androidx.core.content.edit

class ThemeViewModel(application: Application) : BaseViewModel(application) {
    fun setTheme(theme: Int) {
        // Stored under "key_theme" before g.g_2.y receives the same value.
        preferences.preferences.edit {
            putInt("key_theme", theme)
        }
        g.g_2.y(theme)
    }
}
