/*
 * Retrofit interface whose paths resolve against API's base URL; Retrofit leaves out the cursor
 * parameter when it is null.
 */
package com.brilelia.cuto.android.api;

import retrofit2.http.GET;
import retrofit2.http.Query;

import com.brilelia.cuto.android.model.Wallpaper;

import io.reactivex.Single;

public interface CutoService {
    @GET("wallpapers")
    Single<WallpaperListResult> wallpaperList(@Query("cursor") String cursor);

    @GET("wallpapers/random/")
    Single<Wallpaper> randomWallpaper();
}
