/*
 * Reuses TimeLineStatusController unchanged, passing the content view and list view straight to
 * its constructor.
 */
package me.imid.fuubo.ui.controller;

import android.view.View;
import android.widget.ListView;

public class UserInfoStatusController extends TimeLineStatusController {
    public UserInfoStatusController(View contentView, ListView listView) {
        super(contentView, listView);
    }

}
