package com.brilelia.cuto.android.utils

import android.animation.Animator
import android.view.View
import android.view.ViewAnimationUtils

object AnimationUtils {

    /**
     * Reveals the view in a circle growing from its centre, or hides it in a shrinking one when
     * reverse is true.
     */
    fun createCircularAnimator(view: View, reverse: Boolean): Animator {
        val radius = Math.hypot(view.width.toDouble(), view.height.toDouble()).toFloat() / 2
        return ViewAnimationUtils.createCircularReveal(view, view.width / 2, view.height / 2,
                if (reverse) radius else 0f, if (reverse) 0f else radius)
    }
}
