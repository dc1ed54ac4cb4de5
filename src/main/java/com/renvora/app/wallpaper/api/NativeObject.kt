/*
 * Loads native-lib on first access and exposes two native string functions.
 */
package com.renvora.app.wallpaper.api

object NativeObject {
    external fun key():String
    external fun initVector():String
    init {
        System.loadLibrary("native-lib")
    }
}
