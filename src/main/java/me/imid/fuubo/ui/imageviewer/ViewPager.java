package me.imid.fuubo.ui.imageviewer;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * The support ViewPager, with the start of a drag movable by subclasses: a drag the pager picks
 * up later is then measured from there, not from where the finger went down. The support pager
 * keeps that point in a private field, reached here by reflection.
 */
public class ViewPager extends android.support.v4.view.ViewPager {
    private static final Field INITIAL_MOTION_X = initialMotionXField();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void setInitialMotionX(float x) {
        try {
            INITIAL_MOTION_X.setFloat(this, x);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field initialMotionXField() {
        try {
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mInitialMotionX");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
