/*
 * Keeps the running application in a static field so other code can reach a context, and applies
 * the saved night mode before any activity is created.
 */
package com.renvora.app.wallpaper

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import app.wallpaper.db.AppPreferences

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The theme the theme dialog saved: 1 light, 2 dark, -1 (or none) the system's.
        AppCompatDelegate.setDefaultNightMode(AppPreferences.getInstance(this).preferences.getInt("key_theme", -1))
    }

    companion object {
        /**
         * Set only in onCreate, so calling getInstance or getAppContext before that throws the
         * lateinit exception.
         */
        private lateinit var instance: MainApplication

        fun getInstance(): MainApplication = instance

        fun getAppContext(): Context = instance.applicationContext
    }
}
