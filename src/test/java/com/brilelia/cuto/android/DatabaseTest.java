/*
 * Tests DBHelper against a SQLite database under Robolectric. It covers the upgrade from a version
 * 1 file, wallpapers stored and read back newest first, and the order in which favourites are
 * kept. AppTestBase clears the helper's singleton before each test, so each getInstance here
 * builds a new helper.
 */
package com.brilelia.cuto.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brilelia.cuto.android.db.DBHelper;
import com.brilelia.cuto.android.model.Author;
import com.brilelia.cuto.android.model.Wallpaper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class DatabaseTest extends AppTestBase {

    private static Wallpaper wallpaper(int id, long time, Author author) {
        // Wallpapers built here differ only in id, time and author; both urls derive from the id.
        return new Wallpaper(id, "https://w/" + id, "https://t/" + id, new Date(time), author);
    }

    private static List<Integer> ids(List<Wallpaper> wallpapers) {
        List<Integer> ids = new ArrayList<>();
        wallpapers.forEach(wallpaper -> ids.add(wallpaper.getWallpaperID()));
        return ids;
    }

    @Test
    public void upgradesFromVersionOneKeepingItsWallpapersWithoutAuthors() {
        Context context = RuntimeEnvironment.getApplication();
        // openOrCreateDatabase needs the databases folder, which may not exist before the helper
        // first runs.
        context.getDatabasePath("cuto.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("cuto.db"), null);
        // The version 1 schema has no author column, so after the upgrade row 5 must survive with
        // no author.
        old.execSQL("CREATE TABLE wallpaper(id INTEGER PRIMARY KEY,url TEXT,thumbnail TEXT,created_at INTEGER);");
        old.execSQL("CREATE TABLE collection(id INTEGER PRIMARY KEY,created_at TEXT);");
        old.execSQL("INSERT INTO wallpaper VALUES (?, ?, ?, ?)", new Object[] {5, "https://w/5", "https://t/5", 1000});
        // Version 1 is what makes the helper run its upgrade when it next opens the file.
        old.setVersion(1);
        old.close();

        DBHelper db = DBHelper.Companion.getInstance();
        db.insertWallpapers(Collections.singletonList(wallpaper(6, 2000, new Author(1, "Ann", null, null))));
        List<Wallpaper> wallpapers = db.getWallpapers(10);
        // Newest first by creation time: 6 at 2000 comes before 5 at 1000.
        assertEquals(Arrays.asList(6, 5), ids(wallpapers));
        assertEquals("Ann", wallpapers.get(0).getAuthor().getName());
        assertNull(wallpapers.get(1).getAuthor());
    }

    @Test
    public void storesWallpapersNewestFirstReplacingTheSameIdAndDroppingIncompleteRows() {
        DBHelper db = DBHelper.Companion.getInstance();
        db.insertWallpapers(Arrays.asList(wallpaper(1, 1000, null), wallpaper(2, 3000, new Author(7, "Bo", "a", "w"))));
        // The same id 1 replaces the earlier row with a new url and time 2000, which still sorts
        // after 2 at 3000.
        db.insertWallpapers(Collections.singletonList(new Wallpaper(1, "https://w/new", "https://t/1", new Date(2000), null)));
        SQLiteDatabase raw = db.getWritableDatabase();
        // Written raw into the five columns: row 3 is the newest, at 4000, but has a null
        // thumbnail and -1 in the last column.
        raw.execSQL("INSERT INTO wallpaper VALUES (?, ?, NULL, ?, ?)", new Object[] {3, "https://w/3", 4000, -1});
        raw.close();

        List<Wallpaper> wallpapers = db.getWallpapers(10);
        assertEquals(Arrays.asList(2, 1), ids(wallpapers));
        assertEquals("https://w/new", wallpapers.get(1).getUrl());
        assertNull(wallpapers.get(1).getAuthor());
        assertEquals(new Author(7, "Bo", "a", "w"), wallpapers.get(0).getAuthor());
        // A limit of 1 takes the newest row, 3, which is then dropped, so the limit applies before
        // incomplete rows are left out.
        assertEquals("the incomplete newest row takes the one place", Collections.emptyList(), ids(db.getWallpapers(1)));
    }

    @Test
    public void ordersFavouritesByTheFirstTimeTheyWereFavourited() {
        DBHelper db = DBHelper.Companion.getInstance();
        Wallpaper older = wallpaper(1, 1000, null);
        Wallpaper newer = wallpaper(2, 2000, null);
        db.insertWallpapers(Arrays.asList(older, newer));
        // newer is favourited first and older a second later, so the list puts older, id 1, first.
        db.markFavorite(newer, true);
        // Advancing the Robolectric clock gives the two favourites distinct times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        db.markFavorite(older, true);
        assertEquals(Arrays.asList(1, 2), ids(db.getFavoriteWallpapers(10)));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        db.markFavorite(newer, true);
        assertEquals("a second favourite keeps the first time", Arrays.asList(1, 2), ids(db.getFavoriteWallpapers(10)));

        // Unfavouriting a wallpaper that was never stored or favourited leaves the favourites
        // unchanged.
        db.markFavorite(wallpaper(9, 0, null), false);
        db.markFavorite(older, false);
        assertFalse(db.isFavorite(older));
        assertEquals(Collections.singletonList(2), ids(db.getFavoriteWallpapers(10)));
    }
}
