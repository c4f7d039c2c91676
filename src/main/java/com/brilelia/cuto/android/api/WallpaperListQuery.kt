/*
 * Builds a paging cursor from an optional timestamp and direction flag, returning null when there
 * is no timestamp. Otherwise it joins p and r parameters and Base64-encodes them.
 */
package com.brilelia.cuto.android.api

import android.util.Base64

import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class WallpaperListQuery(private val createAt: Date?, private val isReverse: Boolean = false) {
    fun cursorQuery(): String? {
        return createAt?.let {
            // ZZZZZ writes the zone offset with a colon, such as +09:00; URL-encoding turns that
            // colon into %3A and the space into +.
            val encodedPrefix = "p=${URLEncoder.encode(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZZZZZ", Locale.US).format(createAt), "UTF-8")}"
            val r = "r=${if (isReverse) "1" else "0"}"
            "$encodedPrefix&$r".toByteArray(Charset.defaultCharset())
        }?.let {
            // URL_SAFE swaps + and / for - and _, and NO_WRAP keeps the cursor on one line.
            Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP)
        }
    }
}
