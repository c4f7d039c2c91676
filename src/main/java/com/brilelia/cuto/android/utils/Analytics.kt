/*
 * Turns each app event into one info line through Logger, adding its values as name=value pairs
 * after the event name. One shared instance, from getInstance, serves the whole app; the private
 * constructor keeps it the only one.
 */
package com.brilelia.cuto.android.utils

import com.orhanobut.logger.Logger

/**
 * Records the app's events, with their values, through the app's Logger. No analytics service
 * stands behind it.
 */
class Analytics private constructor() {

    /**
     * AppStartTest expects this line, tagged I/Cuto, in the log file after the app starts.
     */
    fun setup() = log("setup")

    /**
     * A false favorite records an unfavourite under the same event name.
     */
    fun logFavoriteWallpaper(wallpaperID: Int, favorite: Boolean) = log("favorite_wallpaper", "id" to wallpaperID, "favorite" to favorite)

    fun logLoadMoreWallpapers() = log("load_more_wallpapers")

    fun logLoadWallpapersFailed() = log("load_wallpapers_failed")

    fun logMainRandomButton() = log("main_random_button")

    fun logOpenAbout() = log("open_about")

    fun logOpenFavorites() = log("open_favorites")

    fun logRandomButton() = log("random_button")

    fun logRandomFailed() = log("random_failed")

    fun logSelectWallpaper(wallpaperID: Int, from: String) = log("select_wallpaper", "id" to wallpaperID, "from" to from)

    fun logShare() = log("share")

    fun logTapDonate() = log("tap_donate")

    fun logTapFeedback() = log("tap_feedback")

    fun logTapPrivacy() = log("tap_privacy")

    fun logTapStore() = log("tap_store")

    fun logWallpaperAdjustDim(wallpaperID: Int) = log("wallpaper_adjust_dim", "id" to wallpaperID)

    fun logWallpaperCheckWallpaperAfterSet(wallpaperID: Int) = log("wallpaper_check_after_set", "id" to wallpaperID)

    fun logWallpaperDownload(wallpaperID: Int, full: Boolean) = log("wallpaper_download", "id" to wallpaperID, "full" to full)

    fun logWallpaperLoadFailed(wallpaperID: Int) = log("wallpaper_load_failed", "id" to wallpaperID)

    fun logWallpaperSet(wallpaperID: Int, full: Boolean) = log("wallpaper_set", "id" to wallpaperID, "full" to full)

    fun logWallpaperSetWatchFace(wallpaperID: Int) = log("wallpaper_set_watch_face", "id" to wallpaperID)

    private fun log(event: String, vararg values: Pair<String, Any>) {
        // Example: logWallpaperSet(12, true) logs "Analytics event: wallpaper_set, id=12,
        // full=true". With no values, joinToString gives an empty string, so only the event name
        // is logged.
        Logger.i("Analytics event: $event" + values.joinToString("") { ", ${it.first}=${it.second}" })
    }

    companion object {
        /**
         * Created when the class loads, so getInstance never returns null.
         */
        private val instance = Analytics()

        fun getInstance() = instance
    }
}
