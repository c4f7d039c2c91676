/*
 * Keeps Glide's default configuration, because this AppGlideModule subclass overrides nothing.
 */
package com.brilelia.cuto.android.ui.common;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {}
