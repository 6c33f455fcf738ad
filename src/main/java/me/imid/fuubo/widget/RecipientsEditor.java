/*
 * A recipient input that turns each name typed before a separator into a chip: the chip text
 * carries an Annotation with key "name" and a WidgetDrawableSpan that draws an inflated view in
 * its place. A TextWatcher converts text when a separator is typed and deletes the whole chip when
 * the separator after it is erased, and tapping a chip deletes it too. The inner tokenizer finds
 * chip boundaries from WidgetDrawableSpan positions. Its getAccounts rebuilds the Friend list by
 * reading the annotations back out of the text, so the text is the only store of recipients.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.text.Annotation;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.imid.common.views.WidgetDrawableSpan;
import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.Friend;

public class RecipientsEditor extends MultiAutoCompleteTextView {

    private Context mContext;

    /**
     * Shared by autocompletion, the watcher, tap deletion and the account parser, so all of them
     * agree on where a chip begins and ends.
     */
    private final RecipientsEditorTokenizer mTokenizer;

    /**
     * Set when the finger moves off the pressed offset or a long press fires; an ACTION_UP seen
     * while it is set does not delete a chip.
     */
    private boolean mCancelUpAction;

    /**
     * Text offset under the last focused ACTION_DOWN, or -1 when there was no layout; read on
     * ACTION_UP and by getContextMenuInfo.
     */
    private int mLongPressedPosition = -1;

    /**
     * Mirrors the last value passed through setMaxLines, so the touch handler calls it only when
     * the limit is not already 6.
     */
    private int mMaxLines = 4;

    /**
     * Characters that separate recipients from each other.
     */
    private static final char[] RECIPIENT_SEPARATORS = {' ', '\n', '\r', '\t', ',', '\uff0c', ';', '\uff1b'};

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        mTokenizer = new RecipientsEditorTokenizer(context, this);
        setTokenizer(mTokenizer);

        mContext = context;

        // Turns typed or pasted text into recipient tokens and removes deleted ones.
        addTextChangedListener(new TextWatcher() {
            // Runs after beforeTextChanged has reset the position, and records it only when
            // exactly one separator character was inserted.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                if (before == 0 && after == 1) { // inserted case
                    if (isRecipientSeparator(s.charAt(start))) {
                        mLastSeparatorPos = start;
                    }
                }
            }

            // Annotations touched by the change; they are removed after the change.
            private Annotation[] mAffectedAnnotation;

            // Position of the separator that was inserted, or the one before a deleted separator.
            private int mLastSeparatorPos = -1;

            // When true, a separator has been deleted.
            private boolean mSeparatorDeleted;

            // Runs first for every edit. It snapshots the annotations in the replaced range and
            // clears the separator position, then notes whether exactly one separator is being
            // deleted and keeps the offset just before it.
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mAffectedAnnotation = ((Spanned) s).getSpans(start, start + count,
                        Annotation.class);
                mLastSeparatorPos = -1;
                mSeparatorDeleted = (count == 1 && after == 0
                        && isRecipientSeparator(s.charAt(start)));
                if (mSeparatorDeleted) {
                    mLastSeparatorPos = start - 1;
                }
            }

            // The replace and delete calls below modify s, which runs this watcher again; its
            // beforeTextChanged resets the separator state before that nested pass.
            public void afterTextChanged(Editable s) {
                int start = Integer.MAX_VALUE;
                int end = Integer.MIN_VALUE;

                // Annotations overlapping the edited range are dropped, so a chip whose text was
                // partly changed no longer counts as a recipient in getAccounts or
                // getSelectionText.
                if (mAffectedAnnotation != null) {
                    for (Annotation span : mAffectedAnnotation) {
                        start = Math.min(s.getSpanStart(span), start);
                        end = Math.max(s.getSpanEnd(span), end);
                        s.removeSpan(span);
                    }
                    mAffectedAnnotation = null;
                }

                if (mSeparatorDeleted) {
                    // Deleted the separator. We'll delete pointed recipient.
                    if (mLastSeparatorPos >= 0 && !isRecipientSeparator(s.charAt(mLastSeparatorPos))) {
                        // Example: with chips ab and cd in "ab cd ", erasing the final space at 5
                        // sets the position to 4. 'd' is not a separator, and the tokenizer gives
                        // 3 and 5, so chip cd is deleted and "ab " remains.
                        deleteRecipient(s, mLastSeparatorPos);
                    }
                } else if (mLastSeparatorPos != -1) {
                    // A separator was inserted: turn the text before it into a recipient token.
                    int pasteEnd = mLastSeparatorPos;
                    // Two separators in a row leave nothing to convert, so the new separator stays
                    // as plain text.
                    if (pasteEnd > 0 && isRecipientSeparator(s.charAt(pasteEnd - 1))) {
                        return;
                    }
                    // Example: typing "bob" and then a space into empty text records position 3.
                    // With no chips findTokenStart gives 0, so "bob" becomes a chip over 0 to 3
                    // and the typed space stays after it.
                    int pasteStart = mTokenizer.findTokenStart(s, pasteEnd - 1);
                    SpannableStringBuilder paste = (SpannableStringBuilder) s.subSequence(pasteStart, pasteEnd);
                    Friend f = new Friend(paste.toString());
                    CharSequence token = friendToToken(f);
                    s.replace(pasteStart, pasteEnd, token);
                }
            }
        });
    }

    // Selection changes are deliberately ignored.
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
    }

    private boolean isRecipientSeparator(char c) {
        for (char sep : RECIPIENT_SEPARATORS) {
            if (c == sep) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the text of the token at the cursor, or null if it is already a recipient.
     */
    public String getSelectionText() {
        final int selStart = getSelectionStart();
        final int selStartPre = mTokenizer.findTokenStart(getText(), selStart);
        final int selEnd = mTokenizer.findTokenEnd(getText(), selStart);
        // getFieldAt returns an empty string when the range has no "name" annotation, which marks
        // uncommitted text; that text is returned as typed.
        String token = getFieldAt("name", getText(), selStartPre, selEnd,
                getContext());
        if (TextUtils.isEmpty(token)) {
            token = TextUtils.substring(getText(), selStartPre, selEnd);
        } else {
            token = null;
        }
        return token;
    }

    /**
     * Called with the chosen suggestion; stepping back one character keeps the position inside the
     * fragment being typed rather than just past it.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Use the character before the cursor as the position to be replaced.
        replaceText(text, getSelectionStart() - 1);
    }

    /**
     * Replaces from the start of the current token up to one character past the first
     * non-separator at or after currentCursor. Example: with chips ab and cd in "ab cd xy" and the
     * cursor at 8, currentCursor is 7, start is 6 and end is 7, so "xy" at 6 to 8 becomes the
     * suggestion plus a space.
     */
    private void replaceText(CharSequence text, int currentCursor) {
        // The user selected an item from the dropdown list.
        clearComposingText();

        int start = mTokenizer.findTokenStart(getText(), currentCursor);
        int end = mTokenizer.findExtendedEnd(getText(), currentCursor);

        Editable editable = getText();
        CharSequence token = mTokenizer.terminateToken(text);
        editable.replace(start, end + 1, token);
    }

    /**
     * The superclass threshold must be met and the cursor must be at the very end of the text, so
     * editing in the middle never opens the dropdown.
     */
    @Override
    public boolean enoughToFilter() {
        if (super.enoughToFilter()) {
            int end = getSelectionEnd();
            return (end == getText().length()) ? true : false;
        }
        return false;
    }

    /**
     * Re-parses the whole text on each call; only annotated chips are counted, not plain words.
     */
    public int getRecipientCount() {
        return mTokenizer.getAccounts().size();
    }

    public List<Friend> getAccounts() {
        return mTokenizer.getAccounts();
    }

    /**
     * Rebuilds the entire text from the parsed chips plus the new friend, so typed text that is
     * not yet a chip is replaced by populate's setText. A friend the list already contains is not
     * added again, but the text is still rebuilt.
     */
    public void appendAccount(Friend friend) {
        List<Friend> list = mTokenizer.getAccounts();
        if (!list.contains(friend)) {
            list.add(friend);
        }
        populate(list, true);
    }


    /**
     * Returns the screen name of a friend, annotated and drawn as a chip.
     */
    public CharSequence friendToToken(Friend friend) {
        String atName = friend.getScreenName();
        SpannableString chip = new SpannableString(atName);
        int len = chip.length();
        // An empty screen name yields a bare empty string, so no zero-length spans are attached.
        if (len == 0) {
            return chip;
        }
        // getAccounts, getSelectionText and getContextMenuInfo read this "name" annotation back to
        // recognise a chip.
        chip.setSpan(new Annotation("name", atName), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The view is inflated without a parent and handed to WidgetDrawableSpan; the tokenizer
        // finds chip boundaries by looking for spans of that class.
        TextView view =
                (TextView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.atfriend_view,
                                null, false);

        // Set the text and draw the view in place of the name.
        view.setText(chip.toString());
        chip.setSpan(new WidgetDrawableSpan(mContext, view), 0, len,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chip;
    }

    /**
     * Joins one chip per friend with single spaces, adds a trailing space when append is true and
     * at least one chip was written, then replaces the whole text and puts the cursor at the end.
     * Example: friends a and b with append true give chips a and b, with a space after each.
     */
    private void populate(List<Friend> list, boolean append) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (Friend friend : list) {
            if (ssb.length() != 0) {
                ssb.append(' ');
            }

            CharSequence chip = friendToToken(friend);
            ssb.append(chip);
        }
        if (append && ssb.length() > 0) {
            ssb.append(' ');
        }
        setText(ssb);
        Spannable sp = getText();
        Selection.setSelection(sp, sp.length());
    }


    /**
     * Returns the text offset at the given view coordinates, or -1 if there is no layout.
     */
    private int pointToPosition(int x, int y) {
        // The Layout sits inside the padding and knows nothing of scrolling, so view coordinates
        // are shifted by both before the lookup.
        x -= getCompoundPaddingLeft();
        y -= getExtendedPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        return layout.getOffsetForHorizontal(line, x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // A first tap on an unfocused editor only focuses it and grows it to six lines. Returning
        // false for ACTION_DOWN without calling super means the rest of this gesture is not
        // delivered here, so it cannot delete a chip.
        if (action == MotionEvent.ACTION_DOWN) {
            if (!hasFocus()) {
                requestFocus();
                if (mMaxLines != 6) {
                    setMaxLines(6);
                }
                return handled;
            }

            mLongPressedPosition = pointToPosition(x, y);
            mCancelUpAction = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Any drift to another offset cancels the tap, so dragging across recipients does not
            // delete one.
            int curPosition = pointToPosition(x, y);
            if (curPosition != mLongPressedPosition) {
                mCancelUpAction = true;
            }

            if (mMaxLines != 6) {
                setMaxLines(6);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // No deletion happens after movement or a long press, at the end of the text, at
            // offset 0, or when the character before the touched offset is a separator.
            if (mCancelUpAction) {
                return super.onTouchEvent(event);
            }

            Editable text = getText();
            if (mLongPressedPosition == text.length()) {
                return super.onTouchEvent(event);
            }

            // Tapping a recipient removes it.
            if (mLongPressedPosition - 1 >= 0) {
                if (isRecipientSeparator(text.charAt(mLongPressedPosition - 1))) {
                    return super.onTouchEvent(event);
                }
                // Deletes the token holding the touched offset, then lets the event continue to
                // super below.
                deleteRecipient(text, mLongPressedPosition);
            }
        }
        handled |= super.onTouchEvent(event);

        return handled;
    }

    @Override
    public boolean performLongClick() {
        // A long press is not a tap, so the ACTION_UP that follows must not delete the chip under
        // the finger.
        mCancelUpAction = true;
        return super.performLongClick();
    }

    /**
     * For a chip the token end is its extended end, so the separators after the chip are removed
     * with it.
     */
    private void deleteRecipient(Editable text, int pos) {
        int start = mTokenizer.findTokenStart(text, pos);
        int end = mTokenizer.findTokenEnd(text, pos);
        text.delete(start, end);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Returns null when the recorded offset is -1 or past the text. The end is searched from
        // the token start rather than from the pressed offset.
        if (mLongPressedPosition >= 0) {
            Spanned text = getText();
            if (mLongPressedPosition <= text.length()) {
                int start = mTokenizer.findTokenStart(text, mLongPressedPosition);
                int end = mTokenizer.findTokenEnd(text, start);

                // This happens when the ContextMenu is activated by touching blank area.
                if (end == start) {
                    return null;
                }

                String token = getAccountAt(getText(), start, end, getContext());
                return new RecipientContextMenuInfo(token);
            }
        }
        return null;
    }

    private static String getAccountAt(Spanned spanned,
                                       int start, int end, Context context) {
        return getFieldAt("name", spanned, start, end, context);
    }

    /**
     * Returns the end offset of the first Annotation span overlapping the range, or 0 when there
     * is none; getAccounts uses it to jump past a chip whose name contains separators.
     */
    private static int getSpanLength(Spanned sp, int start, int end, Context context) {
        Annotation[] a = sp.getSpans(start, end, Annotation.class);

        if (a.length > 0) {
            return sp.getSpanEnd(a[0]);
        }

        return 0;
    }

    private static String getFieldAt(String annotation_key,
                                     Spanned spanned, int start, int end, Context context) {
        // getAnnotation returns the value of the first span with the key, or an empty string if
        // none matches; callers treat the empty result as not a chip.
        Annotation[] spans = spanned.getSpans(start, end, Annotation.class);
        return getAnnotation(spans, annotation_key);
    }

    private static String getAnnotation(Annotation[] spans, String key) {
        for (Annotation annotation : spans) {
            if (annotation.getKey().equals(key)) {
                return annotation.getValue();
            }
        }
        return "";
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }

    /**
     * MultiAutoCompleteTextView.Tokenizer
     */
    private class RecipientsEditorTokenizer implements Tokenizer {
        private final MultiAutoCompleteTextView mList;
        private final Context mContext;

        RecipientsEditorTokenizer(Context context, MultiAutoCompleteTextView list) {
            mList = list;
            mContext = context;
        }

        public int findTokenStart(CharSequence text, int cursor) {
            return findToken(text, cursor, true);
        }

        public int findTokenEnd(CharSequence text, int cursor) {
            return findToken(text, cursor, false);
        }

        /**
         * Collects each chip's start and extended end, which is its span end plus any separators
         * after it, and sorts them. It then finds the consecutive pair whose half-open interval
         * holds the cursor. Example: chips ab and cd in "ab cd xy" give [0, 3, 3, 6]. A cursor of
         * 4 lies in [3, 6), so the start is 3 and the end is 6. A cursor of 7 is past the last
         * bound, so the start is 6 and the end is 7 itself.
         */
        private int findToken(CharSequence text, int cursor, boolean isStart) {
            int ret = cursor;
            Spanned spanned = (Spanned) text;
            WidgetDrawableSpan[] recipientSpan = spanned.getSpans(0,
                    text.length(), WidgetDrawableSpan.class);

            // With no chips the whole text is a single token.
            if (recipientSpan.length == 0) {
                return isStart ? 0 : text.length();
            } else {
                ArrayList<Integer> list = new ArrayList<Integer>();
                for (WidgetDrawableSpan span : recipientSpan) {
                    int start = spanned.getSpanStart(span);
                    list.add(start);
                    list.add(findExtendedEnd(text, spanned.getSpanEnd(span)));
                }

                Collections.sort(list);
                int first = list.get(0);
                int last = list.get(list.size() - 1);

                if (isStart) {
                    // Before the first chip the token starts at 0. At or after the last bound it
                    // starts at that bound, so trailing typed text forms its own token.
                    if (cursor < first) {
                        ret = 0;
                    } else if (cursor >= last) {
                        ret = last;
                    } else {
                        ret = 0;
                        for (int i = 0; i < list.size() - 1; i++) {
                            if (cursor < list.get(i) || cursor >= list.get(i + 1)) {
                                continue;
                            }
                            ret = list.get(i);
                            break;
                        }
                    }
                } else {
                    // Before the first chip the token ends where that chip starts; past the last
                    // bound it ends at the cursor.
                    if (cursor < first) {
                        ret = first;
                    } else if (cursor >= last) {
                        ret = cursor;
                    } else {
                        ret = 0;
                        for (int i = 0; i < list.size() - 1; i++) {
                            if (cursor < list.get(i) || cursor >= list.get(i + 1)) {
                                continue;
                            }
                            ret = list.get(i + 1);
                            break;
                        }
                    }
                }
                return ret;
            }
        }

        /**
         * @return the first position at or after {@code end} that is not a separator.
         */
        private int findExtendedEnd(CharSequence text, int end) {
            // Example: in "ab  cd" an end of 2 skips both spaces and returns 4; an end equal to
            // the text length is returned unchanged.
            int extendedEnd = end;
            int textLength = text.length();
            while (extendedEnd < textLength) {
                char c = text.charAt(extendedEnd);
                if (isRecipientSeparator(c)) {
                    extendedEnd++;
                } else {
                    break;
                }
            }
            return extendedEnd;
        }

        /**
         * Steps back over trailing separators and then appends a single space. For Spanned input
         * the spans are copied onto the new string, so any spans on the suggestion survive.
         */
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && isRecipientSeparator(text.charAt(i - 1))) {
                i--;
            }

            if (i > 0 && isRecipientSeparator(text.charAt(i - 1))) {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(
                            text + Character.toString(' '));
                    TextUtils.copySpansFrom((Spanned) text,
                            0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + Character.toString(' ');
                }
            }
        }

        /**
         * Splits the text into runs between separators and makes a Friend from each run that
         * carries a "name" annotation. Letting i reach textLength flushes the last run. Example: a
         * chip "a b" over 0 to 3 followed by a space. The run 0 to 1 finds "a b", and the span end
         * 3 moves i to 3. The increment then starts the next run at 4, so the chip is counted
         * once.
         */
        public List<Friend> getAccounts() {
            Spanned text = mList.getText();
            int textLength = text.length();

            int start = 0;
            int i = 0;
            List<Friend> accounts = new ArrayList<Friend>();
            while (i < textLength + 1) {
                if (i != textLength && !isRecipientSeparator(text.charAt(i))) {
                    i++;
                    continue;
                }

                if (i > start) {
                    String name = getAccountAt(text, start, i, mContext);
                    if (!TextUtils.isEmpty(name)) {
                        accounts.add(new Friend(name));
                    }
                    int spanEnd = getSpanLength(text, start, i, mContext);
                    if (spanEnd > i) {
                        i = spanEnd;
                    }
                }
                i++;
                while (i < textLength && isRecipientSeparator(text.charAt(i))) {
                    i++;
                }
                start = i;
            }
            return accounts;
        }

    }

    /**
     * Wraps the long-pressed token's name as a Friend; the name is empty when the token had no
     * "name" annotation.
     */
    static class RecipientContextMenuInfo implements ContextMenu.ContextMenuInfo {
        final Friend mFriend;

        RecipientContextMenuInfo(String atName) {
            mFriend = new Friend(atName);
        }
    }
}
