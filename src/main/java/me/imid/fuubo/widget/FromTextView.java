/*
 * Text view that colours its text with the app's key colour whenever the text contains "Fuubo",
 * and otherwise with the theme's secondary text colour. Every setText call re-chooses the colour,
 * so the colour always follows the current text.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class FromTextView extends ScaleTextView {
    private int COLOR_NORMAL;
    private final int COLOR_FROM_FUUBO = AppData.getColor(R.color.key_fuubo);

    public FromTextView(Context context) {
        super(context);
        init(context);
    }

    public FromTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FromTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        TypedValue typedValue = new TypedValue();
        // The attribute is resolved with references followed, so data holds the final colour
        // value.
        context.getTheme().resolveAttribute(R.attr.textColorSecondary, typedValue, true);
        COLOR_NORMAL = typedValue.data;
        // The constructor's setText ran before COLOR_NORMAL was known; it picks the colour again.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The match is case-sensitive and looks anywhere in the text; null text takes the normal
        // colour.
        if (text != null && text.toString().contains("Fuubo")) {
            setTextColor(COLOR_FROM_FUUBO);
        } else {
            setTextColor(COLOR_NORMAL);
        }
        super.setText(text, type);
    }
}
