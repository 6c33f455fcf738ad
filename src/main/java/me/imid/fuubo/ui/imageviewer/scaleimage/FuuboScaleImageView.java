package me.imid.fuubo.ui.imageviewer.scaleimage;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.lang.reflect.Field;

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

    /**
     * The library keeps this value private and its setter final, so it is read back from the
     * field.
     */
    public float getDoubleTapZoomScale() {
        try {
            Field field = SubsamplingScaleImageView.class.getDeclaredField("doubleTapZoomScale");
            field.setAccessible(true);
            return field.getFloat(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shows the top of the image at the current scale, keeping the horizontal centre.
     */
    public void scrollToTop() {
        PointF center = getCenter();
        if (center != null) {
            setScaleAndCenter(getScale(), new PointF(center.x, getHeight() / 2f / getScale()));
        }
    }

    /**
     * True when the image's left edge is on screen (or nothing is shown yet), so the pager may
     * take a swipe to the previous page.
     */
    public boolean reachLeftEdge() {
        RectF remaining = new RectF();
        getPanRemaining(remaining);
        return remaining.left < 1;
    }

    public boolean reachRightEdge() {
        RectF remaining = new RectF();
        getPanRemaining(remaining);
        return remaining.right < 1;
    }
}
