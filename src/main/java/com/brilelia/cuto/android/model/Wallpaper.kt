/*
 * Models one wallpaper as read from JSON and stored locally. It converts itself to and from a JSON
 * string with Gson and names its database table and columns.
 */
package com.brilelia.cuto.android.model

import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

data class Wallpaper(@Expose @SerializedName("id") val wallpaperID: Int,
                     @Expose val url: String,
                     @Expose val thumbnail: String,
                     @Expose @SerializedName("created_at") val createdAt: Date,
                     @Expose val author: Author?) {
    fun toJsonString(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Each call builds a new Gson, and a null input yields null.
         */
        fun createFromJsonString(json: String?): Wallpaper? {
            return Gson().fromJson<Wallpaper>(json, Wallpaper::class.java)
        }

    }

    object DB_CONSTANTS {
        const val TABLE_NAME = "wallpaper"

        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_URL = "url"
        const val COLUMN_NAME_THUMBNAIL = "thumbnail"
        const val COLUMN_NAME_CREATED_AT = "created_at"
        /**
         * Holds the author's id rather than the nested Author object.
         */
        const val COLUMN_NAME_AUTHOR_ID = "author_id"

    }
}
