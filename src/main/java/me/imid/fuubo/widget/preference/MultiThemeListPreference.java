/*
 * A list preference whose dialog shows each entry in its own theme color. When the dialog is
 * prepared, the current value is looked up to find the starting row. A single-choice adapter is
 * built over the entries and passed to the dialog builder with a listener that only records the
 * tapped row. From Lollipop on, rows use the platform check-mark view with per-row tint lists. On
 * older versions the rows use the app's layout, and the check color is set on a
 * FuuboCheckedTextView.
 */
package me.imid.fuubo.widget.preference;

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
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.vendor.themes.Themes;

public class MultiThemeListPreference extends ListPreference {

    /**
     * Constructor
     *
     * @param context The {@link android.content.Context} to use
     */
    public MultiThemeListPreference(Context context) {
        super(context);
        init();
    }

    public MultiThemeListPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MultiThemeListPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        init();
    }

    public MultiThemeListPreference(Context context, AttributeSet attributeSet, int defaultStyle, int defaultStyleResource) {
        super(context, attributeSet, defaultStyle, defaultStyleResource);
        init();
    }

    private void init() {
        // Gives the dialog an OK button, since tapping a row only records the choice.
        setPositiveButtonText(android.R.string.ok);
    }

    @Override
    protected DialogInterface.OnClickListener createListItemListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only stores the tapped position; nothing here closes the dialog or saves the
                // value.
                selectedIndex = which;
            }
        };
    }

    @Override
    protected final void onPrepareDialog(FuuboMaterialDialogBuilder dialogBuilder) {
        // Starts from the row of the current value, so the dialog opens with it checked.
        selectedIndex = indexOf(value);
        // The platform layout is used where CheckedTextView supports check-mark tinting; the app
        // layout serves older versions and must hold a FuuboCheckedTextView, as getView casts to
        // it.
        final int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                android.R.layout.simple_list_item_single_choice :
                R.layout.md_listitem_single_choice;
        MultiThemeArrayAdapter adapter =
                new MultiThemeArrayAdapter(this.getContext(), layout, entries);
        dialogBuilder.setSingleChoiceItems(adapter, selectedIndex, createListItemListener());
    }

    private static class MultiThemeArrayAdapter extends ArrayAdapter<CharSequence> {

        /**
         * Rows are colored by position in this array, so entries must not outnumber the theme
         * colors.
         */
        private static final int[] THEME_COLOR_ARRAY = Themes.getThemeColorsArray();
        private static final int ITEM_PADDING = CommonUtils.convertDimenToPix(24f);

        /**
         * Holds one tint list per theme color, in the same order; it is built only from Lollipop
         * on and stays null otherwise.
         */
        private ArrayList<ColorStateList> mTintLists;

        public MultiThemeArrayAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mTintLists = new ArrayList<>();
                for (int themeColor : THEME_COLOR_ARRAY) {
                    // Order matters: a ColorStateList takes the first matching set, and the empty
                    // set matches every state, so it must come last as the unchecked fallback.
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    };
                    //noinspection deprecation
                    int[] colors = new int[]{
                            themeColor,
                            getContext().getResources().getColor(R.color.accent_material_light)
                    };
                    mTintLists.add(new ColorStateList(states, colors));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = super.getView(position, convertView, parent);
            TextView textView = (TextView) retView.findViewById(android.R.id.text1);
            // Text takes the theme color for its row; for example, row 2 uses
            // THEME_COLOR_ARRAY[2].
            textView.setTextColor(THEME_COLOR_ARRAY[position]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((CheckedTextView) textView).setCheckMarkTintList(mTintLists.get(position));
                // Puts equal horizontal padding on the platform row, the same on both sides.
                textView.setPadding(ITEM_PADDING, textView.getPaddingTop(),
                        ITEM_PADDING, textView.getPaddingBottom());
            } else {
                ((FuuboCheckedTextView) textView).setCheckedColor(THEME_COLOR_ARRAY[position]);
            }
            return retView;
        }

    }
}
