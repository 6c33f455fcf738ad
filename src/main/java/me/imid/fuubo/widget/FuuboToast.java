/*
 * Queues coloured text bars and shows them one at a time over the top of an activity's content.
 * Every makeText overload ends in the private constructor, which builds a white, centred TextView.
 * show() appends the toast to a static queue and starts the queue only when nothing is on screen.
 * Displaying a toast adds its view to the parent and posts a hide runnable for its duration; that
 * runnable removes the view and pulls the next toast from the queue. The queue and the showing
 * slot are static, so all toasts in the process share one line.
 */
package me.imid.fuubo.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;

/**
 * A coloured bar laid over the top of a screen's content for a while. Toasts are shown one after
 * another, in the order show() was called.
 */
public class FuuboToast {

    public enum ToastType {
        SUCCESS, FAIL, NO_MESSAGE
    }

    /**
     * Bound to the main looper, so hide runnables run on the same thread that added the views.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Queue<FuuboToast> sPending = new LinkedList<>();
    /**
     * The toast now on screen, or null; show() starts the queue only when this is null, and hide()
     * sets it back to null.
     */
    private static FuuboToast sShowing;

    private final Activity mActivity;
    private final ViewGroup mParent;
    private final TextView mTextView;
    private final long mDuration;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
            showNext();
        }
    };

    private FuuboToast(Activity activity, ViewGroup parent, CharSequence text, ToastType type,
                       long duration) {
        mActivity = activity;
        // Without a given parent the bar covers the top of the activity's content frame.
        mParent = parent != null ? parent : (ViewGroup) activity.findViewById(android.R.id.content);
        mDuration = duration;

        int color;
        switch (type) {
            case SUCCESS:
                color = R.color.ToastGreen;
                break;
            case FAIL:
                color = R.color.ToastRed;
                break;
            default:
                color = R.color.ToastOrange;
        }
        mTextView = new TextView(activity);
        mTextView.setText(text);
        mTextView.setTextColor(0xffffffff);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setBackgroundColor(activity.getResources().getColor(color));
        int padding = CommonUtils.convertDimenToPix(8);
        mTextView.setPadding(padding, padding, padding, padding);
    }

    public static FuuboToast makeText(Activity activity, CharSequence text, ToastType type,
                                      long duration) {
        return makeText(activity, null, text, type, duration);
    }

    public static FuuboToast makeText(Activity activity, int resId, ToastType type, long duration) {
        return makeText(activity, null, activity.getString(resId), type, duration);
    }

    public static FuuboToast makeText(Activity activity, ViewGroup parent, int resId,
                                      ToastType type, long duration) {
        return makeText(activity, parent, activity.getString(resId), type, duration);
    }

    public static FuuboToast makeText(Activity activity, ViewGroup parent, CharSequence text,
                                      ToastType type, long duration) {
        return new FuuboToast(activity, parent, text, type, duration);
    }

    /**
     * Must be called on the main thread.
     */
    public void show() {
        sPending.add(this);
        if (sShowing == null) {
            showNext();
        }
    }

    /**
     * Drops every pending toast and takes away the one showing.
     */
    public static void cancelAll() {
        sPending.clear();
        if (sShowing != null) {
            sShowing.hide();
        }
    }

    private static void showNext() {
        FuuboToast toast;
        // Toasts whose screen has gone meanwhile are skipped.
        do {
            // poll returns null on an empty queue, which ends the loop; a toast whose activity is
            // finishing or whose parent lookup found nothing is dropped here too.
            toast = sPending.poll();
        } while (toast != null && (toast.mActivity.isFinishing() || toast.mParent == null));
        if (toast != null) {
            sShowing = toast;
            toast.mParent.addView(toast.mTextView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // After mDuration milliseconds the hide runnable removes this bar and shows the next
            // one.
            sHandler.postDelayed(toast.mHideRunnable, toast.mDuration);
        }
    }

    private void hide() {
        // Removing the posted callback means a toast taken away early by cancelAll does not run
        // its runnable again later.
        sHandler.removeCallbacks(mHideRunnable);
        mParent.removeView(mTextView);
        sShowing = null;
    }
}
