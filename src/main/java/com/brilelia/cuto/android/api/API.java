/*
 * Builds Retrofit clients for the wallpaper web service and exposes its two calls as RxJava
 * Singles: one random wallpaper, and a page of wallpapers older than a date cursor. The system
 * property cuto.api.endpoint can override the base URL.
 */
package com.brilelia.cuto.android.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.brilelia.cuto.android.model.Wallpaper;

import io.reactivex.Single;

import java.util.Calendar;
import java.util.Date;

public final class API {

    /**
     * Read once when the class loads; Retrofit rejects a base URL that lacks a trailing slash.
     */
    private static final String API_ENDPOINT = System.getProperty("cuto.api.endpoint", "https://www.cutowallpaper.com/api/v1/");

    public static final API INSTANCE = new API();

    private API() {}

    public final Single<Wallpaper> getRandomWallpaper() {
        // A new service is built on every call.
        CutoService service = new Retrofit.Builder()
                .baseUrl(API_ENDPOINT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CutoService.class);
        return service.randomWallpaper();
    }

    public final Single<WallpaperListResult> getWallpaperList(Date cursor) {
        CutoService service = new Retrofit.Builder()
                .baseUrl(API_ENDPOINT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CutoService.class);
        // The cursor is moved back one millisecond, so 12:00:00.000 becomes 11:59:59.999 and the
        // query date is strictly earlier than the given one. A null cursor passes null on
        // unchanged.
        Date cutoDate = null;
        if (cursor != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cursor);
            cal.add(Calendar.MILLISECOND, -1);
            cutoDate = cal.getTime();
        }
        return service.wallpaperList(new WallpaperListQuery(cutoDate, false).cursorQuery());
    }
}
