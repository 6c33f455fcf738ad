/*
 * A horizontal strip holding a single TextView that slides in from the top or bottom edge (chosen
 * by the alignTop attribute), shows colored text, then slides back out after a delay. Pending
 * Runnables wait in mTaskQueue and run one at a time. startToasting posts the head of the queue
 * only while mToasting is false. A ToastTask shows the text and schedules the hide. The hide
 * animation's end callback clears mToasting and calls startToasting again, which chains the queued
 * toasts in FIFO order.
 */
package me.imid.common.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

import me.imid.common.R;
import me.imid.common.data.AppData;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.LayerAnimatorListener;

/**
 * 使用TextView作为唯一组件
 */
public class ColorToast extends LinearLayout {
    /**
     * Both the strip and the TextView use this height of 25, converted to pixels.
     */
    private static final int HEIGHT = CommonUtils.convertDimenToPix(25);
    private TextView mTextView;

    /**
     * True from the moment a task is posted until its hide animation ends; it blocks a second
     * toast from starting over the current one.
     */
    private boolean mToasting;

    /**
     * When true the text hides above the strip (negative translation); when false it hides below
     * it.
     */
    private boolean mAlignTop;

    private Queue<Runnable> mTaskQueue = new LinkedList<>();

    public ColorToast(Context context) {
        this(context, null);
    }

    public ColorToast(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT));

        mTextView = new TextView(getContext());
        mTextView.setSingleLine(true);
        LinearLayout.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, HEIGHT);
        mTextView.setTextColor(0xffffffff);
        mTextView.setLayoutParams(params);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(14f);
        mTextView.setPadding(CommonUtils.convertDimenToPix(10), 0, CommonUtils.convertDimenToPix(10), 0);

        addView(mTextView);


        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ColorToast);
        mAlignTop = array.getBoolean(R.styleable.ColorToast_alignTop, false);
        array.recycle();

        // The text's height is known only after layout. This one-shot pre-draw listener therefore
        // shifts the text fully out of view just before the first frame, so the strip starts
        // empty. For example, a height of 50 px becomes a translation of -50 when top-aligned and
        // +50 otherwise.
        mTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                mTextView.setTranslationY(mAlignTop ? -mTextView.getHeight() : mTextView.getHeight());

                // Returning true lets the frame draw with the new translation instead of
                // cancelling it.
                return true;
            }
        });
    }

    /**
     * Does nothing while a toast is showing or the queue is empty. Otherwise it takes the head
     * task and posts it, so it runs on this view's UI thread.
     */
    private void startToasting(){
        if (!mToasting){
            Runnable runnable = mTaskQueue.poll();
            if (runnable != null){
                mToasting = true;

                post(runnable);
            }
        }
    }

    private class ToastTask implements Runnable{
        private CharSequence mText;
        private ToastColor mColor;
        private long mDuration;

        @Override
        public void run() {
            // The hide delay is counted from the start of the show animation, so the slide-in time
            // is part of mDuration.
            animateShow(mText, mColor);
            animateHide(mDuration);
        }
    }

    private void animateShow(CharSequence text, ToastColor color){
        // BLACK and any other value fall to the default branch and use ToastBlack.
        switch (color){
            case RED:
                mTextView.setBackgroundColor(AppData.getColor(R.color.ToastRed));
                break;
            case GREEN:
                mTextView.setBackgroundColor(AppData.getColor(R.color.ToastGreen));
                break;
            case ORANGE:
                mTextView.setBackgroundColor(AppData.getColor(R.color.ToastOrange));
                break;
            default:
                mTextView.setBackgroundColor(AppData.getColor(R.color.ToastBlack));
                break;
        }

        mTextView.setText(text);

        // Each show resets the text to the hidden edge before animating to 0, so it always slides
        // in from the same side.
        mTextView.setTranslationY(mAlignTop ? -mTextView.getHeight() : mTextView.getHeight());
        mTextView.animate().translationY(0)
                .setListener(new LayerAnimatorListener(mTextView))
                .start();
    }

    /**
     * Waits duration milliseconds on this view's handler and then slides the text back to the
     * hidden edge. The end callback is the only place that clears mToasting and starts the next
     * queued task.
     */
    private void animateHide(long duration){
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mTextView.animate().translationY(mAlignTop? -mTextView.getHeight() : mTextView.getHeight())
                        .setListener(new LayerAnimatorListener(mTextView){
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Calls the base listener first so its own end handling runs
                                // before the next toast begins.
                                super.onAnimationEnd(animation);
                                mToasting = false;
                                ColorToast.this.startToasting();
                            }
                        }).start();
            }
        }, duration);
    }

    public enum ToastColor{
        BLACK, GREEN, RED, ORANGE
    }
}
