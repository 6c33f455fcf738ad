/*
 * Decodes image tiles with the rapid decoder and falls back to the inherited Skia region decoder
 * when that throws or returns null. init must run first: it builds one rapid decoder per image,
 * which decodeRegion then resets and reuses for every tile.
 */
package me.imid.fuubo.ui.imageviewer.scaleimage.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import me.imid.common.utils.DebugLog;

import rapid.decoder.BitmapDecoder;

public class FuuboRapidImageRegionDecoder extends FuuboSkiaImageRegionDecoder {
    private BitmapDecoder rapidDecoder;

    @Override
    public Point init(Context context, Uri uri) throws Exception {
        // super.init is still called because it returns the image dimensions and prepares the
        // fallback decoder.
        rapidDecoder = BitmapDecoder.from(context, uri);
        rapidDecoder.useBuiltInDecoder(true);
        return super.init(context, uri);
    }

    @Override
    public Bitmap decodeRegion(Rect sRect, int sampleSize) {
        Bitmap ret = null;
        try {
            ret = rapidDecoder.reset()
                    .region(sRect)
                    .scale(sRect.width() / sampleSize, sRect.height() / sampleSize)
                    .decode();
        } catch (Exception exp) {
            DebugLog.e("rapid decode region, exp = %s", exp);
        }

        if (ret == null) {
            try {
                ret = super.decodeRegion(sRect, sampleSize); // fallback
            }catch (Exception exp) {
                DebugLog.e("fallback to android decoder, exp = %s", exp);
                throw new RuntimeException(exp);
            }
        }
        return ret;
    }
}
