/*
 * Describes an author whose JSON key "id" maps to authorID. The avatar and website fields may be
 * absent.
 */
package com.brilelia.cuto.android.model

import com.google.gson.annotations.SerializedName

data class Author(@SerializedName("id") val authorID: Int,
                  val name: String,
                  val avatar: String?,
                  val website: String?) {

    /**
     * Table and column names for storing authors locally. COLUMN_NAME_ID holds authorID.
     */
    object DB_CONSTANTS {
        const val TABLE_NAME = "author"

        const val COLUMN_NAME_ID = "id"
        const val COLUMN_NAME_NAME = "name"
        const val COLUMN_NAME_AVATAR = "avatar"
        const val COLUMN_NAME_WEBSITE = "website"

    }
}
