/*
 * Shows a list preference as a single-choice list in a material dialog, with each choice drawn in
 * its own theme color and an OK button. onPrepareDialog sets the starting choice from the current
 * value, picks a row layout by platform level and gives the builder a MultiThemeArrayAdapter over
 * the entries. Each tap stores its index in selectedIndex. The adapter colors row n with theme
 * color n, so entries and the theme color array must line up by position.
 */
package me.imid.fuubo.mdcompat.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.mdcompat.FuuboCheckedTextView;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.vendor.themes.Themes;

public class MultiThemeListPreference extends ListPreference {

    /**
     * Construct instance of class
     *
     * @param context The context
     */
    public MultiThemeListPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Construct instance of class
     *
     * @param context The context
     * @param attrs The attributes
     */
    public MultiThemeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Construct instance of class
     *
     * @param context      The context
     * @param attrs        The attributes
     * @param defStyleAttr The styles
     */
    public MultiThemeListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Construct instance of class
     *
     * @param context          The context
     * @param attrs            The attributes
     * @param defStyleAttr     The styles
     * @param defStyleResource The default styles
     */
    public MultiThemeListPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleResource) {
        super(context, attrs, defStyleAttr, defStyleResource);
        init();
    }

    /**
     * initialize
     */
    private void init() {
        // Every constructor calls this, so the OK button is set however the preference is inflated
        // or created.
        setPositiveButtonText(android.R.string.ok);
    }

    @Override
    protected DialogInterface.OnClickListener createListItemListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the tapped row; this listener neither saves the value nor closes
                // the dialog.
                selectedIndex = which;
            }
        };
    }

    @Override
    protected final void onPrepareDialog(FuuboMaterialDialogBuilder builder) {
        // Recomputed each time the dialog is prepared, so the checked row follows the stored value
        // rather than an index left from an earlier showing.
        selectedIndex = indexOf(value);
        // From Lollipop on, the platform row is used and its check mark is tinted with
        // setCheckMarkTintList. Older versions use the app's own row, whose text1 getView casts to
        // FuuboCheckedTextView.
        int layoutId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.layout.simple_list_item_single_choice : R.layout.md_listitem_single_choice;

        MultiThemeArrayAdapter adapter = new MultiThemeArrayAdapter(
                getContext(), layoutId, entries);
        builder.setSingleChoiceItems(adapter, selectedIndex, createListItemListener());
    }

    private static class MultiThemeArrayAdapter extends ArrayAdapter<CharSequence> {

        /**
         * Read once, when the class loads. Row n uses element n, so the array needs at least as
         * many colors as there are entries.
         */
        private static final int[] THEME_COLOR_ARRAY = Themes.getThemeColorsArray();

        private static final int ITEM_PADDING = CommonUtils.convertDimenToPix(24);

        private ArrayList<ColorStateList> mTintLists;

        public MultiThemeArrayAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
            // Tint lists are built only where getView reads them; below Lollipop mTintLists stays
            // null and is never touched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTintLists = new ArrayList<>();
                for (int color : THEME_COLOR_ARRAY) {
                    // ColorStateList takes the first spec that matches, and the empty state set
                    // matches any state, so it must come last. If it came first, every check mark
                    // would get the accent color, even when checked.
                    int[][] states = {
                            {android.R.attr.state_checked}, // checked
                            {}                              // all others
                    };
                    int[] checkColors = {
                            color,
                            getContext().getResources().getColor(R.color.accent_material_light)
                    };
                    mTintLists.add(new ColorStateList(states, checkColors));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows may be recycled, so the color, tint and padding are set again for each position
            // instead of trusting what a reused view already holds.
            View retView = super.getView(position, convertView, parent);
            TextView textView = (TextView) retView.findViewById(android.R.id.text1);
            textView.setTextColor(THEME_COLOR_ARRAY[position]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((CheckedTextView) textView).setCheckMarkTintList(mTintLists.get(position));
                // Only the left and right padding is replaced with ITEM_PADDING; the top and
                // bottom padding of the row is kept.
                textView.setPadding(ITEM_PADDING, textView.getPaddingTop(), ITEM_PADDING,
                        textView.getPaddingBottom());
            } else {
                ((FuuboCheckedTextView) textView).setCheckedColor(THEME_COLOR_ARRAY[position]);
            }
            return retView;
        }

    }
}
