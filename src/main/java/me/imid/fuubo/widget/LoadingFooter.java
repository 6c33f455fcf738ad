/*
 * A themed loading footer that chooses a dark or light animation and text colour. It hands these,
 * together with the message shown when there is no more data, to the base footer's init.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;

public class LoadingFooter extends me.imid.common.views.LoadingFooter {

    public enum Theme {
        Dark, Light
    }

    public LoadingFooter(Context context, Theme theme) {
        // Uses the app's own no-more-data string as the message.
        this(context, theme, context.getString(R.string.no_more_data));
    }

    public LoadingFooter(Context context, Theme theme, String noMoreDataMessage) {
        super(context);
        Resources res = context.getResources();
        AnimationDrawable loadingDrawable = null;
        int loadingTextColor = 0;
        // Any theme other than Dark, which means Light, takes the else branch.
        if (theme == Theme.Dark) {
            loadingDrawable = (AnimationDrawable) res.getDrawable(R.drawable.list_loading_dark);
            loadingTextColor = res.getColor(R.color.classE);
        } else {
            loadingDrawable = (AnimationDrawable) res.getDrawable(R.drawable.list_loading_light);
            loadingTextColor = res.getColor(R.color.classC);
        }
        // The font is set on the inherited text view before init applies the message, drawable and
        // colour.
        mLoadingText.setTypeface(AppData.getHelveticaThex());
        init(noMoreDataMessage, loadingDrawable, loadingTextColor);
    }
}
