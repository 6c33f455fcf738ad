/*
 * Decodes a whole image with the rapid decoder in RGB_565. If that throws or yields null, it falls
 * back to the inherited Skia decoder.
 */
package me.imid.fuubo.ui.imageviewer.scaleimage.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import me.imid.common.utils.DebugLog;

import rapid.decoder.BitmapDecoder;

public class FuuboRapidImageDecoder extends FuuboSkiaImageDecoder {
     @Override
     public Bitmap decode(Context context, Uri uri) throws Exception {
        Bitmap ret = null;
        try {
            ret = BitmapDecoder.from(context, uri)
                .useBuiltInDecoder(true)
                .config(Bitmap.Config.RGB_565)
                .decode();
        } catch (Exception exp) {
            DebugLog.e("rapid decode, exp = %s", exp);
        }

        // Failures of either decoder are only logged, so the caller can get null back instead of
        // an exception.
        if (ret == null) {
            try {
                ret = super.decode(context, uri); // fallback
            }catch (Exception exp) {
                DebugLog.e("fallback to android decoder, exp = %s", exp);
            }
        }
        return ret;
    }
}
