package com.brilelia.cuto.android.utils

import android.graphics.Color

object ColorUtils {

    /**
     * The colour with the given alpha, a fraction from 0 to 1, in place of its own.
     */
    fun getColor(color: Int, alpha: Float): Int =
            Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
