/*
 * A bottom panel that shares the soft keyboard's space. It is either hidden, visible at keyboard
 * height with its single child hidden so the keyboard covers it, or showing that child as a panel.
 * ChattingKeyBoardLayout reports keyboard changes through onKeyboardStateChanged and height
 * changes through refreshHeight, while callers switch modes with switchToKeyboard, showPanel and
 * hide. Visibility changes go through the overridden setVisibility, which resets the state when
 * the panel is not VISIBLE and posts a deferred relayout.
 */
package me.imid.fuubo.ui.view.weiboeditor.chattingpanel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class ChattingBottomPanelLinearLayout extends LinearLayout {
    private boolean mKbShown = false;
    /**
     * Height forced in onMeasure while the panel is not in state 0; it stays 0 until a keyboard
     * height is reported.
     */
    private int mKbHeight = 0;

    /**
     * 0：隐藏
     * 1：显示键盘
     * 2：显示面板
     */
    private int mInternalState = 0;

    /**
     * A single shared runnable, so repeated posts reuse one object.
     */
    private final LayoutRunnable mLayoutRunnable = new LayoutRunnable(this);

    public ChattingBottomPanelLinearLayout(Context context) {
        super(context);
    }

    public ChattingBottomPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChattingBottomPanelLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChattingBottomPanelLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 显示键盘时，固定高度
        if ((mInternalState == 0) || (getVisibility() == GONE)) {
            // 显示键盘前、过渡状态给0高度，防止挡住键盘并因为高度改变而闪烁
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        } else {
            // The child's own size is ignored here: with mKbHeight 800 the panel measures exactly
            // 800 px, whether the child is hidden or shown.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(mKbHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Called by the parent layout only when the keyboard's shown state flips.
     */
    void onKeyboardStateChanged(boolean kbShown) {
        mKbShown = kbShown;
        // If the keyboard closes while the panel is showing its child (state 2), nothing happens,
        // so the panel stays up.
        if (!mKbShown && (1 == mInternalState)) {
            // 键盘已隐藏且属于显示键盘状态时
            // 隐藏面板
            setVisibility(GONE);
        } else if (mKbShown) {
            // The height is refreshed before switching, so the next measure uses the current
            // keyboard height.
            mKbHeight = KeyboardHeightUtil.getKeyboardHeight(getContext());
            // 切换状态
            if (!switchToKeyboard()) {
                // 过渡状态下要求重新布局
                requestLayout();
            }
        }
    }

    /**
     * 更新高度
     *
     * @param newKbHeight 高度
     */
    void refreshHeight(int newKbHeight) {
        mKbHeight = newKbHeight;
        // Posted rather than laid out directly, because the caller runs inside the parent's
        // onLayout; the relayout happens after that pass.
        post(mLayoutRunnable);
    }

    /**
     * Returns true only if the panel was not already GONE; the setVisibility call also resets the
     * state to 0.
     */
    public boolean hide() {
        boolean changed = false;

        if (getVisibility() != GONE) {
            setVisibility(GONE);
            changed = true;
        }

        return changed;
    }

    /**
     * Reads the state back from real visibilities, because the panel or its child may have been
     * changed outside these methods. With a child count other than one, a visible panel keeps its
     * previous state.
     */
    private void resolveInternalState() {
        if (getVisibility() != VISIBLE) {
            mInternalState = 0;
        } else if (getChildCount() == 1) {
            mInternalState = (getChildAt(0).getVisibility() == VISIBLE) ? 2 : 1;
        }
    }

    /**
     * Returns true when the mode changed. From hidden, the panel becomes visible with its child
     * GONE, keeping keyboard-height space behind the keyboard. From state 2, only the child is
     * hidden.
     */
    public boolean switchToKeyboard() {
        boolean changed = false;

        // 确定状态
        resolveInternalState();

        // 已显示的状态下重复调用时不改变布局
        if (1 != mInternalState) {
            // 为隐藏状态时
            if (mInternalState == 0) {
                setVisibility(VISIBLE);
            }

            if (getChildCount() == 1) {
                getChildAt(0).setVisibility(GONE);
            }

            changed = true;
            mInternalState = 1;
        }

        return changed;
    }

    /**
     * Returns true when the mode changed. Shows both the panel and its single child, and leaves
     * state 2 set for onMeasure.
     */
    public boolean showPanel() {
        boolean changed = false;

        // 确定状态
        resolveInternalState();

        // 已显示的状态下重复调用时不改变布局
        if (!isPanelShown()) {
            setVisibility(VISIBLE);

            if (getChildCount() == 1) {
                getChildAt(0).setVisibility(VISIBLE);
            }

            changed = true;
            mInternalState = 2;
        }

        return changed;
    }

    public boolean isPanelShown() {
        return (2 == mInternalState);
    }

    @Override
    public void setVisibility(int visibility) {
        // Setting an unchanged value does nothing, so no extra relayout is posted.
        if (getVisibility() != visibility) {
            // Both INVISIBLE and GONE reset the state to 0, which makes onMeasure give the panel
            // zero height.
            if (visibility != VISIBLE) {
                mInternalState = 0;
            }
            super.setVisibility(visibility);
            post(mLayoutRunnable);
        }
    }

    private static final class LayoutRunnable implements Runnable {
        /**
         * Weak, so a pending post does not keep a detached panel alive.
         */
        private final WeakReference<View> mViewRef;

        public LayoutRunnable(View view) {
            this.mViewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // isAttachedToWindow exists only from KITKAT on. Below that, the layout is requested
            // without the attachment check.
            if ((mViewRef.get() != null) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                    || mViewRef.get().isAttachedToWindow())) {
                mViewRef.get().requestLayout();
            }
        }
    }
}
