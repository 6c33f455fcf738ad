/*
 * Adds nothing to the library's Skia decoder; the rapid decoders fall back to it.
 */
package me.imid.fuubo.ui.imageviewer.scaleimage.decoder;

import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;

public class FuuboSkiaImageDecoder extends SkiaImageDecoder {
}
