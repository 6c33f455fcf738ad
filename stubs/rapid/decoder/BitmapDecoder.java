/*
 * Stand-in for rapid.decoder.BitmapDecoder of RapidDecoder (not served by a registry): the fluent
 * decoder the scaleimage decoders use, with the members they call. The decoding is handed to
 * Android's BitmapFactory and BitmapRegionDecoder.
 */
package rapid.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    private final Context mContext;
    private final Uri mUri;
    private final Holder mRegionDecoder;
    private Bitmap.Config mConfig;
    private Rect mRegion;
    private int mWidth;
    private int mHeight;

    /**
     * Shared by a decoder and the ones reset() makes from it, so the image is opened for regions
     * only once.
     */
    private static final class Holder {
        BitmapRegionDecoder decoder;
    }

    private BitmapDecoder(Context context, Uri uri, Holder regionDecoder) {
        mContext = context;
        mUri = uri;
        mRegionDecoder = regionDecoder;
    }

    /**
     * Any uri the content resolver opens: file, content and android.resource.
     */
    public static BitmapDecoder from(Context context, Uri uri) {
        return new BitmapDecoder(context, uri, new Holder());
    }

    /**
     * RapidDecoder's own decoders are not here; Android's are always used.
     */
    public BitmapDecoder useBuiltInDecoder(boolean useBuiltInDecoder) {
        return this;
    }

    public BitmapDecoder config(Bitmap.Config config) {
        mConfig = config;
        return this;
    }

    /**
     * A decoder for the same image with no config, region or scale set. It is a new object, so
     * threads that each start from reset() do not share settings.
     */
    public BitmapDecoder reset() {
        return new BitmapDecoder(mContext, mUri, mRegionDecoder);
    }

    public BitmapDecoder region(Rect region) {
        mRegion = new Rect(region);
        return this;
    }

    /**
     * Size of the decoded bitmap in pixels.
     */
    public BitmapDecoder scale(int width, int height) {
        mWidth = width;
        mHeight = height;
        return this;
    }

    /**
     * Returns null when the image can't be decoded.
     */
    public Bitmap decode() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mConfig != null) {
            options.inPreferredConfig = mConfig;
        }
        Bitmap bitmap;
        if (mRegion != null) {
            options.inSampleSize = sampleSize(mRegion.width(), mRegion.height());
            bitmap = regionDecoder().decodeRegion(mRegion, options);
        } else {
            if (mWidth > 0 && mHeight > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                decodeStream(bounds);
                options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight);
            }
            bitmap = decodeStream(options);
        }
        // Sampling only halves, so the last step to the asked size is a scale.
        if (bitmap != null && mWidth > 0 && mHeight > 0
                && (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The largest power of two that keeps the sampled image at least the asked size, e.g. 4 for
     * 1024x512 asked as 256x128.
     */
    private int sampleSize(int width, int height) {
        int sampleSize = 1;
        if (mWidth > 0 && mHeight > 0) {
            while (width / (sampleSize * 2) >= mWidth && height / (sampleSize * 2) >= mHeight) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    private Bitmap decodeStream(BitmapFactory.Options options) throws IOException {
        InputStream in = open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private BitmapRegionDecoder regionDecoder() throws IOException {
        synchronized (mRegionDecoder) {
            if (mRegionDecoder.decoder == null) {
                InputStream in = open();
                try {
                    mRegionDecoder.decoder = BitmapRegionDecoder.newInstance(in, false);
                } finally {
                    in.close();
                }
            }
            return mRegionDecoder.decoder;
        }
    }

    private InputStream open() throws IOException {
        InputStream in = mContext.getContentResolver().openInputStream(mUri);
        if (in == null) {
            throw new IOException("Cannot open " + mUri);
        }
        return in;
    }
}
