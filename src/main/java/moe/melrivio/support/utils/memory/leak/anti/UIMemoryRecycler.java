package moe.melrivio.support.utils.memory.leak.anti;

import android.graphics.Bitmap;

public final class UIMemoryRecycler {

    private UIMemoryRecycler() {
    }

    /**
     * Recycles the bitmap unless it is null or already recycled, so the same bitmap may be passed
     * more than once.
     */
    public static void safeRecycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
