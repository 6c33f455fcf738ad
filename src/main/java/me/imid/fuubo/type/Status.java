/*
 * Contract for a status as list and detail code uses it: pictures, counters, favorite state and
 * the retweeted status, which comes back as the same interface so nested retweets are read the
 * same way.
 */
package me.imid.fuubo.type;

import java.util.ArrayList;

import me.imid.fuubo.type.weibo.StatusPicUrls;

/**
 * What a status offers besides its message fields; type.weibo.Status implements it.
 */
public interface Status {
    CharSequence getRetweetText();

    boolean isFavorited();

    void setFavorited(boolean favorited);

    long getWeiboId();

    boolean containsMultiPic();

    ArrayList<StatusPicUrls> getPic_urls();

    boolean containPic();

    boolean containGif();

    String getThumbnailPic();

    String getBmiddlePic();

    String getOriginalPic();

    Status getRetweetedStatus();

    int getRepostsCount();

    int getCommentsCount();
}
