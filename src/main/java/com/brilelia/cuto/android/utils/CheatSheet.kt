package com.brilelia.cuto.android.utils

import android.view.View
import android.widget.Toast

object CheatSheet {

    /**
     * A long press on the view shows its content description in a toast.
     */
    fun setup(view: View) {
        view.setOnLongClickListener {
            Toast.makeText(it.context, it.contentDescription, Toast.LENGTH_SHORT).show()
            true
        }
    }
}
