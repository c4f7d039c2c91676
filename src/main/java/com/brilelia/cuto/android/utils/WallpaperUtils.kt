package com.brilelia.cuto.android.utils

import android.annotation.TargetApi
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import com.orhanobut.logger.Logger
import java.io.IOException

object WallpaperUtils {

    /**
     * A copy of the bitmap with black drawn over it at the given alpha, from 0 to 1. The input is
     * left as it is, since it may still be held by the image cache.
     */
    fun darkenBitMap(bitmap: Bitmap, alpha: Float): Bitmap {
        val darkened = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(darkened).drawColor(Color.argb((alpha * 255).toInt(), 0, 0, 0))
        return darkened
    }

    fun setCroppedBitmap(context: Context, bitmap: Bitmap): Boolean = try {
        WallpaperManager.getInstance(context).setBitmap(bitmap)
        true
    } catch (e: IOException) {
        Logger.e(e, "Could not set wallpaper")
        false
    }

    /**
     * The flag names the screens: WallpaperManager.FLAG_SYSTEM, FLAG_LOCK or both.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun setCroppedBitmap(context: Context, bitmap: Bitmap, flag: Int): Boolean = try {
        WallpaperManager.getInstance(context).setBitmap(bitmap, null, true, flag) != 0
    } catch (e: IOException) {
        Logger.e(e, "Could not set wallpaper")
        false
    }
}
