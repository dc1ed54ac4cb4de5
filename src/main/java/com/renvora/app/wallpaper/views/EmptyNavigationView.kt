/*
 * A plain View whose only behaviour is a window-insets listener, installed at construction with
 * the view itself passed to ViewEventListener.
 */
package com.renvora.app.wallpaper.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import listener.ViewEventListener

/**
 * 空的导航视图
 */
class EmptyNavigationView(context: Context, attrs: AttributeSet) :
    View(context, attrs, 0) {

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this, ViewEventListener(this))
    }
}
