/*
 * Pairs a wallpaper id with a creation time, and names the "collection" table, whose id column
 * holds wallpaperID.
 */
package com.brilelia.cuto.android.model

import java.util.Date

data class Favorite(
        val wallpaperID: Int,
        val createdAt: Date

) {
    object DB_CONSTANTS {
        const val TABLE_NAME = "collection"

        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_CREATED_AT = "created_at"
    }
}
