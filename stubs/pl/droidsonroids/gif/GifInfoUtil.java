/*
 * Stand-in for pl.droidsonroids.gif.GifInfoUtil, a class of the modified android-gif-drawable the
 * app was built with; the served android-gif-drawable 1.2.29 has none. It hands the work to the
 * served GifAnimationMetaData.
 */
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public final class GifInfoUtil {

    private GifInfoUtil() {
    }

    public static int getNumberOfFrames(File file) throws GifIOException {
        try {
            return new GifAnimationMetaData(file).getNumberOfFrames();
        } catch (GifIOException e) {
            throw e;
        } catch (IOException e) {
            throw new GifIOException(GifError.OPEN_FAILED.errorCode, e.getMessage());
        }
    }
}
