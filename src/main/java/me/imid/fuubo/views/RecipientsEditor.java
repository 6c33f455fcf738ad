/*
 * Text field for entering recipients, where each accepted name becomes a chip. A chip is text
 * carrying an Annotation keyed "name" with the screen name, plus a WidgetDrawableSpan that draws
 * an inflated view. The inner tokenizer finds token bounds from the chip spans. The recipient list
 * is not kept in a field; it is re-read from the annotations on every getAccounts call. A text
 * watcher turns typed text into a chip once a separator is typed after it, strips the annotation
 * from any chip an edit touches, and deletes a whole chip when the separator after it is
 * backspaced. Tapping a chip deletes it, and appending accounts rebuilds the entire text through
 * populate.
 */
package me.imid.fuubo.views;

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
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.imid.common.views.WidgetDrawableSpan;
import me.imid.fuubo.R;
import me.imid.fuubo.type.Friend;

public class RecipientsEditor extends MultiAutoCompleteTextView {

    private final RecipientsEditorTokenizer mTokenizer;
    private static final String ANNOTATION_KEY = "name";
    private static final int DEFAULT_MAX_LINES = 4;
    private static final int SCROLL_MAX_LINES = 6;
    private static final char DEFAULT_RECIPIENT_SEPARATOR = ' ';
    /**
     * Any of these characters ends a token. The plain space is also the one inserted between chips
     * and after the last chip.
     */
    private static final char[] RECIPIENT_SEPARATORS = {DEFAULT_RECIPIENT_SEPARATOR,
            '\n', '\r', '\t', ',', '，', ';', '；'};
    /**
     * Text offset under the last ACTION_DOWN. It is -1 before any touch or when the view has no
     * layout, and is read on ACTION_UP and by getContextMenuInfo.
     */
    private int mLongPressedPosition = -1;
    /**
     * Set when the finger moves to another offset or a long press fires, so the following
     * ACTION_UP does not delete a chip.
     */
    private boolean mCancelUpAction;
    /**
     * Mirrors the last value passed to setMaxLines, so touch handling calls
     * setMaxLines(SCROLL_MAX_LINES) only when the limit differs.
     */
    private int mMaxLines = DEFAULT_MAX_LINES;
    private Context mContext;

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        mTokenizer = new RecipientsEditorTokenizer(context, this);
        setTokenizer(mTokenizer);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Kept for inflating chip views in friendToToken.
        this.mContext = context;

        this.addTextChangedListener(new TextWatcher() {

            private int mLastSeparatorPos = -1;
            private Annotation[] mAffectedAnnotation;
            private boolean mSeparatorDeleted;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Captured before the edit, because afterTextChanged only sees the new text; these
                // chips lose their annotation, so getAccounts stops reporting them.
                mAffectedAnnotation = ((Spanned) s).getSpans(start, start + count, Annotation.class);
                mLastSeparatorPos = -1;
                // A lone separator removed, such as by backspace; the offset just before it is
                // where the preceding chip would end.
                mSeparatorDeleted = count == 1 && after == 0 && isRecipientSeparator(s.charAt(start));
                if (mSeparatorDeleted) {
                    mLastSeparatorPos = start - 1;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int after) {
                // Exactly one separator was inserted, so remember where it landed;
                // afterTextChanged then converts the text before it into a chip.
                if (before == 0 && after == 1 && isRecipientSeparator(s.charAt(start))) {
                    mLastSeparatorPos = start;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int start = Integer.MAX_VALUE;
                int end = Integer.MIN_VALUE;
                if (mAffectedAnnotation != null) {
                    for (Annotation span : mAffectedAnnotation) {
                        start = Math.min(s.getSpanStart(span), start);
                        end = Math.max(s.getSpanEnd(span), end);
                        // Only the annotation is removed here. The text is no longer counted as an
                        // account even if other spans remain on it.
                        s.removeSpan(span);
                    }
                    mAffectedAnnotation = null;
                }

                if (mSeparatorDeleted) {
                    // Example: with chips "ab" and "cd" in "ab cd ", backspacing the space gives
                    // "abcd ". The token around offset 1 is [0,2), so "ab" is deleted, leaving "cd
                    // ".
                    if (mLastSeparatorPos >= 0 && !isRecipientSeparator(s.charAt(mLastSeparatorPos))) {
                        deleteRecipient(s, mLastSeparatorPos);
                    }
                } else if (mLastSeparatorPos != -1) {
                    int pos = mLastSeparatorPos;
                    // A separator typed right after another separator builds nothing. Example:
                    // typing a space after "bob" when there are no chips gives pos 3;
                    // findTokenStart returns 0, so [0,3) becomes a chip for "bob".
                    if (pos <= 0 || !isRecipientSeparator(s.charAt(pos - 1))) {
                        int tokenStart = mTokenizer.findTokenStart(s, pos - 1);
                        SpannableStringBuilder subStr = (SpannableStringBuilder) s.subSequence(tokenStart, pos);
                        Friend friend = new Friend(subStr.toString());
                        CharSequence name = friendToToken(friend);
                        // This replace re-enters the watcher. The nested call sees a replacement
                        // rather than a pure one-character insertion or deletion, so it converts
                        // nothing further.
                        s.replace(tokenStart, pos, name);
                    }
                }
            }
        });
    }

    /**
     * Left empty so the superclass selection-change handling does not run.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
    }

    private boolean isRecipientSeparator(char c) {
        for (char separator : RECIPIENT_SEPARATORS) {
            if (c == separator)
                return true;
        }
        return false;
    }

    public String getSelectionText() {
        int selectionEnd = getSelectionStart();
        int tokenStart = mTokenizer.findTokenStart(this.getText(), selectionEnd);
        int tokenEnd = mTokenizer.findTokenEnd(this.getText(), selectionEnd);
        String account = getAccountAt(getText(), tokenStart, tokenEnd, getContext());
        // Gives the raw text of the token at the cursor only when that token is not a chip; for a
        // chip it returns null.
        return TextUtils.isEmpty(account) ? TextUtils.substring(this.getText(), tokenStart, tokenEnd) : null;
    }

    public void replaceCurrentWithAccount(String name) {
        // Deletes the token just before the cursor, then appendAccount rebuilds the text from the
        // chips, so any typed text that is not yet a chip is dropped.
        int pos = getSelectionStart() - 1;
        this.deleteRecipient(this.getText(), pos);
        appendAccount(new Friend(name));
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Called with the chosen suggestion; the offset just before the cursor locates the token
        // being typed.
        replaceText(text, getSelectionStart() - 1);
    }

    private void replaceText(CharSequence text, int selectionEnd) {
        clearComposingText();
        int end = selectionEnd;
        int start = mTokenizer.findTokenStart(getText(), end);
        end = mTokenizer.findExtendedEnd(getText(), end);
        Editable editable = getText();
        // Replaces from the token start through its trailing separators plus one more character.
        // terminateToken appends a space after the suggestion.
        editable.replace(start, end + 1, mTokenizer.terminateToken(text));
    }

    @Override
    public boolean enoughToFilter() {
        // Suggestions are filtered only while the cursor sits at the very end, so editing between
        // chips opens no dropdown.
        return super.enoughToFilter() && (getSelectionEnd() == getText().length());
    }

    public int getRecipientCount() {
        return mTokenizer.getAccounts().size();
    }

    public List<Friend> getAccounts() {
        return mTokenizer.getAccounts();
    }

    public List<Friend> constructContactsFromInput() {
        // The tokenizer builds a fresh list from the annotations on each call, so callers can
        // change it without affecting the editor until populate runs.
        List<Friend> contacts = mTokenizer.getAccounts();
        return contacts;
    }

    public void appendAccount(Friend friend) {
        List<Friend> list = mTokenizer.getAccounts();
        // Duplicates are skipped according to Friend.equals; appendAccounts does no such check.
        if (!list.contains(friend)) {
            list.add(friend);
        }
        populate(list, true);
    }


    public void appendAccounts(Friend[] friends) {
        List<Friend> existContacts = constructContactsFromInput();

        for (Friend friend : friends)
            existContacts.add(friend);

        populate(existContacts, true);
    }

    public void removeAccount(Friend friend) {
        // When no chip has this name, getAccountPos returns a position past the end (for a text of
        // "ab " it is 4), so nothing is deleted.
        int pos = mTokenizer.getAccountPos(friend.getScreenName());
        if (pos < getText().length()) {
            deleteRecipient(getText(), pos);
        }
    }


    public CharSequence friendToToken(Friend friend) {
        final String name = friend.getScreenName();
        SpannableString spanned = new SpannableString(name);
        final int length = spanned.length();
        // An empty name yields an empty string carrying no spans.
        if (length == 0)
            return spanned;

        // getAccounts and getAccountPos read the name back from this annotation. The
        // WidgetDrawableSpan over the same range is what the tokenizer uses for bounds.
        spanned.setSpan(new Annotation(ANNOTATION_KEY, name), 0, spanned.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView)
                inflater.inflate(R.layout.atfriend_view, null, false);
        textView.setText(spanned.toString());

        WidgetDrawableSpan span = new WidgetDrawableSpan(mContext, textView);
        spanned.setSpan(span, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    public void populate(ArrayList<Friend> friends) {
        populate(friends, true);
    }

    /**
     * Example: friends ab and cd give "ab cd " with two chips, while an empty list gives "" with
     * no separator. The cursor is moved to the end so typing continues after the last chip.
     */
    private void populate(List<Friend> friends, boolean appendSeperator) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        for (Friend friend : friends) {
            if (spannableString.length() != 0)
                spannableString.append(DEFAULT_RECIPIENT_SEPARATOR);
            spannableString.append(friendToToken(friend));
        }

        if (appendSeperator && spannableString.length() > 0)
            spannableString.append(DEFAULT_RECIPIENT_SEPARATOR);

        setText(spannableString);

        Spannable spanText = getText();
        Selection.setSelection(spanText, spanText.length());
    }

    /**
     * Converts view coordinates into a text offset by removing the left and top padding and adding
     * the scroll. Returns -1 before a layout exists.
     */
    private int pointToPosition(int x, int y) {
        x -= getCompoundPaddingLeft();
        y -= getExtendedPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The first touch on an unfocused view only takes focus and grows the field to
        // SCROLL_MAX_LINES. Returning false on ACTION_DOWN means the rest of this gesture is not
        // delivered, so this touch cannot delete a chip.
        if (action == MotionEvent.ACTION_DOWN) {
            if (!hasFocus()) {
                requestFocus();
                if (mMaxLines != SCROLL_MAX_LINES)
                    setMaxLines(SCROLL_MAX_LINES);
                return false;
            }
            mLongPressedPosition = pointToPosition(x, y);
            mCancelUpAction = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int pos = pointToPosition(x, y);
            // Any drift to another offset turns the gesture into a scroll or selection rather than
            // a tap on a chip.
            if (pos != mLongPressedPosition)
                mCancelUpAction = true;
            if (mMaxLines != SCROLL_MAX_LINES)
                setMaxLines(SCROLL_MAX_LINES);
        } else if (action == MotionEvent.ACTION_UP) {
            if (mCancelUpAction) {
                return super.onTouchEvent(event);
            }

            Editable text = getText();
            // A tap past the last character is left to normal handling for typing.
            if (mLongPressedPosition == text.length()) {
                return super.onTouchEvent(event);
            }

            int contactPos = mLongPressedPosition - 1;
            // Example: in "ab cd " with two chips, a tap at offset 2 follows 'b' and deletes "ab "
            // (offsets 0 to 3). A tap at offset 3 follows the space and deletes nothing.
            if (contactPos >= 0 && !isRecipientSeparator(text.charAt(contactPos))) {
                deleteRecipient(text, mLongPressedPosition);
            }
        }

        handled = super.onTouchEvent(event);
        return handled;
    }

    @Override
    public boolean performLongClick() {
        // A long press opens the context menu instead; setting the flag stops the following
        // ACTION_UP from deleting the chip.
        mCancelUpAction = true;
        return super.performLongClick();
    }

    private void deleteRecipient(Editable text, int position) {
        int recipientStart = mTokenizer.findTokenStart(text, position);
        int recipientEnd = mTokenizer.findTokenEnd(text, position);
        // findTokenEnd returns the extended end, so the chip is removed together with the
        // separators after it.
        text.delete(recipientStart, recipientEnd);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Describes the token under the last touch. An empty token gives null, and a non-chip
        // token gives a Friend built from an empty string.
        if (mLongPressedPosition >= 0) {
            Spanned text = getText();
            if (mLongPressedPosition <= text.length()) {
                int pos = mLongPressedPosition;
                int start = mTokenizer.findTokenStart(text, pos);
                int end = mTokenizer.findTokenEnd(text, start);

                if (end != start) {
                    String account = getAccountAt(getText(), start, end, getContext());
                    return new RecipientContextMenuInfo(account);
                }
            }
        }
        return null;
    }

    private static String getAccountAt(Spanned sp, int start, int end, Context context) {
        return getFieldAt(ANNOTATION_KEY, sp, start, end, context);
    }

    /**
     * Returns the end offset of the first Annotation in the range, or 0 if there is none. The
     * scans use it to jump past a chip whose text contains separators.
     */
    private static int getSpanLength(Spanned sp, int start, int end, Context context) {
        Annotation[] spans = sp.getSpans(start, end, Annotation.class);
        return (spans.length > 0) ? sp.getSpanEnd(spans[0]) : 0;
    }

    private static String getFieldAt(String field, Spanned sp, int start, int end, Context context) {
        Annotation[] spans = sp.getSpans(start, end, Annotation.class);
        return getAnnotation(spans, field);
    }

    /**
     * The first annotation with the key wins. With none, the empty string lets callers test the
     * result with TextUtils.isEmpty or equals.
     */
    private static String getAnnotation(Annotation[] spans, String key) {
        for (Annotation annotation : spans) {
            if (annotation.getKey().equals(key))
                return annotation.getValue();
        }
        return "";
    }

    @Override
    public void setMaxLines(int maxlines) {
        // Every change, including calls from outside, updates mMaxLines so the touch checks stay
        // accurate.
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
    }

    /**
     * Token bounds come from the chip spans, not from scanning separators. Each chip runs from its
     * start to the end of the separators after it, and the text before the first chip or after the
     * last one forms the remaining tokens.
     */
    private class RecipientsEditorTokenizer implements
            MultiAutoCompleteTextView.Tokenizer {

        private final MultiAutoCompleteTextView mList;
        private final Context mContext;

        RecipientsEditorTokenizer(Context context, MultiAutoCompleteTextView list) {
            mList = list;
            mContext = context;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            return findToken(text, cursor, true);
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return findToken(text, cursor, false);
        }

        private int findToken(CharSequence text, int cursor, boolean isStart) {
            Spanned spanned = (Spanned) text;
            WidgetDrawableSpan[] spans = spanned.getSpans(0, text.length(), WidgetDrawableSpan.class);
            if (spans.length == 0) {
                // With no chips, the whole text is one token.
                return isStart ? 0 : text.length();
            }

            ArrayList<Integer> breakPoints = new ArrayList<Integer>();

            for (WidgetDrawableSpan span : spans) {
                breakPoints.add(spanned.getSpanStart(span));
                // Extending each end over its separators makes a chip's trailing separators part
                // of its token.
                breakPoints.add(findExtendedEnd(text, spanned.getSpanEnd(span)));
            }

            Collections.sort(breakPoints);

            int min = breakPoints.get(0);
            int max = breakPoints.get(breakPoints.size() - 1);

            if (isStart) {
                if (cursor < min) {
                    return 0;
                } else if (cursor >= max) {
                    return max;
                }
            } else {
                if (cursor < min) {
                    return min;
                } else if (cursor >= max) {
                    return cursor;
                }
            }

            // Example: "ab cd " with chips at [0,2) and [3,5) gives sorted points [0,3,3,6]. For
            // cursor 4, the zero-width [3,3) is skipped and [3,6) matches, so start is 3 and end
            // is 6.
            int cur = 0;
            for (int i = 0; i < breakPoints.size() - 1; i++) {
                if (cursor >= breakPoints.get(i) && cursor < breakPoints.get(i + 1)) {
                    cur = isStart ? breakPoints.get(i) : breakPoints.get(i + 1);
                    break;
                }
            }
            return cur;
        }

        private int findExtendedEnd(CharSequence text, int position) {
            // Example: in "ab  cd", starting from 2 this returns 4.
            int current = position;
            final int length = text.length();
            while (current < length && isRecipientSeparator(text.charAt(current)))
                current++;
            return current;
        }

        /**
         * The interface method to terminate the token, used for handling the
         * use to separate the token explicitly. e.g. for email client, an
         * address followed by a comma is a valid email list. when ever the comma is
         * typed and when the focus is shifted away from the
         * MultiAutoCompleteTextView, The extras info is the email should be
         * added into the recipients list. For us, the separator would be SPACE
         * so as long as SPACE is found the token would be added.
         */
        @Override
        public CharSequence terminateToken(CharSequence text) {
            // Trailing separators are counted back first. For Spanned input all spans are copied
            // onto the new string, so chip spans survive the appended space.
            int i = text.length();

            while (i > 0 && isRecipientSeparator(text.charAt(i - 1))) {
                i--;
            }

            if (i > 0 && isRecipientSeparator(text.charAt(i - 1))) {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + Character.toString(DEFAULT_RECIPIENT_SEPARATOR));
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                    return sp;
                } else {
                    return text + Character.toString(DEFAULT_RECIPIENT_SEPARATOR);
                }
            }
        }

        /**
         * Splits the text at separators and returns the start of the first segment whose
         * annotation equals the name. If none matches, it returns the position reached after the
         * last segment.
         */
        public int getAccountPos(String name) {
            Spanned sp = mList.getText();
            int len = sp.length();
            int start = 0;
            int i = 0;
            while (i < len + 1) {
                if (i == len || isRecipientSeparator(sp.charAt(i))) {
                    if (i > start) {
                        String curAcc = getAccountAt(sp, start, i, mContext);
                        if (curAcc.equals(name)) {
                            return start;
                        }
                        int spanLen = getSpanLength(sp, start, i, mContext);
                        // A separator inside a chip's text would split it; jumping to the
                        // annotation's end keeps the chip whole.
                        if (spanLen > i) {
                            i = spanLen;
                        }
                    }
                    // step past the current separator, then any following ones
                    i++;
                    while (i < len && isRecipientSeparator(sp.charAt(i))) {
                        i++;
                    }
                    start = i;
                } else {
                    i++;
                }
            }
            return start;
        }

        /**
         * Example: "ab cd x", with chips ab and cd and plain text x, yields [ab, cd]; the
         * unannotated segment "x" is skipped.
         */
        public List<Friend> getAccounts() {
            Spanned sp = mList.getText();
            int len = sp.length();
            List<Friend> allAccounts = new ArrayList<Friend>();

            int start = 0;

            int i = 0;
            while (i < len + 1) {
                if (i == len || isRecipientSeparator(sp.charAt(i))) {
                    if (i > start) {
                        String account = getAccountAt(sp, start, i, mContext);
                        if (!TextUtils.isEmpty(account)) {
                            allAccounts.add(new Friend(account));
                        }

                        int spanLen = getSpanLength(sp, start, i, mContext);
                        if (spanLen > i) {
                            i = spanLen;
                        }
                    }

                    i++;
                    while (i < len && isRecipientSeparator(sp.charAt(i))) {
                        i++;
                    }
                    start = i;
                } else {
                    i++;
                }
            }
            return allAccounts;
        }
    }

    /**
     * The Friend is built from the annotation value, which is empty for a plain-text token.
     */
    static class RecipientContextMenuInfo implements ContextMenu.ContextMenuInfo {
        final Friend mFriend;

        RecipientContextMenuInfo(String friend) {
            mFriend = new Friend(friend);
        }
    }
}
