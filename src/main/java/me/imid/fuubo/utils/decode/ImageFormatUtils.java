/*
 * Detects whether image data is a GIF by comparing its first six bytes with the GIF87a and GIF89a
 * signatures; every other input, including short or unreadable data, yields UNKNOWN. The file-path
 * overload opens a stream, delegates to the stream overload and closes the stream, and the isGIF
 * helpers wrap the path and byte-array checks.
 */
package me.imid.fuubo.utils.decode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import me.imid.common.utils.io.IOUtils;

public class ImageFormatUtils {

    public enum ImageFormat {
        UNKNOWN, JPEG, GIF, PNG, TIFF,
    }

    public static final String GIF_HEADER_META_VERSION_89 = "GIF89a";

    public static final String GIF_HEADER_META_VERSION_87 = "GIF87a";

    public static ImageFormat getFormat(InputStream in) {

        byte[] buffer = new byte[6];

        try {
            // One read call may return fewer than six bytes, and then the result is UNKNOWN; the
            // six bytes consumed are not pushed back.
            int read = in.read(buffer);

            if (read == buffer.length) {
                String header = new String(buffer);

                if (header.equals(GIF_HEADER_META_VERSION_87)
                        || header.equals(GIF_HEADER_META_VERSION_89)) {
                    return ImageFormat.GIF;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ImageFormat.UNKNOWN;
    }

    public static ImageFormat getFormat(String filePath) {

        InputStream in = null;

        try {
            in = new FileInputStream(filePath);
            return getFormat(in);
        } catch (Exception e) {
            e.printStackTrace();
            return ImageFormat.UNKNOWN;
        } finally {
            IOUtils.closeSilently(in);
        }
    }

    public static boolean isGIF(String path) {
        return getFormat(path).equals(ImageFormat.GIF);
    }

    public static ImageFormat getFormat(byte[] buffer) {

        if (buffer.length < 6) {
            return ImageFormat.UNKNOWN;
        } else {
            String header = new String(Arrays.copyOf(buffer, 6));

            if (header.equals(GIF_HEADER_META_VERSION_87)
                    || header.equals(GIF_HEADER_META_VERSION_89)) {
                return ImageFormat.GIF;
            }

            return ImageFormat.UNKNOWN;
        }
    }

    public static boolean isGIF(byte[] buffer) {
        return getFormat(buffer).equals(ImageFormat.GIF);
    }
}
