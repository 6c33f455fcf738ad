package me.imid.fuubo.ui.imageviewer.scaleimage;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import me.imid.fuubo.ui.imageviewer.scaleimage.decoder.FuuboRapidImageDecoder;
import me.imid.fuubo.ui.imageviewer.scaleimage.decoder.FuuboRapidImageRegionDecoder;

public class FuuboScaleImageView extends SubsamplingScaleImageView {
    public FuuboScaleImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initOnStruct();
    }

    public FuuboScaleImageView(Context context) {
        super(context);
        initOnStruct();
    }

    /**
     * Both constructors call this, so full-image and tiled decoding use the rapid decoders, which
     * fall back to the Skia ones.
     */
    private void initOnStruct() {
        super.setBitmapDecoderClass(FuuboRapidImageDecoder.class);
        super.setRegionDecoderClass(FuuboRapidImageRegionDecoder.class);
    }
}
