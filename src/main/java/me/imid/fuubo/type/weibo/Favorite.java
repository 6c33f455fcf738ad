/*
 * Favorite model read from stored rows, each holding the favorited status, its tags and the
 * favorite time. fromCursor parses the json column with Gson and keeps up to 50 instances in an
 * LRU cache keyed by row _id, so repeated reads return the same object; clearCache must be called
 * when stored rows change. fromCursorWithoutCache parses with fastjson and never touches the
 * cache.
 */
package me.imid.fuubo.type.weibo;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.imid.fuubo.type.FuuboType;
import me.imid.fuubo.utils.TimeUtils;

public class Favorite extends FuuboType {

    private static final Gson GSON = new Gson();
    private static final LruCache<Long, Favorite> FAVORITE_CACHE = new LruCache<Long, Favorite>(50);

    public Status status;
    public String favorited_time;
    private long favoritedTimeInMillis;
    public ArrayList<Tag> tags;

    public static void clearCache() {
        FAVORITE_CACHE.evictAll();
    }

    public static Favorite fromCursor(Cursor cursor) {
        long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        Favorite f = FAVORITE_CACHE.get(_id);
        if (f == null) {
            f = GSON.fromJson(cursor.getString(cursor.getColumnIndex("json")), Favorite.class);
            // The cached object is shared, so changes a caller makes to it are seen by later reads
            // of the same _id.
            FAVORITE_CACHE.put(_id, f);
        }
        return f;
    }

    public static Favorite fromCursorWithoutCache(Cursor cursor){
        return JSON.parseObject(cursor.getString(cursor.getColumnIndex("json")),Favorite.class);
    }

    public static class FavoritesRequestData {
        public ArrayList<Favorite> favorites;
        public int total_number;
    
        public static FavoritesRequestData fromJson(String json) {
            return JSON.parseObject(json, FavoritesRequestData.class);
        }
    }

    public long getFavoritedTimeInMillis(){
        // Zero marks the time as not yet parsed, so a time that parses to 0 is parsed again on
        // every call.
        if(favoritedTimeInMillis ==0){
            favoritedTimeInMillis = TimeUtils.getCreatedTimeInMillis(favorited_time);
        }
        return favoritedTimeInMillis;
    }

    public static class Tag{
        public long id;
        public String tag;
    }

    public Status getStatus() {
        return status;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public String getFavorited_time() {
        return favorited_time;
    }
}
