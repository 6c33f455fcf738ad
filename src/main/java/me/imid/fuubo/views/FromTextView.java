/*
 * A text view that colours its text by content. Any text containing the fixed key is drawn in the
 * app's highlight colour, and all other text uses the theme's secondary text colour, resolved once
 * per instance at construction.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class FromTextView extends TextView {
    private static final String KEY_FUUBO = "Fuubo";
    /**
     * Static, so it is read from app resources once, when the class loads, and is shared by every
     * instance.
     */
    private static final int COLOR_FROM_FUUBO = AppData.getColor(R.color.highlight_color);
    private final int COLOR_NORMAL;

    public FromTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedValue typedValue = new TypedValue();
        // Passing true follows attribute references to their final value, whose data field is then
        // used as a colour.
        context.getTheme().resolveAttribute(R.attr.textColorSecondary, typedValue, true);
        COLOR_NORMAL = typedValue.data;
    }

    public FromTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FromTextView(Context context) {
        this(context, null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The colour is chosen before the text is handed to the base class, so the text and its
        // colour change in the same call.
        if (text.toString().contains(KEY_FUUBO)) {
            setTextColor(COLOR_FROM_FUUBO);
        } else {
            setTextColor(COLOR_NORMAL);
        }
        super.setText(text, type);
    }
}
