/*
 * Dialog click listener that closes the held fragment's host activity, whatever button was
 * pressed.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.content.DialogInterface;

class FinishActivityDialogListener implements DialogInterface.OnClickListener {

    WeiboEditorFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.finishActivity();
    }
}
