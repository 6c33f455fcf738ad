/*
 * Dialog click handler that empties the fragment's weibo edit text whichever button was pressed;
 * fragment must be assigned before any click arrives.
 */
package me.imid.fuubo.ui.fragment;

import android.content.DialogInterface;

class ClearTextListener implements DialogInterface.OnClickListener {

    WeiboEditorFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mWeiboEditText.setText("");
    }
}
