/*
 * Seeds a database on creation: Room calls onCreate only when the file is first made, and
 * InitDatabaseAction then runs on a background IO coroutine.
 */
package com.renvora.app.wallpaper.db

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.wallpaper.db.InitDatabaseAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SeedCallback(val context: Context) : RoomDatabase.Callback() {

    override fun onCreate(db: SupportSQLiteDatabase) {
        GlobalScope.launch(Dispatchers.IO) {
            InitDatabaseAction(context).execute()
        }
    }
}
