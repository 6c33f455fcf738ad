package me.imid.fuubo.mdcompat;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;

/**
 * SeekBar whose track and thumb can be given one colour.
 */
public class SeekBar extends android.widget.SeekBar {

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBarColor(int color) {
        getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // getThumb exists from API 16 on; older thumbs keep their own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }
}
