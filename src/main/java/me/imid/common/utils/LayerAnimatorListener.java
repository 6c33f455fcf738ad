/*
 * An animator listener that turns a hardware layer on for its view when the animation starts and
 * back off when it ends or is cancelled, using LayerUtils.
 */
package me.imid.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Keeps the animated view on a hardware layer while the animation runs.
 */
public class LayerAnimatorListener extends AnimatorListenerAdapter {
    private final View mView;

    public LayerAnimatorListener(View view) {
        mView = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        LayerUtils.setHardwareLayer(mView, true);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LayerUtils.setHardwareLayer(mView, false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        LayerUtils.setHardwareLayer(mView, false);
    }
}
