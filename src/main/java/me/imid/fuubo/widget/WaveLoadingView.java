/*
 * Draws a rectangle partly filled by a sine-shaped wave, with a rounded border in the same colour,
 * and the fill level follows progress/max. setProgress turns the ratio into mTargetHeight, which
 * is measured down from the top. onMeasure derives the drawing size and the base line. onDraw
 * rebuilds the wave path from these values and the phase fai each time it runs. RefreshRunnable
 * advances fai and reposts itself to animate the wave, and it holds the view only weakly.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import me.imid.common.utils.ComputingUtils;
import me.imid.fuubo.R;

/**
 * A waving progress view
 */
@Deprecated
public class WaveLoadingView extends View {
    //属性
    private int mProgress;          // 进度
    /**
     * When this is 0, setProgress treats progress as zero.
     */
    private int mMax;               // 总进度
    private int mWaveColor = 0xff0099cc;    // 波形颜色
    private float mAngularVelocity = 2f;    // 角速度
    private int mAmplitude = 10;            // 振幅
    private float mBaseBlank;       //基准填充高度,水面为最高10%,最低90%
    /**
     * The y of the wave's centre line in pixels from the top. A larger value means less fill.
     */
    private float mTargetHeight;    //目标填充高度,计算时动画效果

    //边框宽度
    private int mBorderWidth = 12;

    //圆角半径
    private int mBorderRadius = 8;
    /**
     * Set to 4 by the field initializer, which runs before any constructor reads attributes, so a
     * styled border radius does not change it.
     */
    private float mHalfBorderRadius = mBorderRadius / 2f;

    //控件高度
    private int mDrawHeight;

    //控件宽度
    private int mDrawWidth;

    //控件框
    private RectF mRectF = new RectF();

    //波纹画笔
    private Paint mWavePaint;
    //边框画笔
    private Paint mBorderPaint;

    //水波纹路
    private Path mPath;

    /**
     * Wave phase in degrees. RefreshRunnable keeps it in 0..359, and setPath adds it to each
     * column's angle.
     */
    private int fai = 0;

    //刷新频率
    private int mRefreshMillis = 4;

    public int getMax() {
        return mMax;
    }

    public void setMax(int max) {
        this.mMax = max;
        // Applies the current progress again so that the fill matches the new max.
        setProgress(mProgress);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        // For example, progress 30 of max 120 gives 0.25.
        float per = mMax == 0 ? 0f : (float) progress / (float) mMax;
        //比例最大为1
        if (per > 1) {
            per = 1;
        }
        // updateProgress also clamps, so a negative ratio becomes 0.
        updateProgress(per);
    }

    private void init() {
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(mWaveColor);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mWaveColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        mPath = new Path();
    }

    /**
     * Reads colour, refresh delay, border width and radius, amplitude and angular velocity,
     * keeping each field's default when an attribute is absent. init() runs after recycle so the
     * paints get the final colour and stroke width.
     */
    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView);
        mWaveColor = a.getColor(15, mWaveColor);
        mRefreshMillis = a.getInt(16, mRefreshMillis); // unit: millisecond
        mBorderWidth = a.getDimensionPixelSize(17, mBorderWidth);
        mBorderRadius = a.getDimensionPixelSize(18, mBorderRadius);
        mAmplitude = a.getDimensionPixelSize(19, mAmplitude);
        mAngularVelocity = a.getDimensionPixelSize(20, 2);
        a.recycle();
        init();
    }

    public WaveLoadingView(Context context) {
        super(context);
        init();
    }

    /**
     * Unlike the two-argument constructor, this one leaves amplitude and angular velocity at their
     * field defaults.
     */
    public WaveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.WaveLoadingView);
        mWaveColor = a.getColor(15, mWaveColor);
        mRefreshMillis = a.getInt(16, mRefreshMillis); // unit: millisecond
        mBorderWidth = a.getDimensionPixelSize(17, mBorderWidth);
        mBorderRadius = a.getDimensionPixelSize(18, mBorderRadius);
        a.recycle();
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt every frame from the current phase and target height. The wave is
        // filled first and the border is stroked on top of it.
        super.onDraw(canvas);
        //计算波纹路径
        setPath();
        //画波纹
        canvas.drawPath(mPath, mWavePaint);
        //画边框
        canvas.drawRoundRect(mRectF, mBorderRadius, mBorderRadius, mBorderPaint);

    }

    /**
     * Traces one point per pixel column: y = amplitude × sin((i × angularVelocity + fai)°) +
     * mTargetHeight, clamped between mHalfBorderRadius and mDrawHeight. For example, with
     * amplitude 10, velocity 2, fai 0 and target 90, column 45 sits at sin 90°, so y = 100. The
     * path then runs to the bottom corners and closes, so filling it paints the water below the
     * wave.
     */
    private void setPath() {
        mPath.reset();
        for (int i = 0; i < mDrawWidth; i++) {
            int x = i;

            int y = (int) ComputingUtils.clamp(mAmplitude * Math.sin
                            ((i * mAngularVelocity + fai) * Math.PI / 180) +
                            +mTargetHeight,
                    mHalfBorderRadius, mDrawHeight);
            if (i == 0) {
                mPath.moveTo(x, y);
            }
            // The point is both the control and the end point, and the segment ends with a
            // one-pixel horizontal step to x + 1 at height y.
            mPath.quadTo(x, y, x + 1, y);
        }
        mPath.lineTo(mDrawWidth, mDrawHeight);
        mPath.lineTo(0, mDrawHeight);
        mPath.close();
    }

    public void updateProgress(float per) {
        //防止越过边界
        per = ComputingUtils.clamp(per, 0f, 1f);
        // Full progress puts the target at 0, the top. For example, a drawing height of 200 gives
        // a base of 180, and per 0.25 gives 180 × 0.75 = 135.
        mTargetHeight = mBaseBlank * (1 - per);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so that getMeasuredWidth and getMeasuredHeight hold this pass's values
        // before the drawing size is derived.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initLayoutParams();
    }

    private void initLayoutParams() {
        // Compared against the old height before that height changes. Since mBaseBlank is computed
        // by the same expression, exact float equality holds for an empty target. Any other target
        // keeps its pixel value. Before the first measure both values are 0, so a target set
        // earlier becomes the empty level.
        boolean inited = (mTargetHeight == (float) (mDrawHeight * 0.9));
        //我这里所有物理量处理基于视图的宽高
        mDrawHeight = (int) (getMeasuredHeight() - mHalfBorderRadius);
        // Half the border radius is taken off both sizes, and the border rectangle runs from that
        // inset to these values.
        mDrawWidth = (int) (getMeasuredWidth() - mHalfBorderRadius);
        //基准线(0.1级别)
        mBaseBlank = (float) (mDrawHeight * 0.9);
        //目标高度仍在旧基准线时随新基准线更新
        if (inited) {
            mTargetHeight = mBaseBlank;
        }
        mRectF.set(mHalfBorderRadius, mHalfBorderRadius, mDrawWidth, mDrawHeight);


    }

    /**
     * Each run advances the phase by one degree, wrapping from 359 to 0. It then invalidates the
     * view and reposts itself after its own mRefreshMillis, not the view's. If the view has been
     * collected, it stops without reposting.
     */
    static class RefreshRunnable implements Runnable {
        WeakReference<WaveLoadingView> mViewWeakReference;
        int mRefreshMillis;

        @Override
        public void run() {
            if (mViewWeakReference != null && mViewWeakReference.get() != null) {
                WaveLoadingView view = mViewWeakReference.get();
                if (++view.fai == 360) {
                    view.fai = 0;
                }
                if (mViewWeakReference == null
                        || mViewWeakReference.get() == null) {
                    return;
                }
                mViewWeakReference.get().invalidate();
                mViewWeakReference.get().postDelayed(this, mRefreshMillis);
            }
        }
    }


}
