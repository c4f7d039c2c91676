/*
 * Checks the app's startup wiring under Robolectric. It covers the log that LogFormatStrategy
 * writes into the logger folder, GlideApp handing out GlideRequests, the paging cursor that
 * WallpaperListQuery builds, and paging against the local WallpaperServer. It also checks
 * LogWriteHandler rotating and trimming files. That last test calls handleMessage directly, so its
 * writes happen on the test thread and in order.
 */
package com.brilelia.cuto.android;

import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.brilelia.cuto.android.api.API;
import com.brilelia.cuto.android.api.WallpaperListQuery;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.ui.common.GlideApp;
import com.brilelia.cuto.android.ui.common.GlideRequests;
import com.brilelia.cuto.android.utils.LogWriteHandler;
import com.orhanobut.logger.Logger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void theStartedAppWritesItsLogIntoTheLoggerFolder() throws Exception {
        // Logging an error gives the file a line to wait for; once it is there, the setup event
        // logged at start must be in the file too.
        Logger.e("Something failed");
        File log = new File(Environment.getExternalStorageDirectory(), "logger/logs_0.txt");
        waitFor("the log file", () -> log.isFile() && read(log).contains("Something failed"));
        String text = read(log);
        assertTrue(text, text.contains("I/Cuto: Analytics event: setup"));
        // No D/ line means the debug level is filtered out before it reaches the file.
        assertFalse("debug messages are left out", text.contains("D/"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // A missing or unreadable file reads as empty, so waitFor keeps polling instead of
            // failing.
            return "";
        }
    }

    @Test
    public void glideAppHandsOutGlideRequests() {
        assertTrue(GlideApp.with(RuntimeEnvironment.getApplication()) instanceof GlideRequests);
    }

    @Test
    public void theCursorCarriesTheDateAndTheDirection() throws Exception {
        // No date gives no cursor, so the first page is asked for without one.
        assertNull(new WallpaperListQuery(null, false).cursorQuery());
        Date date = new Date(1234567890123L);
        String cursor = new WallpaperListQuery(date, true).cursorQuery();
        // The cursor is URL-safe Base64 of a query: p holds the URL-encoded date with milliseconds
        // and zone, and r=1 reflects the true flag.
        String query = new String(Base64.decode(cursor, Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(query, query.startsWith("p=") && query.endsWith("&r=1"));
        String p = URLDecoder.decode(query.substring(2, query.indexOf('&')), "UTF-8");
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).parse(p));
    }

    @Test
    public void aPageBeforeAWallpaperLeavesThatWallpaperOut() {
        // The first page has no cursor; the second asks for the wallpapers before the last one's
        // creation time.
        List<Wallpaper> first = API.INSTANCE.getWallpaperList(null).blockingGet().getResults();
        Wallpaper last = first.get(first.size() - 1);
        List<Wallpaper> next = API.INSTANCE.getWallpaperList(last.getCreatedAt()).blockingGet().getResults();
        // The next page starts one id below the last one shown, so that wallpaper is not repeated.
        assertEquals(last.getWallpaperID() - 1, next.get(0).getWallpaperID());
    }

    private static void write(LogWriteHandler handler, String text) {
        handler.handleMessage(Message.obtain(handler, 0, text));
    }

    @Test
    public void logFilesRotateAtTheirSizeAndTheOldestGoesWhenTheFolderIsFull() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs");
        // Limits of 10 bytes per file and 30 per folder make rotation happen within a few writes.
        LogWriteHandler handler = new LogWriteHandler(Looper.getMainLooper(), folder.getPath(), 10, 30);
        write(handler, "12345");
        write(handler, "67890");
        // Adding "abc" would take logs_0 past 10 bytes (10 + 3), so it starts logs_1, while 5 + 5
        // fitted exactly.
        write(handler, "abc");
        assertEquals("1234567890", read(new File(folder, "logs_0.txt")));
        assertEquals("abc", read(new File(folder, "logs_1.txt")));

        File old = new File(folder, "old.txt");
        // These 19 bytes plus the 13 already written make 32, past the 30-byte folder limit, so
        // the next write has to drop the oldest file; setLastModified(1000) makes that old.txt.
        Files.write(old.toPath(), "0123456789012345678".getBytes(StandardCharsets.UTF_8));
        assertTrue(old.setLastModified(1000));
        write(handler, "d");
        assertFalse("the oldest file is deleted once the folder reaches its size", old.exists());
        // Only the two log files remain; the write of "d" went into logs_1 rather than opening a
        // third file.
        assertEquals(Arrays.asList("logs_0.txt", "logs_1.txt"), Arrays.asList(sorted(folder.list())));
    }

    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
