package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Stands in for the members of the modified Picasso the app was built against and that Picasso
 * 2.5.2 lacks: {@code RequestCreator.into(ImageView)} returning its Request,
 * {@code Request.getGeneratedKey()} and a public {@code Picasso.quickMemoryCacheCheck(String)}.
 * It reaches 2.5.2's package-private members instead.
 */
public final class PicassoCompat {
    private PicassoCompat() {
    }

    /**
     * The Request of the load that into(target) has just queued for target, or null when none
     * was queued (the memory cache served it at once).
     */
    public static Request getRequest(Picasso picasso, Object target) {
        Action action = picasso.targetToAction.get(target);
        return action == null ? null : action.request;
    }

    /** The memory-cache key Picasso generates for request. */
    public static String getGeneratedKey(Request request) {
        return Utils.createKey(request);
    }

    public static Bitmap quickMemoryCacheCheck(Picasso picasso, String key) {
        return picasso.quickMemoryCacheCheck(key);
    }
}
