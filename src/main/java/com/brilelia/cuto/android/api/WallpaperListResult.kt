/*
 * Holds one page of wallpapers from the list API, with next and previous strings that may be null.
 */
package com.brilelia.cuto.android.api

import com.google.gson.annotations.Expose
import com.brilelia.cuto.android.model.Wallpaper

data class WallpaperListResult(@Expose val next: String?,
                               @Expose val previous: String?,
                               @Expose val results: List<Wallpaper>)
