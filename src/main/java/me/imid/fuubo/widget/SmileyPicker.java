/*
 * A bottom panel with a grid of smileys. Tapping one inserts its spannable at the cursor of the
 * attached EditText, raises its use count and records it as changed; a long press shows its string
 * in a toast. Showing the panel clears that record. Hiding the panel or switching to the keyboard
 * notifies the listener and writes the changed smileys through SmileyDataHelper on a background
 * task. A deleter view sends DEL key events to the EditText once per tap and repeatedly while
 * held, so setEditText must be called first.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.KeyBoardUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.SmileyDataHelper;
import me.imid.fuubo.emoji.Smiley;
import me.imid.fuubo.emoji.SmileyManager;
import me.imid.fuubo.ui.view.weiboeditor.chattingpanel.ChattingBottomPanelLinearLayout;

public class SmileyPicker extends ChattingBottomPanelLinearLayout {

    private EditText mEditText;
    private EmojiAdapter mAdapter;
    /**
     * Smileys whose use count changed since the panel was last shown; filled on the UI thread and
     * copied before being persisted.
     */
    private HashSet<Smiley> mChangeSmileys = new HashSet<Smiley>();

    private OnStateChangeListener mOnStateChangeListener;

    public interface OnStateChangeListener {

        void onSmileyPanelShow();

        void onSmileyPanelHide();

    }

    /**
     * This constructor builds no grid; only the attribute constructor below inflates and wires it.
     */
    public SmileyPicker(Context context) {
        super(context);
    }

    public SmileyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a parent, so it takes the MATCH_PARENT params passed to addView.
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.grid_smiley, null);
        gridView.setBackgroundResource(R.color.classA);
        addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAdapter = new EmojiAdapter(context);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps do nothing until an EditText is attached. The spannable is given the
                // editor's text size.
                if (mEditText != null) {
                    int cursorPos = mEditText.getSelectionStart();
                    Smiley smiley = mAdapter.getItem(position);
                    if (smiley != null) {
                        smiley.increaseUsedCount();
                        mChangeSmileys.add(smiley);
                        mEditText.getText().insert(
                                cursorPos,
                                SmileyManager.getSmileySpannable(smiley.getSmileyString(),
                                        mEditText.getTextSize()));
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Smiley smiley = mAdapter.getItem(position);
                if (smiley != null) {
                    Toast.makeText(getContext(), smiley.getSmileyString(), Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so it is not also handled as a click.
                return true;
            }
        });
        setBackgroundColor(getResources().getColor(R.color.window_background_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // While not VISIBLE the panel is measured with a height of at most 0, so it takes no room
        // even while attached.
        if (getVisibility() != VISIBLE) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.AT_MOST));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public void setDeleter(View v) {
        if (v != null) {
            v.setOnTouchListener(new DeleterOnTouchListener(this));
        }
    }

    /**
     * Simulates one backspace by dispatching a DEL key-down to the EditText.
     */
    public void doDelete() {
        if (mEditText == null) {
            throw new IllegalStateException("EditText must be set.(use setEditText())");
        }
        mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * When the panel is not on screen it is shown. Otherwise the result of isPanelShown decides
     * whether to swap to the keyboard or show the smiley panel.
     */
    public void showOrToggle() {
        if (!isShown()) {
            showPanel();
        } else {
            if (isPanelShown()) {
                switchToKeyboard();
            } else {
                showPanel();
            }
        }
    }

    public void hideKeyboard() {
        if (!isPanelShown()) {
            hide();
        }
        KeyBoardUtils.hideSoftInput(mEditText);
    }

    @Override
    public boolean showPanel() {
        // Soft input is hidden both before and after the base class shows the panel. The changed
        // set is reset, so only smileys used during this showing are persisted later.
        KeyBoardUtils.hideSoftInput(mEditText);
        if (super.showPanel()) {
            mChangeSmileys.clear();
            KeyBoardUtils.hideSoftInput(mEditText);
            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onSmileyPanelShow();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean switchToKeyboard() {
        // The keyboard is requested before the base switch, and only a successful switch counts as
        // hiding the panel.
        KeyBoardUtils.showKeyBoard(mEditText);
        if (super.switchToKeyboard()) {
            onPanelHide();
            return true;
        }
        return false;
    }

    @Override
    public boolean hide() {
        if (super.hide()) {
            onPanelHide();
            return true;
        }
        return false;
    }

    private void onPanelHide() {
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onSmileyPanelHide();
        }
        // The copy gives the background task a fixed snapshot while the UI thread goes on clearing
        // or adding to the original.
        final HashSet<Smiley> changeSmileys = new HashSet<Smiley>(mChangeSmileys);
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
        CommonUtils.executeAsyncTask(updateAsyncTask);
    }


    private final class EmojiAdapter extends BaseAdapter {
        private ArrayList<Smiley> mSmileyList;
        private Context mContext;
        private LayoutInflater mInflater;

        public EmojiAdapter(Context context) {
            mSmileyList = SmileyManager.getSmileyList();
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        /**
         * A null smiley list gives an empty grid: the count is 0 and getItem returns null.
         */
        public int getCount() {
            return mSmileyList == null ? 0 : mSmileyList.size();
        }

        public Smiley getItem(int position) {
            return mSmileyList == null ? null : mSmileyList.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and only their image is rebound.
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

    private static class DeleterOnTouchListener implements View.OnTouchListener {

        /**
         * Held weakly so a pending repeat does not keep the picker alive.
         */
        private WeakReference<SmileyPicker> mSmileyPickerRef;
        /**
         * Latest event seen by onTouch; a repeating DeleteRunnable compares its down time so it
         * stops once a newer press has begun.
         */
        private MotionEvent mLastMotionEvent;

        public DeleterOnTouchListener(SmileyPicker smileyPicker) {
            mSmileyPickerRef = new WeakReference<SmileyPicker>(smileyPicker);
        }

        private void doDelete() {
            if (mSmileyPickerRef.get() != null) {
                mSmileyPickerRef.get().doDelete();
            }
        }

        private class DeleteRunnable implements Runnable {
            private WeakReference<View> mViewRef;
            private long mDownTime;

            public DeleteRunnable(View v, long donwTime) {
                mViewRef = new WeakReference<View>(v);
                mDownTime = donwTime;
            }

            @Override
            public void run() {
                // Deletes and reposts itself every 50 ms while the view stays pressed and its
                // press is still the latest; clearing the pressed state ends the chain. Example:
                // holding for one second deletes at 500, 550, and so on up to 1000 ms, eleven
                // times in all.
                if (mViewRef.get() != null) {
                    View v = mViewRef.get();
                    if (v.isPressed()) {
                        if (mLastMotionEvent.getDownTime() == mDownTime) {
                            doDelete();
                            v.postDelayed(this, 50);
                        }
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed so this view receives the whole gesture; the first repeat
            // comes 500 ms after the press.
            mLastMotionEvent = event;
            DeleteRunnable dr = null;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    dr = new DeleteRunnable(v, event.getDownTime());
                    v.postDelayed(dr, 500);
                    break;
                // Release deletes once and then falls through to CANCEL, which clears the pressed
                // state so any running repeat stops at its next check.
                case MotionEvent.ACTION_UP:
                    doDelete();
                case MotionEvent.ACTION_CANCEL:
                    v.removeCallbacks(dr);
                    v.setPressed(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }
}
