package me.imid.fuubo.ui.imageviewer.scaleimage.decoder;

import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;

/**
 * Empty subclass that the rapid region decoder extends to reuse Skia's BitmapRegionDecoder
 * decoding as its fallback.
 */
public class FuuboSkiaImageRegionDecoder extends SkiaImageRegionDecoder {
}
