/*
 * Click listener for dialogs that ignores which button was chosen and asks the held editor
 * fragment to close its activity.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {

    WeiboEditorFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishActivity();
    }
}
