/*
 * A RelativeLayout that lets a horizontal drag slide two button bitmaps drawn over its children.
 * The left bitmap rests one width off the left edge, and the right one is drawn mBtnDistance to
 * its right. A drag must start away from both side edges. While it moves, setLeftPosition clamps
 * the offset and fades the bitmaps. On release or cancel the offset animates back to rest and the
 * listener gets the release position. Every event is still passed on to the normal dispatch.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;

import unnamed.BitmapLoader;
import unnamed.OnReleaseListener;
import unnamed.PrefsHelper;
import unnamed.ResetAnimatorListener;
import unnamed.SlideState;
import unnamed.StateListener;

public class WeiboLayout extends RelativeLayout {

	private static final int ANIMATION_DURATION = 300;
	/**
	 * Tolerance in pixels that counts a release as reaching either end.
	 */
	private static final int RELEASE_OFFSET = 10;
	
	/**
	 * Width in pixels of each side margin where a drag start is ignored.
	 */
	private final int TOUCH_THRESHOLD = PrefsHelper.dp2px(30.0F);

	private Paint mPaint;

	private boolean mEnableGesture;

	private Bitmap mLeftButtonBitmap;
	private int mLeftBtnWidth;
	private int mLeftBtnHeight;
	/**
	 * X of the left bitmap; the right bitmap shares it shifted by mBtnDistance.
	 */
	private int mLeftPosition;

	private Bitmap mRightButtonBitmap;
	private int mRightBtnWidth;
	private int mRightBtnHeight;

	private int mBtnDistance;

	private int mDownX;
	private int mLastX;

	private boolean mIsActionValid;
	
	public StateListener mStateListener;
	
	private OnReleaseListener mOnReleaseListener;

	public enum ReleasePosition {
		INVALID, LEFT, RIGHT
	}
	
	public void setOnReleaseListener(OnReleaseListener l) {
		mOnReleaseListener = l;
	}

	public WeiboLayout(Context context) {
		this(context, null);
	}

	public WeiboLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化画笔
		mPaint = new Paint();

		// 设置默认可以滑动
		mEnableGesture = true;

		// 加载两个按钮的Bitmap
		mLeftButtonBitmap = BitmapLoader.loadBitmap(getContext(), 2130837954);
		mLeftBtnWidth = mLeftButtonBitmap.getWidth();
		mLeftBtnHeight = mLeftButtonBitmap.getHeight();

		// 这个保存的是当前图片显示的位置
		mLeftPosition = getLeftInitOffset();

		mRightButtonBitmap = BitmapLoader.loadBitmap(getContext(), 2130837955);
		mRightBtnWidth = mRightButtonBitmap.getWidth();
		mRightBtnHeight = mRightButtonBitmap.getHeight();
	}

	private int getLeftInitOffset() {
		// With an 80 px bitmap, rest is −80 and getMinPos is −160.
		return -mLeftBtnWidth;
	}

	private int getMinPos() {
		return getLeftInitOffset() - mLeftBtnWidth;
	}

	// 当释放事件发生的时候，判断当前滑动的位置
	private ReleasePosition getReleasePosition() {
		ReleasePosition position = ReleasePosition.INVALID;
		// With an 80 px bitmap, LEFT covers −10..0 and RIGHT covers −160..−150; anything between
		// is INVALID.
		if (mLeftPosition <= 0 && mLeftPosition >= -RELEASE_OFFSET) {
			position = ReleasePosition.LEFT;
		} else if (mLeftPosition >= getMinPos() && mLeftPosition <= getMinPos() + RELEASE_OFFSET) {
			position = ReleasePosition.RIGHT;
		}
		return position;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		canvas.drawBitmap(mLeftButtonBitmap, mLeftPosition, getHeight() / 2 - mLeftBtnHeight / 2, mPaint);
		canvas.drawBitmap(mRightButtonBitmap, mLeftPosition + mBtnDistance, getHeight() / 2 - mRightBtnHeight / 2,
				mPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mEnableGesture) {
			return super.dispatchTouchEvent(ev);
		}

		final int action = ev.getAction();
		final int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mDownX = x;
			final int mWidth = getWidth();
			// Both bounds are strict; with width 1080 and a 90 px threshold, only 90 < x < 990
			// starts a drag.
			if (mDownX < mWidth - TOUCH_THRESHOLD && mDownX > TOUCH_THRESHOLD) {
				mIsActionValid = true;
			} else {
				mIsActionValid = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsActionValid) {
				// The offset follows the finger's distance from mDownX, measured from the rest
				// position.
				final SlideState scroll = setLeftPosition(x - mDownX + getLeftInitOffset());
				if (scroll == SlideState.Head || scroll == SlideState.End) {
					// When clamped, mDownX shifts by this move's delta, so reversing direction
					// moves the bitmaps at once instead of first unwinding the overshoot.
					mDownX += x - mLastX;
				}
				final int s = Math.abs(x - mDownX);
				// Beyond 20 px from the (possibly shifted) down point, the parent stops
				// intercepting and onSlide fires on every such move.
				if (s > 20) {
					requestDisallowInterceptTouchEvent(true);

					if (mStateListener != null) {
						mStateListener.onSlide();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			startAnimation();
			if (mOnReleaseListener != null) {
				mOnReleaseListener.onRelease(getReleasePosition());
			}
			break;
		default:
			break;
		}
		// Updated for every event, so the next MOVE sees the delta since the last one.
		mLastX = x;
		return super.dispatchTouchEvent(ev);
	}

	public int getLeftPosition() {
		return mLeftPosition;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// If both bitmaps are 80 px wide, at getMinPos (−160) the right bitmap sits at screen
		// width − 80, flush with the right edge.
		mBtnDistance = getContext().getResources().getDisplayMetrics().widthPixels + mRightBtnWidth;
	}

	public void setEnableGesture(boolean enable) {
		mEnableGesture = enable;
	}

	public SlideState setLeftPosition(int left) {
		SlideState scroll = SlideState.Middle;
		// Returns End when clamped at 0 and Head when clamped at the minimum.
		if (left > 0) {
			left = 0;
			scroll = SlideState.End;
		} else if (left <= getMinPos()) {
			left = getMinPos();
			scroll = SlideState.Head;
		}
		mLeftPosition = left;
		// Alpha is 0 at rest (−width) and 255 at either end; at width 80 and left −40 it is 127.
		mPaint.setAlpha((int) (Math.abs(mLeftBtnWidth + left) / (float) mLeftBtnWidth * 255));
		invalidate();
		return scroll;
	}

	public void setStateListener(StateListener stateListener) {
		mStateListener = stateListener;
	}

	public void startAnimation() {
		// The "LeftPosition" property drives getLeftPosition and setLeftPosition, returning the
		// bitmaps to rest, where they are fully transparent.
		final ObjectAnimator animator = ObjectAnimator.ofInt(this, "LeftPosition", -mLeftBtnWidth);
		animator.setDuration(ANIMATION_DURATION);
		animator.start();
		animator.addListener(new ResetAnimatorListener(this));
	}

}
