/*
 * Builds alpha fade animations that report to the given listener; a fade-in goes from invisible to
 * opaque, a fade-out the other way. Both overloads without a duration use DEFAULT_DURATION, 200
 * ms, and the fade-out has no duration overload.
 */
package me.imid.common.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationBox {
    private static final long DEFAULT_DURATION = 200;

    public static Animation getFadeInAnimation(Animation.AnimationListener listener) {
        return getFadeInAnimation(listener, DEFAULT_DURATION);
    }

    public static Animation getFadeInAnimation(Animation.AnimationListener listener, long duration) {
        return getAlphaAnimation(0f, 1f, listener, duration);
    }

    public static Animation getFadeOutAnimation(Animation.AnimationListener listener) {
        return getAlphaAnimation(1f, 0f, listener, DEFAULT_DURATION);
    }

    /**
     * Each call makes a new animation object, so one listener is bound per animation and nothing
     * is shared between callers.
     */
    private static Animation getAlphaAnimation(float from, float to, Animation.AnimationListener listener,
                                               long duration) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        return animation;
    }
}
