/*
 * A circular panel view that draws one of two bitmaps inside a square scaled about a centre point,
 * with an optional ring drawn on top. Another view forwards its touch events through handleTouch.
 * A down event shows the ring and posts a PressRunnable after the tap timeout. Moving above the
 * touched view switches to the base bitmap. Release or cancel reports SELECT_NEW if the panel is
 * open with that bitmap showing, then animates the scale back to 0. open() animates the scale to
 * 1. The static accessors give the helper listeners and the runnable the pressed flag, listener
 * and touched view.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.animation.ObjectAnimator;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

import unnamed.CloseAnimatorListener;
import unnamed.OnActionListener;
import unnamed.OpenAnimatorListener;
import unnamed.PressRunnable;
import unnamed.PrefsHelper;
import unnamed.VibrateHelper;

public class SmartPanelV2 extends View {

	private int radius;
	private int centerX;
	private int centerOffset;
	private Rect bounds = new Rect();

	/**
	 * Drawn size factor, moved between 0 and 1 by the animators through setScale; at 0 the bounds
	 * are empty.
	 */
	private float scale = 0f;

	private Bitmap baseBitmap;
	private Bitmap pressedBitmap;
	private Bitmap ringBitmap;

	/**
	 * Either pressedBitmap or baseBitmap; on release, baseBitmap here means the finger ended above
	 * the touched view.
	 */
	private Bitmap currentBitmap;
	private View touchedView;
	private boolean drawRing;

	private OnActionListener actionListener;

	private boolean pressed;

	private boolean opened;

	public static boolean isHeld(SmartPanelV2 panel) {
		return panel.pressed;
	}
	
	public static OnActionListener getActionListener(SmartPanelV2 panel) {
		return panel.actionListener;
	}

	public static View getTouchedView(SmartPanelV2 panel) {
		return panel.touchedView;
	}

	private PressRunnable pressRunnable;

	public enum Action {
		OPEN, CLOSE, OPENED, CLOSED, SELECT_NEW
	}

	public SmartPanelV2(Context context) {
		this(context, null);
	}

	public SmartPanelV2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造
	 */
	public SmartPanelV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		baseBitmap = BitmapFactory.decodeResource(res, 2130837884);
		ringBitmap = BitmapFactory.decodeResource(res, R.drawable.smart_ring);
		pressedBitmap = BitmapFactory.decodeResource(res, R.drawable.smart_pressed);
		// Radius and horizontal centre both come from the pressed bitmap's width; a 120 px bitmap
		// gives radius 60 and centerX 60.
		currentBitmap = pressedBitmap;
		radius = pressedBitmap.getWidth() / 2;
		centerX = pressedBitmap.getWidth() / 2;
	}

	private static void vibrate() {
		// The preference defaults to true, so vibration is on unless turned off.
		boolean isVibrating = PrefsHelper.getBoolean(AppData.getString(R.string.key_smart_panel_vibrate), true);
		if (isVibrating) {
			VibrateHelper.vibrate(20L);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		// Invalidates and vibrates only on a real change, so repeated MOVE events on the same side
		// vibrate once.
		if (currentBitmap != bitmap) {
			currentBitmap = bitmap;
			invalidate();
			vibrate();
		}
	}

	public final void open() {
		// The opened flag stops a second open from restarting the animation; one target value
		// makes the animator start from getScale().
		if (!opened) {
			vibrate();
			opened = true;
			PrefsHelper.setAnimating(this, true);
			ObjectAnimator animator = ObjectAnimator.ofFloat(this, "scale", 1f);
			animator.setDuration(200L);
			animator.addListener(new OpenAnimatorListener(this));
			animator.start();
		}
	}

	public final void handleTouch(View v, MotionEvent event) {
		touchedView = v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setCenterOffset(v.getHeight() / 2);
			// Assigned directly rather than through setBitmap, so a down event neither vibrates
			// nor invalidates here.
			currentBitmap = pressedBitmap;
			pressed = true;
			setDrawRing(true);
			pressRunnable = new PressRunnable(this);
			postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// y is relative to the touched view, so a negative value means the finger is above its
			// top edge.
			int y = (int) event.getY();
			if (y >= 0) {
				setBitmap(pressedBitmap);
			} else {
				// moved above the view: cancel the pending press and show the selection bitmap
				removeCallbacks(pressRunnable);
				setBitmap(baseBitmap);
			}
			break;
		default:
			pressed = false;
			// Checked before opened is cleared, since the selection only counts while the panel is
			// open.
			if (opened && actionListener != null && currentBitmap == baseBitmap) {
				actionListener.onAction(Action.SELECT_NEW);
			}
			if (opened) {
				opened = false;
				PrefsHelper.setAnimating(this, true);
				ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(this, "scale", 0f);
				closeAnimator.setDuration(200L);
				closeAnimator.addListener(new CloseAnimatorListener(this));
				closeAnimator.start();
			}
			setDrawRing(false);
			// Releasing before the tap timeout removes the PressRunnable before it runs.
			removeCallbacks(pressRunnable);
			break;
		}
	}

	public float getScale() {
		return scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int targetHeight = baseBitmap.getHeight();
		// Example: radius 60, scale 0.5, base height 200, centerOffset 40 gives dX 30, bounds
		// 30..90 across and 130..190 down, centred at y = 200 − 40.
		final int dX = (int) (radius * scale);
		bounds.left = centerX - dX;
		bounds.right = centerX + dX;
		bounds.top = targetHeight - dX - centerOffset;
		bounds.bottom = bounds.top + 2 * dX;
		canvas.drawBitmap(currentBitmap, null, bounds, null);
		if (drawRing) {
			// The ring is drawn at full size on the same centre, whatever the scale.
			canvas.drawBitmap(ringBitmap, centerX - ringBitmap.getWidth() / 2, targetHeight - ringBitmap.getHeight() / 2 - centerOffset, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Always sized to the base bitmap, overriding what the parent measure specs allow.
		setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());
	}

	public void setCenterOffset(int offset) {
		centerOffset = offset;
	}

	public void setDrawRing(boolean value) {
		// Invalidates only when the value actually changes.
		if (drawRing != value) {
			this.drawRing = value;
			invalidate();
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Called on every animation frame through the "scale" property name.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

}
