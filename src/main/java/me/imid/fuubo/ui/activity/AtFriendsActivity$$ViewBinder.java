/*
 * Wires AtFriendsActivity to its layout. bind assigns the text_query, tool_bar and listview views
 * to mTextQuery, mToolBar and mListView. It also routes clicks on the confirm view to confirm()
 * through a DebouncingOnClickListener. unbind clears only the three fields and leaves the click
 * listener on the button.
 */
package me.imid.fuubo.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.RecipientsEditor;

public class AtFriendsActivity$$ViewBinder<T extends me.imid.fuubo.ui.activity.AtFriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_query, "field 'mTextQuery'");
    target.mTextQuery = finder.castView(view, R.id.text_query, "field 'mTextQuery'");
    view = finder.findRequiredView(source, R.id.tool_bar, "field 'mToolBar'");
    target.mToolBar = finder.castView(view, R.id.tool_bar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.confirm, "method 'confirm'");
    // The debouncing listener ignores clicks that arrive before it re-enables itself after
    // handling one, so a quick double tap calls confirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.confirm();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextQuery = null;
    target.mToolBar = null;
    target.mListView = null;
  }
}
