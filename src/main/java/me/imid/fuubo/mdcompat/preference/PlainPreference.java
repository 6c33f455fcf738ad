/*
 * Draws a plain preference whose title and summary colors follow the app's night mode and the
 * preference's enabled state, each time its view is bound. In night mode, enabled and disabled
 * rows both get night colors. In day mode, only a disabled row is recolored, and an enabled one
 * keeps the colors of its layout.
 */
package me.imid.fuubo.mdcompat.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class PlainPreference extends Preference {
    /**
     * Used only from API 21, where the four-argument Preference constructor exists.
     */
    @TargetApi(21)
    public PlainPreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PlainPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlainPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainPreference(Context context) {
        super(context);
    }

    /**
     * Each branch casts views with the platform title and summary ids to TextView, so the bound
     * layout must provide both.
     */
    @Override
    protected void onBindView(@NonNull View view) {
        // The base binding fills in the title and summary first; the colors set below then
        // override the text colors from the layout.
        super.onBindView(view);

        // Checked on every bind, so a change of mode shows the next time this row is bound.
        if (AppData.isNightlyMode()) {
            if (isEnabled()) {
                ((TextView) view.findViewById(android.R.id.title)).setTextColor(
                        AppData.getColor(R.color.preference_title_color_nightly));
                ((TextView) view.findViewById(android.R.id.summary)).setTextColor(
                        AppData.getColor(R.color.preference_summary_color_nightly));
            } else {
                ((TextView) view.findViewById(android.R.id.title)).setTextColor(
                        AppData.getColor(R.color.preference_title_color_disabled_nightly));
                ((TextView) view.findViewById(android.R.id.summary)).setTextColor(
                        AppData.getColor(R.color.preference_summary_color_disabled_nightly));
            }
        } else {
            if (!isEnabled()) {
                ((TextView) view.findViewById(android.R.id.title)).setTextColor(
                        AppData.getColor(R.color.preference_title_color_disabled_daily));
                ((TextView) view.findViewById(android.R.id.summary)).setTextColor(
                        AppData.getColor(R.color.preference_summary_color_disabled_daily));
            }
        }
    }
}
