package moe.melrivio.support.utils.memory.bitmap_recycle;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * App-wide pool of bitmaps no longer shown, handed out again for new ones of the same size and
 * config. It holds at most an eighth of the heap; the bitmaps put longest ago go first.
 */
public final class BitmapPool {

    private static final BitmapPool INSTANCE = new BitmapPool(Runtime.getRuntime().maxMemory() / 8);

    private final long mMaxBytes;
    private final LinkedList<Bitmap> mBitmaps = new LinkedList<>();
    private long mBytes;

    private BitmapPool(long maxBytes) {
        mMaxBytes = maxBytes;
    }

    public static BitmapPool get() {
        return INSTANCE;
    }

    /**
     * Returns a pooled bitmap of exactly this size and config, cleared to transparent, or a new
     * one when the pool has none.
     */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        synchronized (this) {
            for (Iterator<Bitmap> it = mBitmaps.iterator(); it.hasNext(); ) {
                Bitmap bitmap = it.next();
                if (bitmap.getWidth() == width && bitmap.getHeight() == height
                        && bitmap.getConfig() == config) {
                    it.remove();
                    mBytes -= bitmap.getRowBytes() * bitmap.getHeight();
                    bitmap.eraseColor(0);
                    return bitmap;
                }
            }
        }
        return Bitmap.createBitmap(width, height, config);
    }

    /**
     * Takes a mutable, unrecycled bitmap that fits in the pool; returns false for any other, which
     * the caller still owns.
     */
    public synchronized boolean put(Bitmap bitmap) {
        long size = bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || size > mMaxBytes
                || mBitmaps.contains(bitmap)) {
            return false;
        }
        mBitmaps.add(bitmap);
        mBytes += size;
        while (mBytes > mMaxBytes) {
            Bitmap oldest = mBitmaps.removeFirst();
            mBytes -= oldest.getRowBytes() * oldest.getHeight();
            oldest.recycle();
        }
        return true;
    }
}
