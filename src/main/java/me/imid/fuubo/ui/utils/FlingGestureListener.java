package me.imid.fuubo.ui.utils;

import android.view.GestureDetector;

import me.imid.common.utils.CommonUtils;

public abstract class FlingGestureListener implements GestureDetector.OnGestureListener {
    private final int FLING_THRESHOLD = CommonUtils.convertDimenToPix(10);

    private final int VERTICAL_FLING_THRESHOLD = CommonUtils.convertDimenToPix(50);

    /**
     * Thresholds are pixels converted from dimension units. Upward velocity is negative, so the
     * down threshold is the same magnitude made positive.
     */
    private final int
            FLING_UP_VELOCITY_THRESHOLD = -CommonUtils.convertDimenToPix(500),
            FLING_DOWN_VELOCITY_THRESHOLD = -FLING_UP_VELOCITY_THRESHOLD;

    private final int
            FLING_RIGHT_VELOCITY_THRESHOLD = CommonUtils.convertDimenToPix(50),
            FLING_LEFT_VELOCITY_THRESHOLD = -FLING_RIGHT_VELOCITY_THRESHOLD;
}
