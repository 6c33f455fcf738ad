/*
 * Infers whether the soft keyboard is showing, and its height, from the window's visible display
 * frame on every layout pass. It forwards the results to the first ChattingBottomPanelLinearLayout
 * found among its descendants. onLayout measures the visible height. calculateKeyboardHeight
 * stores the gap between full and visible height as the keyboard height and resizes the panel.
 * calculateKeyboardShowing notifies the panel only on show and hide transitions.
 * mPreviousDisplayHeight and mLastKeyboardShowing carry state from one pass to the next.
 */
package me.imid.fuubo.ui.view.weiboeditor.chattingpanel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import me.imid.common.utils.CommonUtils;

public class ChattingKeyBoardLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private ChattingBottomPanelLinearLayout mPanelLayout;

    private boolean mHasInit = false;
    private int mPreviousDisplayHeight = 0;
    /**
     * Reused on every pass so no Rect is allocated per layout.
     */
    private final Rect mWindowVisibleDisplayFrame = new Rect();
    private boolean mLastKeyboardShowing = false;

    public ChattingKeyBoardLayout(Context context) {
        super(context);
        initOnConstruct();
    }

    public ChattingKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOnConstruct();
    }

    public ChattingKeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOnConstruct();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChattingKeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initOnConstruct();
    }

    private void initOnConstruct() {
    }

    @Override
    public void onGlobalLayout() {
        if (!mHasInit) {
        }
    }

    /**
     * Height available below the status bar, excluding the navigation bar. With a root height of
     * 1920, r.top 60 and a navigation bar of 0, the result is 1860.
     */
    private int getFrameHeight() {
        Rect r = mWindowVisibleDisplayFrame;
        getWindowVisibleDisplayFrame(r);
        return getRootView().getHeight() - r.top - CommonUtils.getNavigationBarHeight(
                getContext());
    }

    private void calculateKeyboardHeight(int displayHeight) {
        // The first pass only records the height, so no keyboard height is derived before a
        // baseline exists.
        if (mPreviousDisplayHeight == 0) {
            mPreviousDisplayHeight = displayHeight;
        } else {
            // With a frame height of 1860 and a visible height of 1060, the keyboard height is
            // 800. A zero or negative result means the keyboard is closed, so it is ignored.
            int keyboardHeight = getFrameHeight() - displayHeight;
            if (keyboardHeight > 0) {
                // 保存键盘高度
                boolean changed = KeyboardHeightUtil.saveKeyboardHeight(getContext(), keyboardHeight);
                if (changed) {
                    // Reached only when the stored height actually changed. The getPanelLayout
                    // call below also fills mPanelLayout, which the next condition then reads.
                    int validPanelHeight = KeyboardHeightUtil.getValidPanelHeight(getContext());
                    // PanelLayout's height maybe 0
                    if ((getPanelLayout(this) != null)
                            && (mPanelLayout.getHeight() != validPanelHeight)) {
                        // 高度有变化时通知布局刷新高度
                        mPanelLayout.refreshHeight(validPanelHeight);
                    }
                }
            }
        }
    }

    /**
     * 计算键盘显示状态
     */
    private void calculateKeyboardShowing(int displayHeight) {
        // 判断键盘显示状态
        boolean keyboardShowing = getFrameHeight() > displayHeight;
        // Only transitions are forwarded, so repeated layouts with the keyboard open do not notify
        // the panel again.
        if (mLastKeyboardShowing != keyboardShowing) {
            onKeyboardShown(keyboardShowing);
        }
        mLastKeyboardShowing = keyboardShowing;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out first; the keyboard checks then run on the final frame.
        super.onLayout(changed, left, top, right, bottom);
        if (!mHasInit) {
            mHasInit = true;
        }

        Rect r = mWindowVisibleDisplayFrame;
        getWindowVisibleDisplayFrame(r);
        int displayHeight = r.height();

        // 从高度变化来计算键盘高度
        calculateKeyboardHeight(displayHeight);

        // 判断键盘状态
        calculateKeyboardShowing(displayHeight);
        // Updated last, after calculateKeyboardHeight has compared against the previous value.
        mPreviousDisplayHeight = displayHeight;
    }

    private void onKeyboardShown(boolean shown) {
        if (getPanelLayout(this) != null) {
            mPanelLayout.onKeyboardStateChanged(shown);
        }
    }

    /**
     * Depth-first search in child order that caches the first match. After that it always returns
     * the cached view, so a panel added or replaced later is not found.
     */
    private ChattingBottomPanelLinearLayout getPanelLayout(View view) {
        if (mPanelLayout != null) {
            return mPanelLayout;
        }

        if (view instanceof ChattingBottomPanelLinearLayout) {
            mPanelLayout = (ChattingBottomPanelLinearLayout) view;
            return mPanelLayout;
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChattingBottomPanelLinearLayout v = getPanelLayout(
                        ((ViewGroup) view).getChildAt(i));
                if (v != null) {
                    mPanelLayout = v;
                    return mPanelLayout;
                }
            }
        }

        return null;
    }
}
