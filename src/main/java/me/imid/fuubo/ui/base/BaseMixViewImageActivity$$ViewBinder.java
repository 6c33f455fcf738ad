/*
 * Binds the view fields of BaseMixViewImageActivity. bind looks up the float action panel and the
 * window's content root as required views and casts the panel to its field type, and unbind sets
 * both fields back to null.
 */
package me.imid.fuubo.ui.base;

import android.view.View;

public class BaseMixViewImageActivity$$ViewBinder<T extends me.imid.fuubo.ui.base.BaseMixViewImageActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, me.imid.fuubo.R.id.float_action_panel, "field 'mFapView'");
        target.mFapView = finder.castView(view, me.imid.fuubo.R.id.float_action_panel, "field 'mFapView'");
        view = finder.findRequiredView(source, android.R.id.content, "field 'mContentView'");
        target.mContentView = view;
    }

    @Override
    public void unbind(T target) {
        target.mFapView = null;
        target.mContentView = null;
    }
}
