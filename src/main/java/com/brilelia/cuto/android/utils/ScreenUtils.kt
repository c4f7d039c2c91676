/*
 * Converts between dp and pixels with the display density and reads sizes from the default
 * display. The navigation bar height is the difference between two readings of that display: real
 * metrics including system bars, minus the usable metrics. The status bar height comes from the
 * platform's dimension resource.
 */
package com.brilelia.cuto.android.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object ScreenUtils {

    /**
     * Last value read by getTrueScreenHeight; 1080 until the first call.
     */
    private var trueScreenHeight = 1080

    /**
     * Adding 0.5 rounds to the nearest pixel, e.g. 2 dp at density 2.75 gives 5.5 + 0.5 = 6.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Rounds the same way, e.g. 6 px at density 2.75 gives 2.18 + 0.5, so 2.
     */
    fun px2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    fun getScreenWidth(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Get navigation bar height as the difference between the real screen height and the display height.
     * @param context ApplicationContext
     * @return NavigationBarHeight
     */
    fun getNavigationBarHeight(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val rawScreenHeight = getTrueScreenHeight(context)
        // For example a real height of 2340 and a usable height of 2214 give 126.
        return rawScreenHeight - metrics.heightPixels
    }

    /**
     * Get true screen height including navigation bar height and height of status bar.
     * @param context ApplicationContext
     * @return true screen height
     */
    fun getTrueScreenHeight(context: Context): Int {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val metrics = DisplayMetrics()
        // getRealMetrics counts the system bars, unlike getMetrics.
        display.getRealMetrics(metrics)
        trueScreenHeight = metrics.heightPixels
        return trueScreenHeight
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the resource is not found, which makes this return 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }
}
