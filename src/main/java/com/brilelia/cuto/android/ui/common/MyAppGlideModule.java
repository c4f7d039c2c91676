package com.brilelia.cuto.android.ui.common;

import com.bumptech.glide.d.a_2;

/**
 * Declares nothing itself; all behaviour comes from the superclass.
 */
public final class MyAppGlideModule extends a_2 {}
