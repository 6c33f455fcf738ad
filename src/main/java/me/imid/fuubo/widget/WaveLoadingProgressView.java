/*
 * Lets callers use progress on any 0..max scale while the base wave view works in 0-100 percent.
 * The setters convert to a percent before passing it down, and the getter converts back. Each set
 * also writes the stored percent with a " %" suffix as the centre title. Call setMax before
 * setting progress, because the stored percent is not recomputed when max changes.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Since WaveLoadingView is using 0-100 as percentage control, here is a facade
 */

public class WaveLoadingProgressView extends me.itangqi.waveloadingview.WaveLoadingView {
    private int mMaxProgress = 100;

    public WaveLoadingProgressView(Context context) {
        super(context);

        initOnConstruct();
    }

    public WaveLoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initOnConstruct();
    }

    public WaveLoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initOnConstruct();
    }

    private void initOnConstruct() {
        // Calls the base setter directly, so the wave starts at 0 and no title is written.
        super.setProgressValue(0);
    }

    /**
     * Truncates to an int. With max 300, progress 50 gives 16.67 and is stored as 16.
     */
    private int progressValueForSuperMethod(int thisProgressValue) {
        return (int) ((float) thisProgressValue / (float) mMaxProgress * 100f);
    }

    /**
     * The round trip loses precision. With max 300, a stored 16 reads back as 48, not 50.
     */
    private int progressValueFromSuperMethod(int superProgressValue) {
        return (int) (((float) superProgressValue / 100f) * mMaxProgress);
    }

    @Override
    public final void setProgressValue(int progress) {
        int valueForSuperMethod = progressValueForSuperMethod(progress);
        super.setProgressValue(valueForSuperMethod);
        // The title is read back from the base view after the set, so it shows the percent as the
        // base view stored it.
        super.setCenterTitle(super.getProgressValue() + " %");
    }

    @Override
    public final int getProgressValue() {
        return progressValueFromSuperMethod(super.getProgressValue());
    }

    public final void setProgress(int progress) {
        setProgressValue(progress);
    }

    public final int getProgress() {
        return getProgressValue();
    }

    public final void setMax(int maxValue) {
        mMaxProgress = maxValue;
    }

    public final int getMax() {
        return mMaxProgress;
    }
}
