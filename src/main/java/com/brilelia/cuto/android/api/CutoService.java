package com.brilelia.cuto.android.api;

import c.c.f;
import c.c.t;

import com.brilelia.cuto.android.model.Wallpaper;

import io.b.f_2;

public interface CutoService {
    /**
     * Both paths are relative to the base URL that API builds the service with.
     */
    @f(a = "wallpapers")
    f_2<WallpaperListResult> wallpaperList(@t(a = "cursor") String cursor);

    @f(a = "wallpapers/random/")
    f_2<Wallpaper> randomWallpaper();
}
