/*
 * Shows a grid of smileys that inserts the tapped smiley's spannable at the cursor of a bound
 * EditText and pops up the smiley's string on long press. It also wires a delete control that
 * removes one character per tap and repeats while held. show() sizes the picker to the measured or
 * remembered soft-keyboard height, hides the keyboard and fades in. hide() fades out and, on a
 * background task, stores the usage counts of the smileys picked since the last show(). The static
 * helpers derive heights from the activity's visible window frame and a saved preference.
 */
package me.imid.fuubo.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;

import me.imid.common.utils.AnimationBox;
import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.SmileyDataHelper;
import me.imid.fuubo.emoji.Smiley;
import me.imid.fuubo.emoji.SmileyManager;

public class SmileyPicker extends LinearLayout {
    /**
     * Height applied by the last show(), in pixels; zero until show() has run.
     */
    private int mPickerHeight;
    private LayoutInflater mInflater;
    private EditText mEditText;
    /**
     * Smileys picked during the current showing; a set, so a smiley tapped many times is stored
     * once when hide() flushes it.
     */
    private HashSet<Smiley> mChangeSmileys = new HashSet<Smiley>();
    private OnStateChangeListener mOnStateChangeListener; 

    /**
     * Holds the last nonzero keyboard height measured, used when the keyboard is closed at
     * measuring time.
     */
    private static final String PREF_KEY_KEBOARD_HEIGHT = "pref_key_keboard_height";

    private EmojiAdapter mAdapter;

    public SmileyPicker(Context context) {
        super(context);
    }

    public SmileyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mInflater = LayoutInflater.from(context);
        GridView gridView = (GridView) mInflater.inflate(R.layout.grid_smiley, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(gridView, layoutParams);

        // The smiley list is read once here, so the grid reflects the list as it was at
        // construction.
        mAdapter = new EmojiAdapter(context);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until setEditText() has bound a target.
                if (mEditText != null) {
                    // Inserting at the selection start puts the smiley before any selected text
                    // without replacing it.
                    int cursorPos = mEditText.getSelectionStart();
                    Smiley smiley = mAdapter.getItem(position);
                    // The count rises only in memory here; hide() writes it to storage.
                    smiley.increaseUsedCount();
                    mChangeSmileys.add(smiley);
                    mEditText.getText().insert(cursorPos,
                            SmileyManager.getSmileySpannable(smiley.getSmileyString(), mEditText.getTextSize()));
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Smiley smiley = mAdapter.getItem(position);
                Toast.makeText(getContext(), smiley.getSmileyString(), Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void setDeleter(View view) {
        if (view != null) {
            view.setOnTouchListener(new DeleterOnTouchListener());
        }
    }

    public void doDelete() {
        if (mEditText == null) {
            throw new IllegalStateException("EditText must be set.(use setEditText())");
        }

        // Only the ACTION_DOWN of a DEL key is sent, so the EditText handles it like a backspace
        // pressed on a keyboard.
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public boolean isPickVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public int getPickerHeight() {
        return mPickerHeight;
    }

    public void show(Activity activity) {
        // isShown() is true only when this view and its ancestors are visible, so calling again
        // while open does not clear the picked set mid-session.
        if (!isShown()) {

            mChangeSmileys.clear();
            // Measured before hiding the soft input, while the visible frame still excludes the
            // keyboard, so its real height can be read.
            mPickerHeight = getKeyboardHeight(activity);
            KeyBoardUtils.hideSoftInput(mEditText);
            // Changes the existing layout params in place, so the picker must already have them
            // from its parent.
            getLayoutParams().height = mPickerHeight;
            setVisibility(View.VISIBLE);
            startAnimation(AnimationBox.getFadeInAnimation(null, 100));
            
            if(mOnStateChangeListener != null) {
                mOnStateChangeListener.onShow();
            }
        }
    }

    public void hide() {
        if (isShown()) {

            startAnimation(AnimationBox.getFadeOutAnimation(null, 100));
            setVisibility(View.GONE);
            
            if(mOnStateChangeListener != null) {
                mOnStateChangeListener.onHide();
            }
            
            // A snapshot is handed to the task so a later show() clearing the set cannot affect
            // the pending writes.
            final ArrayList<Smiley> changeSmileys = new ArrayList<Smiley>(mChangeSmileys);
            AsyncTask<Void, Void, Void> updateAsyncTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    SmileyDataHelper smileyDataHelper = new SmileyDataHelper();
                    for (Smiley smiley : changeSmileys) {
                        smileyDataHelper.update(smiley);
                    }
                    return null;
                }
            };

            CommonUtils.executeAsyncTask(updateAsyncTask, new Void[0]);
        }
    }

    /**
     * With a 1920 px screen, a 75 px status bar and a 640 px keyboard height this returns 1205.
     */
    public static int getAboveLayoutHeight(Activity activity) {
        int screenHeight = getScreenHeight(activity);
        int statusBarHeight = getStatusBarHeight(activity);
        int softHeight = getKeyboardHeight(activity);
        return screenHeight - statusBarHeight - softHeight;
    }

    public static int getScreenHeight(Activity activity) {

        int screenHeight = 0;

        Window window = activity.getWindow();
        screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();

        return screenHeight;
    }

    public static int getKeyboardHeight(Activity activity) {
        // Fallback of one third of the display height, e.g. 640 for 1920 px, used in other
        // rotations or when nothing was measured or saved.
        int height = activity.getResources().getDisplayMetrics().heightPixels / 3;

        // 只在默认方向时计算键盘高度
        if (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0) {
            int defaultSoft = PreferenceUtils.getPrefInt(
                    PREF_KEY_KEBOARD_HEIGHT, 0);
            // 如果计算值和保存的值都为0，就使用屏高的1/3
            Rect r = new Rect();

            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);
            // 获取状态栏高度
            int statusBarHeight = r.top;
            // The part of the screen below the status bar that the visible frame does not cover,
            // e.g. 1920 - 75 - 1205 = 640; it is 0 when the keyboard is closed.
            int softHeight = getScreenHeight(activity) - statusBarHeight
                    - r.height();

            if (softHeight != 0) {
                height = softHeight;
                // 保存输入法高度
                PreferenceUtils.setPrefInt(PREF_KEY_KEBOARD_HEIGHT, softHeight);
            } else if (softHeight == 0 && defaultSoft != 0) {
                height = defaultSoft;
            }
        }
        return height;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect r = new Rect();

        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // 获取状态栏高度
        int statusBarHeight = r.top;
        return statusBarHeight;
    }

    /**
     * A tap deletes once on release; holding starts a DeleteRunnable after 700 ms that deletes
     * every 50 ms while the press lasts.
     */
    private class DeleterOnTouchListener implements OnTouchListener {

        private MotionEvent mLastMotionEvent;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Kept so a pending runnable can check that no newer gesture has started since its own
            // press.
            mLastMotionEvent = event;
            DeleteRunnable deleteRunnable = null;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    v.setBackgroundResource(R.drawable.btn_delete_smiley_pressed);
                    deleteRunnable = new DeleteRunnable(v, event.getDownTime());
                    v.postDelayed(deleteRunnable, 700);
                    break;
                case MotionEvent.ACTION_UP:
                    // Release also deletes once, including after a repeat run.
                    doDelete();
                    //$FALL-THROUGH$
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundResource(R.drawable.btn_delete_smiley_normal);
                    v.removeCallbacks(deleteRunnable);
                    v.setPressed(false);
                    break;
            }

            return true;
        }

        private class DeleteRunnable implements Runnable {

            private View mView;

            private long mDownTime;

            public DeleteRunnable(View view, long donwTime) {
                mView = view;
                mDownTime = donwTime;
            }

            @Override
            public void run() {
                // Repeats only while the view stays pressed and the latest event belongs to the
                // same gesture, matched by down time; otherwise it stops rescheduling itself.
                if (mView.isPressed() && mLastMotionEvent.getDownTime() == mDownTime) {
                    doDelete();
                    mView.postDelayed(this, 50);
                }
            }

        }
    }

    private final class EmojiAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mInflater;

        private ArrayList<Smiley> mSmileyList;

        public EmojiAdapter(Context context) {
            mSmileyList = SmileyManager.getSmileyList();
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid.
            return mSmileyList == null ? 0 : mSmileyList.size();
        }

        @Override
        public Smiley getItem(int position) {
            return mSmileyList == null ? null : mSmileyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items share id 0; nothing in this view reads it.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound rather than inflated again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.griditem_smiley, null);
            }
            bindView(position, convertView);
            return convertView;
        }

        private void bindView(int position, View convertView) {
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image_smiley);
            imageView.setImageBitmap(getItem(position).getBitmap());
        }
    }
    
    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.mOnStateChangeListener = listener;
    }
    
    public interface OnStateChangeListener {
        public void onShow();
        public void onHide();
    }
}
