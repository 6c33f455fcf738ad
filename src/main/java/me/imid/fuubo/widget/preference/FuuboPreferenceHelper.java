/*
 * Restyles the rows of support-library preferences when they are bound. The single entry point
 * sends category headers and ordinary preferences to separate styling methods. Category titles get
 * a smaller size and a night color. Other rows get a symmetric title margin, fixed text sizes and
 * title and summary colors chosen by night mode and by whether the preference is enabled.
 */
package me.imid.fuubo.widget.preference;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.view.ViewGroup;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

final class FuuboPreferenceHelper {
    private FuuboPreferenceHelper() {
    }

    /**
     * Meant to be called from a preference's own view-holder binding, after the row's views exist.
     */
    static void onBindViewHolder(Preference pref, PreferenceViewHolder view) {
        if (pref instanceof PreferenceCategory) {
            bindViewForPreferenceCategory((PreferenceCategory) pref, view);
        } else {
            bindViewForPreference(pref, view);
        }
    }

    private static void bindViewForPreferenceCategory(PreferenceCategory category, PreferenceViewHolder view) {
        // Category rows outside night mode keep their theme color; only the size is changed.
        TextView textTitle = (TextView) view.findViewById(android.R.id.title);
        textTitle.setTextSize(14f);
        if (AppData.isNightlyMode()) {
            textTitle.setTextColor(AppData.getColor(R.color.preference_category_title_color_nightly));
        }
    }

    private static void bindViewForPreference(Preference pref, PreferenceViewHolder view) {
        TextView textTitle = (TextView) view.findViewById(android.R.id.title);
        TextView textSummary = (TextView) view.findViewById(android.R.id.summary);
        ViewGroup titleParent = (ViewGroup) textTitle.getParent();
        // The cast requires the title's parent to use margin layout params; the left margin is
        // then set to match the right, making both sides equal.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) titleParent.getLayoutParams();
        margins.leftMargin = margins.rightMargin;
        titleParent.setLayoutParams(margins);
        textTitle.setTextSize(17f);
        textSummary.setTextSize(12f);
        // Four color pairs cover the night and day modes, each in an enabled and a disabled form.
        if (AppData.isNightlyMode()) {
            if (pref.isEnabled()) {
                textTitle.setTextColor(AppData.getColor(R.color.preference_title_color_nightly));
                textSummary.setTextColor(AppData.getColor(R.color.preference_summary_color_nightly));
            } else {
                textTitle.setTextColor(AppData.getColor(R.color.preference_title_color_disabled_nightly));
                textSummary.setTextColor(AppData.getColor(R.color.preference_summary_color_disabled_nightly));
            }
        } else {
            if (pref.isEnabled()) {
                textTitle.setTextColor(AppData.getColor(R.color.preference_title_color_daily));
                textSummary.setTextColor(AppData.getColor(R.color.preference_summary_color_daily));
            } else {
                textTitle.setTextColor(AppData.getColor(R.color.preference_title_color_disabled_daily));
                textSummary.setTextColor(AppData.getColor(R.color.preference_summary_color_disabled_daily));
            }
        }
    }
}
