/*
 * Wraps the GIF library's frame counter so callers get an int back instead of handling its checked
 * GifIOException.
 */
package me.imid.fuubo.supportcompat;

import android.support.annotation.NonNull;

import java.io.File;

import pl.droidsonroids.gif.GifIOException;

public final class GifInfoUtil {

    private GifInfoUtil() {
    }

    public static int getNumberOfFrames(@NonNull File file) {
        // Defaults to 1, so a file the library cannot read reports a single frame.
        int framesCount = 1;
        try {
            framesCount = pl.droidsonroids.gif.GifInfoUtil.getNumberOfFrames(file);
        } catch (GifIOException e) {
            e.printStackTrace();
        }
        return framesCount;
    }

}
