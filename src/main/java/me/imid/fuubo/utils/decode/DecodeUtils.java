/*
 * Turns an image reference into something drawable. A URI string is opened as a local file,
 * content or HTTP(S) stream and its header is read for dimensions. A sample size is then derived
 * so the full decode fits the requested bounds, retrying at coarser sampling on out-of-memory,
 * with results kept in a shared memory cache keyed by URI. GIFs go to GifDrawable instead, and
 * large images can become a TileImage whose tiles share one BitmapRegionDecoder. Streams are
 * single use, so each stage reopens the source rather than rewinding it.
 */
package me.imid.fuubo.utils.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.io.IOUtils;
import me.imid.fuubo.utils.decode.ImageFormatUtils.ImageFormat;
import me.imid.fuubo.view.imageviewer.graphics.TileWrapper.BitmapRegionTile;
import me.imid.fuubo.view.imageviewer.graphics.TileWrapper.TileImage;

import pl.droidsonroids.gif.GifDrawable;

public class DecodeUtils {

    public static interface OnImageDecodedListener {

        public void OnImageDecoding(long loadedCount, long totalCount);

        public void OnImageDecoded(File imageFile, Drawable drawable);

        public void OnImageDecodeFailed();

    }

    /**
     * Copies the stream to targetFile in 6 KB chunks and reports the running byte count against
     * imageLength after each chunk; the listener may be null. I/O errors are printed and
     * swallowed, leaving whatever was already written, and the input stream is left open for the
     * caller.
     */
    private static void saveStreamToFile(InputStream is, int imageLength, File targetFile,
            OnImageDecodedListener listener) {
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[6144];
            int count = 0;
            int totalCount = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                totalCount += count;
                if (listener != null) {
                    if (imageLength > 0) {
                        float progress = ((float) totalCount) / imageLength;
                    }
                    listener.OnImageDecoding(totalCount, imageLength);
                }

            }
            // This completion report is sent only after the loop ends normally; an IOException
            // skips it.
            if (listener != null) {
                listener.OnImageDecoding(imageLength, imageLength);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sniffs the header to choose between animated and still output: the stream is closed once
     * ImageFormatUtils has read it, and the file is reopened for the real decode. The URI's string
     * form is used as a file path, so GIFs come only from existing local files. Returns null when
     * the source cannot be opened, the GIF load fails or the bitmap decode fails.
     */
    public static Drawable decodeDrawable(Context context, Uri imageUri, int maxWidth, int maxHeight) {
        Drawable resultDrawable = null;
        File imageFile = null;
        imageFile = new File(imageUri.toString());
        InputStream inputStream = openInputStream(context, Uri.parse(imageFile.getAbsolutePath()));
        if (inputStream != null) {
            ImageFormat format = ImageFormatUtils.getFormat(inputStream);
            IOUtils.closeSilently(inputStream);
            if (format.equals(ImageFormat.GIF)) {
                if (imageFile != null && imageFile.exists()) {
                    try {
                        resultDrawable = new GifDrawable(imageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap bitmap = decode(context, Uri.parse(imageFile.getAbsolutePath()), maxWidth, maxHeight);
                if (bitmap != null) {
                    resultDrawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }

        }

        return resultDrawable;
    }

    /**
     * Reads the bounds first, then aims inSampleSize at a box 1.2 times the requested one before
     * decodeBitmap resizes with the EXIF orientation. Example: a 4000x3000 photo with max 1000x800
     * and orientation 0 gives targets 1200x960, ratios 3.33 and 3.125, and sample size 4.
     */
    public static Bitmap decode(Context context, Uri imageUri, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        InputStream inputStream = openInputStream(context, imageUri);
        if (inputStream != null) {
            int exifOrientation = ExifUtils.getExifOrientation(context, imageUri);
            int[] imageSize = new int[2];
            boolean decoded = decodeImageBounds(inputStream, imageSize);
            // Bounds decoding consumes the stream, so it is closed here and decodeBitmap opens a
            // fresh one.
            IOUtils.closeSilently(inputStream);
            if (decoded) {
                int sampleSize = computeSampleSize(imageSize[0], imageSize[1], (int) (maxWidth * 1.2),
                        (int) (maxHeight * 1.2), exifOrientation);
                final Options options = getDefaultOptions();
                options.inSampleSize = sampleSize;
                bitmap = decodeBitmap(context, imageUri, options, maxWidth, maxHeight, exifOrientation, 0);
            }

        }

        return bitmap;
    }

    /**
     * A cache hit is keyed only by the URI string, so it is returned whatever size or options are
     * asked for. On OutOfMemoryError, any partial result is recycled, inSampleSize is raised by
     * one on the caller's own Options object, and the method recurses. Calls with failCount 0
     * through 20 each try a decode, so there are at most 21 attempts before null.
     */
    static Bitmap decodeBitmap(Context context, Uri fileUri, final Options options, int maxWidth, int maxHeight,
            int exifOrientation, int failCount) {
        // from memory cache firstly
        Bitmap bitmap = GeneralMemoryCache.decodeBitmap(fileUri.toString());
        if (bitmap != null) {
            return bitmap;
        }

        if (failCount > 20) {
            return null;
        }

        InputStream inputStream = openInputStream(context, fileUri);
        if (inputStream == null) {
            return null;
        }
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            IOUtils.closeSilently(inputStream);
            if (bitmap != null) {
                // resizeBitmap may hand back its argument; the source is recycled only when a
                // different bitmap came back, otherwise the result itself would be freed.
                Bitmap tempBitmap = bitmap;
                bitmap = BitmapUtils.resizeBitmap(bitmap, maxWidth, maxHeight, exifOrientation);
                if (tempBitmap != bitmap) {
                    tempBitmap.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            IOUtils.closeSilently(inputStream);
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Starting from sample size 4, successive retries decode at 5, 6, 7 and so on.
            options.inSampleSize = options.inSampleSize + 1;
            bitmap = decodeBitmap(context, fileUri, options, maxWidth, maxHeight, exifOrientation, failCount + 1);

        }
        if (bitmap != null) {
            // write into memory cache
            GeneralMemoryCache.addBitmapToCache(fileUri.toString(), bitmap);
        }
        return bitmap;
    }

    public static InputStream openInputStream(Context context, Uri imageUri) {
        return openInputStream(context, imageUri, null);
    }

    /**
     * A null URI gives null. With no scheme the whole string is a path, and file uses the path
     * part. content goes through the ContentResolver, and http or https go over the network. Any
     * other scheme gives null. imageLength, when non-null and non-empty, receives the
     * Content-Length only on the network route.
     */
    public static InputStream openInputStream(Context context, Uri imageUri, Integer[] imageLength) {
        InputStream inputStream = null;
        if (imageUri == null) {
            return null;
        }
        String scheme = imageUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            // Read from local file
            inputStream = openFileInputStream(scheme == null ? imageUri.toString() : imageUri.getPath());
        } else if ("content".equals(scheme)) {
            // Read from a content URI
            inputStream = openContentInputStream(context, imageUri);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            inputStream = openRemoteInputStream(imageUri, imageLength);
        }
        return inputStream;
    }

    /**
     * Only the header is read (inJustDecodeBounds), so no pixels are allocated. imageSize needs
     * two slots and is written, width then height, only when both dimensions are positive. The
     * stream is neither rewound nor closed.
     */
    public static boolean decodeImageBounds(InputStream inputStream, int[] imageSize) {
        boolean result = false;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            imageSize[0] = options.outWidth;
            imageSize[1] = options.outHeight;
            result = true;
        }

        return result;
    }

    public static boolean decodeImageBounds(final byte[] target, int[] imageSize) {
        boolean result = false;
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(target, 0, target.length, options);
        if (options.outHeight > 0 && options.outWidth > 0) {
            imageSize[0] = options.outWidth;
            imageSize[1] = options.outHeight;
            result = true;
        }

        return result;
    }

    /**
     * For any rotation other than 0 or 180 the image's width and height are swapped, then the
     * larger ratio to the target is rounded up. Example: 4000x3000 at rotate 90 into 1200x960
     * compares 3000/1200=2.5 with 4000/960≈4.17, giving 5. An image already inside the box gives
     * 1. A zero target makes the division infinite, and the cast then yields Integer.MAX_VALUE.
     */
    private static int computeSampleSize(int width, int height, int targetWidth, int targetHeight, int rotate) {
        int scaleW = targetWidth;
        int scaleH = targetHeight;

        double widthRatio = 1;
        double heightRatio = 1;

        if (rotate == 0 || rotate == 180) {
            widthRatio = width;
            heightRatio = height;
        } else {
            heightRatio = width;
            widthRatio = height;
        }

        int sampleSize = (int) Math.ceil(Math.max(widthRatio / scaleW, heightRatio / scaleH));

        return sampleSize;
    }

    /**
     * Returns null, after printing the trace, when the file cannot be opened; the content variant
     * below does the same.
     */
    static InputStream openFileInputStream(final String filePath) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fis;
    }

    static InputStream openContentInputStream(Context context, Uri imageUri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Redirects 301, 302 and 303 are followed by hand: automatic following is off, the Location
     * header is read and the method recurses on it, so imageLength describes the final response.
     * For any other status, Content-Length is recorded (-1 when the server sends none) and the
     * probe connection is disconnected. The returned stream comes from url.getContent(), which
     * opens the same URL again. Any IOException yields null.
     */
    static InputStream openRemoteInputStream(Uri imageUri, Integer[] imageLength) {
        InputStream inputStream = null;
        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(imageUri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        conn.setInstanceFollowRedirects(false);
        int responseCode = 0;
        try {
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            conn.disconnect();
            return null;
        }
        if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            inputStream = openRemoteInputStream(Uri.parse(location), imageLength);
        } else {
            try {
                if (imageLength != null && imageLength.length > 0) {
                    imageLength[0] = conn.getContentLength();
                }
                conn.disconnect();
                inputStream = (InputStream) url.getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return inputStream;
    }

    public static BitmapFactory.Options getDefaultOptions() {
        return getDefaultOptions(true);
    }

    /**
     * Favors memory over quality: RGB_565 uses two bytes per pixel and no density scaling is
     * applied. Pixels are marked purgeable with shareable input, and a 24 KB scratch buffer
     * (32*768 bytes) is attached. Each call builds a new instance, so caller changes such as
     * inSampleSize never leak between decodes.
     */
    public static BitmapFactory.Options getDefaultOptions(boolean useNativeAlloc) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 768];

        if (useNativeAlloc) {
            tryAttachInNativeAllocOption(options);
        }

        return options;
    }

    /**
     * Sets the public inNativeAlloc field by reflection where Options has it; if the field is
     * absent or inaccessible, the exception is swallowed, opts stays unchanged and false is
     * returned.
     */
    public static boolean tryAttachInNativeAllocOption(final BitmapFactory.Options opts) {
        boolean result = true;
        try {
            final Field inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
            inNativeAllocField.setBoolean(opts, true);
        } catch (final Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * The true flag requests a shareable decoder. An IOException gives null in this overload and
     * the byte-array one.
     */
    public static BitmapRegionDecoder createBitmapRegionDecoder(String filePath) {
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(filePath, true);
        } catch (IOException e) {
            e.printStackTrace();
            decoder = null;
        }
        return decoder;
    }

    public static BitmapRegionDecoder createBitmapRegionDecoder(final byte[] data) {
        BitmapRegionDecoder decoder = null;
        try {
            decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
        } catch (IOException e) {
            e.printStackTrace();
            decoder = null;
        }
        return decoder;
    }

    /**
     * Each axis gets ceil(image size / recommendedSize) tiles, then recommendedSize is rewritten
     * in place to ceil(image size / count) so the tiles come out even. Example: 1000x700 with
     * 256x256 gives 4x3 tiles resized to 250x234, and the last row spans 468 to 702, two pixels
     * past the edge. Both recommendedSize entries must be non-zero, or the division throws
     * ArithmeticException.
     */
    public static TileImage decodeBitmapTiles(final byte[] data, int[] recommendedSize, Options opts) {
        TileImage wholeBitmap = null;
        int[] imageSize = new int[] { 0, 0 };
        if (DecodeUtils.decodeImageBounds(data, imageSize)) {
            wholeBitmap = new TileImage();
            // An array's default toString identifies the array object, not its contents, so equal
            // bytes in different arrays get different names.
            wholeBitmap.setFileName(data.toString());
            wholeBitmap.setWidth(imageSize[0]);
            wholeBitmap.setHeight(imageSize[1]);
            int xCount = imageSize[0] / recommendedSize[0];
            int yCount = imageSize[1] / recommendedSize[1];
            int xMod = imageSize[0] % recommendedSize[0];
            int yMod = imageSize[1] % recommendedSize[1];
            if (xMod != 0) {
                xCount += 1;
            }
            if (yMod != 0) {
                yCount += 1;
            }
            recommendedSize[0] = (imageSize[0] + xCount - 1) / xCount;
            recommendedSize[1] = (imageSize[1] + yCount - 1) / yCount;

            // Every tile shares this one decoder; if creation failed, each tile receives null.
            BitmapRegionDecoder decoder = DecodeUtils.createBitmapRegionDecoder(data);

            for (int yc = 0; yc < yCount; yc++) {
                for (int xc = 0; xc < xCount; xc++) {
                    int offsetX = xc * recommendedSize[0];
                    int offsetY = yc * recommendedSize[1];
                    int lastX = offsetX + recommendedSize[0];
                    int lastY = offsetY + recommendedSize[1];
                    Rect tileRegion = new Rect(offsetX, offsetY, lastX, lastY);
                    BitmapRegionTile bt = new BitmapRegionTile(recommendedSize[0], recommendedSize[1], 0,
                            data.toString(), tileRegion, opts);
                    bt.setImageDecoder(decoder);
                    wholeBitmap.add(bt);
                }
            }
        }

        return wholeBitmap;
    }

    /**
     * Tiles the same way as the byte-array overload. The file stream serves only the bounds read
     * and is closed in finally, while the region decoder opens the path itself. A missing file or
     * unreadable bounds gives null.
     */
    public static TileImage decodeBitmapTiles(String filePath, int[] recommendedSize, Options opts) {
        TileImage wholeBitmap = null;
        FileInputStream fis = null;
        int[] imageSize = new int[] { 0, 0 };
        try {
            fis = new FileInputStream(filePath);
            if (DecodeUtils.decodeImageBounds(fis, imageSize)) {
                wholeBitmap = new TileImage();
                wholeBitmap.setFileName(filePath);
                wholeBitmap.setWidth(imageSize[0]);
                wholeBitmap.setHeight(imageSize[1]);
                int xCount = imageSize[0] / recommendedSize[0];
                int yCount = imageSize[1] / recommendedSize[1];
                int xMod = imageSize[0] % recommendedSize[0];
                int yMod = imageSize[1] % recommendedSize[1];
                if (xMod != 0) {
                    xCount += 1;
                }
                if (yMod != 0) {
                    yCount += 1;
                }
                recommendedSize[0] = (imageSize[0] + xCount - 1) / xCount;
                recommendedSize[1] = (imageSize[1] + yCount - 1) / yCount;

                BitmapRegionDecoder decoder = DecodeUtils.createBitmapRegionDecoder(filePath);

                for (int yc = 0; yc < yCount; yc++) {
                    for (int xc = 0; xc < xCount; xc++) {
                        int offsetX = xc * recommendedSize[0];
                        int offsetY = yc * recommendedSize[1];
                        int lastX = offsetX + recommendedSize[0];
                        int lastY = offsetY + recommendedSize[1];
                        Rect tileRegion = new Rect(offsetX, offsetY, lastX, lastY);
                        BitmapRegionTile bt = new BitmapRegionTile(recommendedSize[0], recommendedSize[1], 0, filePath,
                                tileRegion, opts);
                        bt.setImageDecoder(decoder);
                        wholeBitmap.add(bt);
                    }
                }

            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return wholeBitmap;
    }
}
