package com.brilelia.cuto.android.api;

import c.a.a.h;
import c.b.a.a_2;
import c.c_2;
import c.e;
import c.n;

import com.brilelia.cuto.android.model.Wallpaper;

import io.b.f_2;

import java.util.Calendar;
import java.util.Date;

public final class API {

    private static final String API_ENDPOINT = "https://www.cutowallpaper.com/api/v1/";

    public static final API INSTANCE = new API();

    private API() {}

    public final f_2<Wallpaper> getRandomWallpaper() {
        // A new service is built on every call. This base URL literal repeats API_ENDPOINT, so
        // change both together.
        CutoService service = new n.a_2()
                .a("https://www.cutowallpaper.com/api/v1/")
                .a((c_2.a_2) h.a())
                .a((e.a_2) a_2.a())
                .a()
                .a(CutoService.class);
        return service.randomWallpaper();
    }

    public final f_2<WallpaperListResult> getWallpaperList(Date cursor) {
        CutoService service = new n.a_2()
                .a("https://www.cutowallpaper.com/api/v1/")
                .a((c_2.a_2) h.a())
                .a((e.a_2) a_2.a())
                .a()
                .a(CutoService.class);
        // A null cursor leaves the query without a date. Otherwise the cursor moves back one
        // millisecond, so 12:00:00.000 becomes 11:59:59.999.
        Date cutoDate = null;
        if (cursor != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cursor);
            cal.add(Calendar.MILLISECOND, -1);
            cutoDate = cal.getTime();
        }
        return service.wallpaperList(new WallpaperListQuery(cutoDate, false, 2, null).cursorQuery());
    }
}
