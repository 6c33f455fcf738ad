/*
 * Corner control drawn against the bottom-right of the view. It is a small collapsed image that,
 * when pressed, animates its scale up and shows three buttons fanned around the corner, each
 * highlighted by swapping the bitmap that is drawn. Touches are classified by distance and angle
 * from the bottom-right corner. Moving the finger changes the selection, with an optional
 * vibration, and lifting it animates the panel back to the collapsed scale. ObjectAnimator drives
 * the scale through setScale, the animation listeners are built with the panel, and static
 * accessors expose its expanded, locked, pressed and bitmap state.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

import unnamed.BitmapLoader;
import unnamed.PrefsHelper;
import unnamed.SmartPanelCollapseListener;
import unnamed.SmartPanelEventListener;
import unnamed.SmartPanelExpandListener;
import unnamed.VibrateHelper;

public class SmartPanel extends View {

    /**
     * Zoom applied to the current bitmap when it is drawn expanded. It is changed only through
     * setScale, which the animators reach by the property name "scale".
     */
    private float scale;
    /**
     * Height of the normal bitmap divided by the height of the control bitmap: the scale at which
     * the expanded drawing is as tall as the collapsed image. press starts from it and release
     * returns to it.
     */
    private float collapsedScale;
    private Matrix matrix = new Matrix();
    private final Paint paint = new Paint();

    /**
     * Decides currentBitmap. It is null until the first setSelectedPosition and again after
     * clearSelection.
     */
    private Position selectedPosition;
    private Position downPosition;

    private boolean expanded = false;
    /**
     * Expanded state sampled at ACTION_DOWN, so a tap on the control collapses only a panel that
     * was already open before this touch began.
     */
    private boolean wasExpanded;
    private boolean locked = false;
    private boolean pressed;
    /**
     * Set whenever setSelectedPosition sees a new position. It is cleared just after the down-time
     * selection, so it marks a move to another position during the gesture.
     */
    private boolean selectionChanged;

    private Bitmap normalBitmap;
    private Bitmap controlBitmap;
    private Bitmap button1Bitmap;
    private Bitmap button2Bitmap;
    private Bitmap button3Bitmap;
    private Bitmap currentBitmap;
    private SmartPanelEventListener eventListener;
    private SmartPanelEventListener stateListener;

    public enum Action {
        SELECT, CLICK;
    }

    public enum Position {
        BTN_CONTROL, BTN1, BTN2, BTN3;
    }

    public SmartPanel(Context context) {
        this(context, null);
    }

    /**
     * Styleable indices 0 to 4 give the normal, control and three button bitmaps in that order;
     * normal and control must load, because their heights are read at once. Example: a 60 px
     * normal bitmap and a 150 px control bitmap give a collapsedScale of 0.4.
     */
    public SmartPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartPanel);
        normalBitmap = BitmapLoader.loadBitmap(context, a.getResourceId(0, 0));
        controlBitmap = BitmapLoader.loadBitmap(context, a.getResourceId(1, 0));
        button1Bitmap = BitmapLoader.loadBitmap(getContext(), a.getResourceId(2, 0));
        button2Bitmap = BitmapLoader.loadBitmap(getContext(), a.getResourceId(3, 0));
        button3Bitmap = BitmapLoader.loadBitmap(getContext(), a.getResourceId(4, 0));
        a.recycle();
        currentBitmap = controlBitmap;
        collapsedScale = (float) normalBitmap.getHeight() / controlBitmap.getHeight();
    }

    @SuppressWarnings("unused")
    public float getScale() {
        return scale;
    }

    /**
     * Within the normal bitmap's width of the bottom-right corner is the control. Beyond that, the
     * angle above the bottom edge picks the button: up to 30° is BTN1, up to 60° is BTN2, and
     * anything more is BTN3. Example: on a 200×200 view with r=80, a touch at (100,190) is 100 px
     * away at about 5.7°, so it is BTN1.
     */
    private Position getPositionAt(int x, int y) {
        Position position = Position.BTN_CONTROL;
        int r = normalBitmap.getWidth();
        int d = distanceTo(x, y);
        int y1 = getHeight() - y;
        int x1 = getWidth() - x;
        double h = Math.atan2(y1, x1);
        double hd = h / Math.PI * 180;
        if (d <= r) {
            position = Position.BTN_CONTROL;
        } else if (hd <= 30) {
            position = Position.BTN1;
        } else if (hd <= 60) {
            position = Position.BTN2;
        } else {
            position = Position.BTN3;
        }
        return position;
    }

    private void drawExpanded(Canvas canvas) {
        // The translation uses the control bitmap's size, not the current bitmap's, so every
        // button bitmap is anchored as if it had the control's dimensions.
        float dx = this.getWidth() - controlBitmap.getWidth() * scale;
        float dy = this.getHeight() - controlBitmap.getHeight() * scale;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(currentBitmap, matrix, paint);
    }

    public static void setCurrentBitmap(SmartPanel smartPanel, Bitmap bitmap) {
        smartPanel.currentBitmap = bitmap;
    }

    /**
     * Clearing to null makes the next setSelectedPosition count as a change.
     */
    public static void clearSelection(SmartPanel smartPanel, Position position) {
        smartPanel.selectedPosition = null;
    }

    public static void setLocked(SmartPanel smartPanel, boolean locked) {
        smartPanel.locked = locked;
    }

    public static boolean isExpanded(SmartPanel smartPanel) {
        return smartPanel.expanded;
    }

    /**
     * Euclidean distance to the bottom-right corner, truncated to an int.
     */
    private int distanceTo(int x, int y) {
        return (int) Math.sqrt(Math.pow(getWidth() - x, 2) + Math.pow(getHeight() - y, 2));
    }

    public static void setExpanded(SmartPanel smartPanel, boolean expanded) {
        smartPanel.expanded = expanded;
    }

    public static boolean isPressed(SmartPanel smartPanel) {
        return smartPanel.pressed;
    }

    public static Bitmap getControlBitmap(SmartPanel smartPanel) {
        return smartPanel.controlBitmap;
    }

    /**
     * Unless the panel is locked, this overshoots the scale from collapsedScale to 1.1 over 100 ms
     * and then settles to 1 over another 100 ms. The 1.1 peak matches the 1.1 factor in onMeasure,
     * so the overshoot fits inside the view. pressed is set even when the panel is locked.
     */
    public final void press() {
        pressed = true;
        if (!locked) {
            PrefsHelper.prepareForAnimation(this, true);
            ObjectAnimator collapse = ObjectAnimator.ofFloat(this, "scale", collapsedScale, 1.1f);
            collapse.setDuration(100);

            // With a single value, the animator reads its start from getScale, which is the 1.1
            // the first animator ends at.
            ObjectAnimator expand = ObjectAnimator.ofFloat(this, "scale", 1f);
            expand.setDuration(100);

            AnimatorSet set = new AnimatorSet();
            set.play(expand).after(collapse);
            set.addListener(new SmartPanelExpandListener(this));
            set.start();
        }
    }

    public final void release() {
        pressed = false;
        // Only an expanded, unlocked panel animates back. The listener is given the panel when the
        // collapse finishes.
        if (expanded && !locked) {
            PrefsHelper.prepareForAnimation(this, true);
            ObjectAnimator collapse = ObjectAnimator.ofFloat(this, "scale", collapsedScale);
            collapse.setDuration(100);
            collapse.addListener(new SmartPanelCollapseListener(this));
            collapse.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A locked panel draws the scaled current bitmap even when it is not expanded.
        if (locked || expanded) {
            drawExpanded(canvas);
        } else {
            canvas.drawBitmap(normalBitmap, getWidth() - normalBitmap.getWidth(),
                    getHeight() - normalBitmap.getHeight(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size is always 1.1 times the control bitmap, whatever the parent asks for, leaving
        // room for the press overshoot.
        setMeasuredDimension((int)(controlBitmap.getWidth() * 1.1f),
                (int) (controlBitmap.getHeight() * 1.1f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                wasExpanded = expanded;
                downPosition = getPositionAt(x, y);
                boolean dispatchPress = false;
                // When expanded, any touch within the control bitmap's width of the corner is
                // taken. When collapsed, only the control region is taken, and that starts the
                // press animation. A down that is not taken returns false, so the view gets no
                // more events from this gesture.
                if (expanded) {
                    dispatchPress = distanceTo(x, y) < controlBitmap.getWidth();
                } else {
                    dispatchPress = downPosition.equals(Position.BTN_CONTROL);
                    if (dispatchPress) press();
                }
                if (dispatchPress) {
                    SmartPanelEventListener l = stateListener;
                    setSelectedPosition(downPosition);
                    // Clearing the flag after the first selection means only a later change in
                    // this gesture counts as a selection.
                    selectionChanged = false;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that ends where it began counts as a click. Tapping the control
                // collapses the panel only if it was open at down time, and tapping a button
                // always collapses it.
                if (downPosition.equals(selectedPosition) && !selectionChanged) {
                    Action action = Action.CLICK;
                    Position p = selectedPosition;
                    SmartPanelEventListener l = stateListener;
                    switch (selectedPosition) {
                        case BTN_CONTROL:
                            if (wasExpanded) release();
                            break;
                        case BTN1:
                        case BTN2:
                        case BTN3:
                            release();
                            break;
                    }
                }
                // A move to another position releases the panel whichever position it ends on.
                if (selectionChanged) {
                    Action action = Action.SELECT;
                    Position position = selectedPosition;
                    switch (selectedPosition) {
                        case BTN_CONTROL:
                            release();
                            break;
                        case BTN1:
                        case BTN2:
                        case BTN3:
                            release();
                            break;
                    }
                }
                if (selectedPosition == null) {
                    result = true;
                    break;
                }
                Position position = selectedPosition;
                SmartPanelEventListener l = eventListener;
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move selects again, but vibration and redraw happen only when the position
                // actually changes.
                setSelectedPosition(getPositionAt(x, y));
                result = true;
                break;
            default:
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    public void setOnSmartPanelEventListener(SmartPanelEventListener listener) {
        eventListener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
        // invalidate makes the next onDraw use the new scale, so each animation frame is redrawn.
        invalidate();
    }

    public void setSelectedPosition(Position selectedPosition) {
        // The argument must not be null, since equals is called on it. A 15 ms vibration happens
        // only when a stored boolean preference, default true, allows it.
        if (!selectedPosition.equals(this.selectedPosition)) {
            if (PrefsHelper.getBoolean(AppData.getString(2131427405), true)) {
                VibrateHelper.vibrate(15L);
            }
            selectionChanged = true;
            this.selectedPosition = selectedPosition;
            switch (this.selectedPosition) {
                case BTN_CONTROL:
                    currentBitmap = controlBitmap;
                    break;
                case BTN1:
                    currentBitmap = button1Bitmap;
                    break;
                case BTN2:
                    currentBitmap = button2Bitmap;
                    break;
                case BTN3:
                    currentBitmap = button3Bitmap;
                    break;
                default:
                    currentBitmap = controlBitmap;
                    break;
            }
            invalidate();
        }
    }

    public void setSmartPanelStateListener(SmartPanelEventListener l) {
        stateListener = l;
    }

}
