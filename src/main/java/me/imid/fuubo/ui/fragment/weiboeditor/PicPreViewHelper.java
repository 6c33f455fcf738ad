/*
 * Sets up a picture preview strip. The constructor keeps the given list view and count label, then
 * gives the list a horizontal, non-reversed linear layout manager built on the application
 * context.
 */
package me.imid.fuubo.ui.fragment.weiboeditor;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import me.imid.fuubo.app.AppData;

public class PicPreViewHelper {
    private RecyclerView mRecyclerView;
    private TextView mTextPicNumber;
    private LinearLayoutManager mLayoutManager;


    public PicPreViewHelper(RecyclerView recyclerView, TextView textPicNumber) {
        mRecyclerView = recyclerView;
        mTextPicNumber = textPicNumber;
        mLayoutManager = new LinearLayoutManager(AppData.getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }
}
