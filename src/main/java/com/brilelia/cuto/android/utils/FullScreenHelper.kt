package com.brilelia.cuto.android.utils

import android.app.Activity
import android.view.View

/**
 * Hides or shows the system bars, keeping the layout flags that BaseActivity sets.
 */
class FullScreenHelper(private val activity: Activity) {

    fun setFullScreen(fullScreen: Boolean) {
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        activity.window.decorView.systemUiVisibility = if (fullScreen) {
            layoutFlags or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        } else {
            layoutFlags
        }
    }
}
