/*
 * Holds a crop's transform matrix with its width, height and scale.
 */
package com.brilelia.cuto.android.utils

import android.graphics.Matrix

data class CropContext(val matrix: Matrix, val width: Int, val height: Int, val scale: Float)
