/*
 * Status controller for the favourites list. Both constructors pass straight to
 * TimeLineStatusController and add no behaviour of their own.
 */
package me.imid.fuubo.ui.controller;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import me.imid.fuubo.ui.view.StatusViewHolder;

public class FavStatusController extends TimeLineStatusController {
    public FavStatusController(Context context, StatusViewHolder holder) {
        super(context, holder);
    }

    public FavStatusController(View view, ListView listView) {
        super(view, listView);
    }

}
