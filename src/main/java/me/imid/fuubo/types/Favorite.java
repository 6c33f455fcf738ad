/*
 * Favorite wraps a favorited status with its tags and favorite time, all parsed from JSON.
 * fromCursor keeps up to 50 parsed instances in an LRU keyed by the row's _id, so repeated cursor
 * reads reuse one object until clearCache empties it.
 */
package me.imid.fuubo.types;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.TimeParser;

public class Favorite extends FuuboType {

    private static final Gson GSON = new Gson();

    private static final LruCache<Long, Favorite> FAVORITE_CACHE = new LruCache<>(50);

    private String favorited_time;

    private long favoritedTimeInMillis;

    private Status status;

    private ArrayList<Tag> tags;


    public static void clearCache() {
        FAVORITE_CACHE.evictAll();
    }

    /**
     * The cursor must have _id and json columns; on a cache hit the json column is never read.
     */
    public static Favorite fromCursor(Cursor c) {
        Favorite f;
        int colIndex = c.getColumnIndex("_id");
        long id = c.getLong(colIndex);
        f = FAVORITE_CACHE.get(id);
        if (f == null) {
            colIndex = c.getColumnIndex("json");
            f = GSON.fromJson(c.getString(colIndex), Favorite.class);
            FAVORITE_CACHE.put(id, f);
        }
        return f;
    }

    public long getFavoritedTimeInMillis() {
        // Zero doubles as "not parsed yet", so a time that parses to 0 is parsed again on every
        // call.
        if (favoritedTimeInMillis == 0) {
            favoritedTimeInMillis = TimeParser.parseTime(favorited_time);
        }
        return favoritedTimeInMillis;
    }

    public String getFavorited_time() {
        return favorited_time;
    }

    public Status getStatus() {
        return status;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public static class FavoritesRequestData {
        public ArrayList<Favorite> favorites;
        public int total_number;
    }

    public static class Tag {
        public String tag;
        public long id;
    }

}
