/*
 * Stores wallpapers, their authors and the user's favorites in a local SQLite database and reads
 * them back as model objects. Wallpaper rows point to author rows through author_id, where -1
 * means no author. The collection table holds favorited wallpaper ids together with the time each
 * was favorited. Every public method opens the database, does its work and closes it, and the read
 * methods look up each row's author on that same open connection before closing. One shared
 * instance is created lazily through Companion.getInstance, which needs CutoApplication's context.
 */
package com.brilelia.cuto.android.db;

import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;
import com.brilelia.cuto.android.CutoApplication;
import com.brilelia.cuto.android.model.Author;
import com.brilelia.cuto.android.model.Wallpaper;
import com.brilelia.cuto.android.utils.Analytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade for databases stored at a lower
     * version.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "cuto.db";

    /**
     * The single instance, created and read only through Companion.
     */
    private static DBHelper sInstance;

    public static final Companion Companion = new Companion();

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns null for a negative id, which is the -1 stored for wallpapers without an author.
     * Otherwise it returns the first matching row that has a positive id and a non-null name, or
     * null if there is no such row.
     */
    private final Author authorWithID(int authorID, SQLiteDatabase db) {
        if (authorID < 0) {
            return null;
        }
        Cursor cursor = db.query("author",
                new String[] {"id", "name", "avatar", "website"},
                "id == ?",
                new String[] {"" + authorID},
                null,
                null,
                null);
        cursor.moveToFirst();
        Author author = null;
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            String avatar = cursor.getString(2);
            String website = cursor.getString(3);
            if (id > 0 && name != null) {
                author = new Author(id, name, avatar, website);
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return author;
    }

    private final void insertAuthor(Author author, SQLiteDatabase db) {
        int id = author.getAuthorID();
        String name = author.getName();
        String avatar = author.getAvatar();
        String website = author.getWebsite();
        // Authors with an id of zero or below are skipped without any error.
        if (id <= 0) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("avatar", avatar);
        contentValues.put("website", website);
        // CONFLICT_REPLACE overwrites any row with the same id, so saving an author again
        // refreshes its name, avatar and website.
        db.insertWithOnConflict("author", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private final void insertWallpaper(Wallpaper wallpaper, SQLiteDatabase db) {
        int id = wallpaper.getWallpaperID();
        String url = wallpaper.getUrl();
        String thumbnail = wallpaper.getThumbnail();
        Date createdAt = wallpaper.getCreatedAt();
        // -1 marks a wallpaper without an author and matches the column default that onUpgrade
        // adds.
        int authorId = wallpaper.getAuthor() != null ? wallpaper.getAuthor().getAuthorID() : -1;
        // Wallpapers with an id of zero or below are skipped before createdAt is used. For any
        // other wallpaper, createdAt must be non-null or getTime throws.
        if (id <= 0) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("url", url);
        contentValues.put("thumbnail", thumbnail);
        contentValues.put("created_at", createdAt.getTime());
        contentValues.put("author_id", authorId);
        // Replacing on conflict updates a wallpaper that is already cached instead of failing on
        // the primary key.
        db.insertWithOnConflict("wallpaper", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        Author tmpAuthor = wallpaper.getAuthor();
        // The author is written after the wallpaper, on the same connection.
        if (tmpAuthor != null) {
            insertAuthor(tmpAuthor, db);
        }
    }

    public final List<Wallpaper> getFavoriteWallpapers(int limit) {
        SQLiteDatabase db = getReadableDatabase();
        // The inner join keeps only favorites that also have a wallpaper row, ordered by the time
        // each was favorited, newest first.
        String sql = "SELECT wallpaper.id, wallpaper.url, wallpaper.thumbnail, wallpaper.created_at, wallpaper.author_id FROM wallpaper inner join collection on wallpaper.id=collection.id ORDER BY collection.created_at DESC LIMIT ?;";
        Cursor cursor = db.rawQuery(sql, new String[]{"" + limit});
        cursor.moveToFirst();
        List<Wallpaper> wallpapers = new ArrayList();
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            }
            int id = cursor.getInt(0);
            String url = cursor.getString(1);
            String thumbnail = cursor.getString(2);
            Date createdAt = new Date();
            createdAt.setTime(cursor.getLong(3));
            int authorId = cursor.getInt(4);
            // Rows with an id of zero or below, or with a null url or thumbnail, are skipped, so
            // the list can hold fewer than limit entries.
            if (id > 0 && url != null && thumbnail != null) {
                Author author = authorWithID(authorId, db);
                wallpapers.add(new Wallpaper(id, url, thumbnail, createdAt, author));
            }
            cursor.moveToNext();
        }
        cursor.close();
        // Closed only after every author lookup, because authorWithID uses this same connection.
        db.close();
        return wallpapers;
    }

    public final List<Wallpaper> getWallpapers(int limit) {
        SQLiteDatabase db = getReadableDatabase();
        // Newest first by created_at, which the _created_at_index covers; limit is passed as the
        // query's LIMIT string.
        Cursor cursor = db.query("wallpaper",
                new String[]{"id", "url", "thumbnail", "created_at", "author_id"},
                null,
                null,
                null,
                null,
                "created_at DESC",
                "" + limit);
        cursor.moveToFirst();

        List<Wallpaper> wallpapers = new ArrayList();
        while (true) {
            if (cursor.isAfterLast()) {
                break;
            }
            int id = cursor.getInt(0);
            String url = cursor.getString(1);
            String thumbnail = cursor.getString(2);
            Date createdAt = new Date();
            createdAt.setTime(cursor.getLong(3));
            int authorId = cursor.getInt(4);
            if (id > 0 && url != null && thumbnail != null) {
                Author author = authorWithID(authorId, db);
                wallpapers.add(new Wallpaper(id, url, thumbnail, createdAt, author));
            }
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return wallpapers;
    }

    public final void insertWallpapers(List<Wallpaper> wallpapers) {
        SQLiteDatabase db = getWritableDatabase();
        // All wallpapers share one writable connection; an empty list just opens and closes it.
        for (Wallpaper wallpaper : wallpapers) {
            insertWallpaper(wallpaper, db);
        }
        db.close();
    }

    public final boolean isFavorite(Wallpaper wallpaper) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("collection",
                new String[]{"id"},
                "id == ?",
                new String[]{"" + wallpaper.getWallpaperID()},
                null,
                null,
                null);
        // Any matching collection row means the wallpaper is a favorite.
        boolean isFavorite = cursor.getCount() > 0;
        cursor.close();
        db.close();
        return isFavorite;
    }

    public final void markFavorite(Wallpaper wallpaper, boolean favorite) {
        SQLiteDatabase db = getWritableDatabase();
        if (favorite) {
            Cursor cursor = db.query("collection", new String[]{"id"}, "id == ?", new String[]{""+wallpaper.getWallpaperID()},null, null, null);
            // Inserting only when no row exists keeps the original favorited time, which
            // getFavoriteWallpapers sorts by.
            if (cursor.getCount() == 0) {
                int id = wallpaper.getWallpaperID();
                Date createdAt = new Date();
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("created_at", createdAt.getTime());
                db.insert("collection", null, values);
            }
            cursor.close();
        } else {
            // Deleting an id that is not in the collection changes nothing.
            db.delete("collection", "id == ?", new String[]{"" + wallpaper.getWallpaperID()});
        }
        db.close();
        // The analytics event is logged on every call, whether or not the table changed.
        Analytics.Companion.getInstance().logFavoriteWallpaper(wallpaper.getWallpaperID(), favorite);
    }

    /**
     * Creates the full current schema, including the author table and the author_id column, so a
     * fresh install never runs onUpgrade.
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Logger.d("Creating database tables...");
        sqLiteDatabase.execSQL("CREATE TABLE wallpaper(id INTEGER PRIMARY KEY,url TEXT,thumbnail TEXT,created_at INTEGER,author_id INTEGER);");
        sqLiteDatabase.execSQL("CREATE INDEX _created_at_index ON wallpaper (created_at);");
        sqLiteDatabase.execSQL("CREATE TABLE collection(id INTEGER PRIMARY KEY,created_at TEXT);");
        sqLiteDatabase.execSQL("CREATE TABLE author(id INTEGER PRIMARY KEY,name TEXT,avatar TEXT,website TEXT);");
    }

    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Logger.d("Upgrading database, old version: " + oldVersion + ", new version: " + newVersion + "...");
        // With DATABASE_VERSION at 2, an upgrade from version 1 lands here. It adds the author
        // table and the author_id column and gives existing wallpapers -1, which authorWithID
        // treats as no author.
        if (newVersion <= 2) {
            sqLiteDatabase.execSQL("CREATE TABLE author(id INTEGER PRIMARY KEY,name TEXT,avatar TEXT,website TEXT);");
            sqLiteDatabase.execSQL("ALTER TABLE wallpaper ADD COLUMN author_id INTEGER DEFAULT -1;");
        }
    }

    public static final class Companion {

        private Companion() {
        }

        private final DBHelper getSInstance() {
            return sInstance;
        }

        private final void setSInstance(DBHelper dbHelper) {
            sInstance = dbHelper;
        }

        /**
         * Synchronized so that concurrent first calls create only one helper; later calls return
         * the stored one.
         */
        public final synchronized DBHelper getInstance() {
            if (Companion.getSInstance() == null) {
                Companion.setSInstance(new DBHelper(CutoApplication.Companion.getContext()));
            }
            DBHelper instance = Companion.getSInstance();
            if (instance == null) {
                Intrinsics.throwNpe();
            }
            return instance;
        }
    }
}
