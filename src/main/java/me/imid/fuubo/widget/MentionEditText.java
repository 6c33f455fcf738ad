/*
 * A text field that watches typing for an @-mention and searches for matching users. After each
 * edit, it takes the text between the nearest @ at or before the cursor and the cursor itself. If
 * that term contains no space or newline, it schedules a search half a second later, and only the
 * newest scheduled search runs. Results replace the list that the inner adapter reads, and the
 * adapter is then told to refresh.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.AtUserRequestData;
import me.imid.fuubo.vendor.weibo.Search;

public class MentionEditText extends EditText {

    private PopupWindow mPopupWindow;
    private SearchResultAdapter mResultAdapter;
    /**
     * Shared between the search callback, which replaces the list, and the adapter, which reads
     * it. It starts empty, so the adapter reports zero rows.
     */
    private ArrayList<AtUserRequestData> mAtUserResultSet = new ArrayList<AtUserRequestData>();
    private boolean mTrackingInput;
    /**
     * Holds the term from the latest qualifying edit. A search reads this field when it runs, not
     * when it was scheduled.
     */
    private String mSearchTerm;
    private OnKeyboardPreShowListener mOnKeyboardPreShowListener;

    public MentionEditText(Context context) {
        super(context);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {

            // The time of the latest scheduled search; each delayed task compares its own copy
            // against this value.
            private long mTextChangeTime;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a single typed @ that replaces nothing counts, so pasting text that
                // contains an @ does not set the flag.
                if (before == 0 && count == 1 && s.charAt(start) == '@') {
                    mTrackingInput = true;
                    Layout layout = getLayout();
                    int pos = getSelectionStart();
                    int line = layout.getLineForOffset(pos);
                    int bottomLine = layout.getLineBottom(line);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = getText().toString();
                int segEnd = getSelectionStart();
                // lastIndexOf searches backwards from the cursor. For example, with text "hi @bob"
                // and the cursor at 7, segStart is 3 and the term is "bob". With the cursor at 4,
                // segEnd is not greater than 4, so nothing is scheduled.
                int segStart = text.lastIndexOf("@", getSelectionStart());
                if (segStart != -1 && segEnd > segStart + 1) {
                    String searchTerm = text.substring(segStart + 1, segEnd);
                    // A space or newline ends the mention, so no search is scheduled and
                    // mSearchTerm keeps its previous value.
                    if (searchTerm.contains(" ") || searchTerm.contains("\n")) {
                        return;
                    }
                    mSearchTerm = searchTerm;
                } else {
                    return;
                }
                // Debounce: only the latest change within 500ms triggers a search
                mTextChangeTime = System.currentTimeMillis();
                postDelayed(new SearchRunnable(mTextChangeTime) {
                    @Override
                    public void run() {
                        // A later edit overwrites mTextChangeTime, so older tasks see a mismatch
                        // and skip the search. For example, edits at 0 ms and 300 ms schedule
                        // tasks for 500 ms and 800 ms, and only the second one searches.
                        if (mTextChangeTime == mTimeSpan) {
                            super.run();
                        }
                    }
                }, 500);
            }
        });
        mPopupWindow = new PopupWindow(getContext());
        mResultAdapter = new SearchResultAdapter(getContext());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
    }

    public void setOnKeyboardPreShowListener(OnKeyboardPreShowListener listener) {
        mOnKeyboardPreShowListener = listener;
    }

    /**
     * The tap that ends here makes the EditText bring up the soft keyboard, so the listener hears
     * of it just before.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mOnKeyboardPreShowListener != null) {
            // The listener runs before the base handling, and the event is still passed on, so the
            // listener cannot stop the keyboard from appearing.
            mOnKeyboardPreShowListener.onKeyboardPreShow(this);
        }
        return super.onTouchEvent(event);
    }

    public interface OnKeyboardPreShowListener {
        void onKeyboardPreShow(EditText editText);
    }

    /**
     * mTimeSpan records which edit scheduled this task; the anonymous subclass in init checks it
     * before calling run.
     */
    private class SearchRunnable implements Runnable {

        protected long mTimeSpan;

        public SearchRunnable(long timeSpan) {
            mTimeSpan = timeSpan;
        }

        @Override
        public void run() {
            try {
                // Sends the current user's token and mSearchTerm as read at this moment, and the
                // handler parses the response into a result list.
                Search.at_users(CurrentUser.getToken(), mSearchTerm, 0, new FuuboBaseAsyncHandler<ArrayList<AtUserRequestData>>() {

                    @Override
                    protected void onUnCaughtThrowable(Throwable t) {
                        Log.e("MentionEditText", "User search failed", t);
                    }

                    @Override
                    public void onPostExecute(ArrayList<AtUserRequestData> result) throws Exception {
                        // The old results are replaced rather than merged, and the adapter reads
                        // the new list on its next refresh.
                        mAtUserResultSet = result;
                        mResultAdapter.notifyDataSetChanged();
                        if (mAtUserResultSet.isEmpty()) {
                        } else {
                        }
                    }

                    @Override
                    public ArrayList<AtUserRequestData> parseData(String response) {
                        Type collectionType = new TypeToken<ArrayList<AtUserRequestData>>() {
                        }.getType();
                        // The type token keeps the generic element type at run time, so Gson
                        // builds a list of AtUserRequestData rather than untyped maps.
                        ArrayList<AtUserRequestData> result = new Gson().fromJson(response, collectionType);
                        return result;
                    }
                });
            } catch (IOException e) {
                Log.e("MentionEditText", "User search request failed", e);
            }
        }
    }

    private final class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public SearchResultAdapter(Context ctx) {
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mAtUserResultSet.size();
        }

        @Override
        public AtUserRequestData getItem(int position) {
            return mAtUserResultSet.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is given; each
            // row shows just the nickname.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_atuser_result, null);
            }
            AtUserRequestData result = getItem(position);

            TextView nameText = (TextView) convertView.findViewById(R.id.name);
            nameText.setText(result.nickname);

            return convertView;
        }
    }
}
