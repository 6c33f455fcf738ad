/*
 * Connects a list-row holder to the views of one inflated row. bind looks up four required views
 * by id and stores each in the matching holder field. It also attaches debounced click listeners:
 * the avatar calls viewUser and the row container calls holderClicked. unbind clears only the four
 * view fields, so bind must run before the holder's fields are read.
 */
package me.imid.fuubo.ui.fragment.weibodetail;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.imid.fuubo.R;
import me.imid.fuubo.widget.AvatarImageView;

public class WeiboDetailPageItemFragment$WeiboDetailTypeCursorAdapter$Holder$$ViewBinder<T extends WeiboDetailPageItemFragment.WeiboDetailTypeCursorAdapter.Holder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The avatar lookup does two jobs, filling user_avatar and taking the click listener, so
        // its description names both.
        view = finder.findRequiredView(source, R.id.user_avatar, "field 'user_avatar' and method 'viewUser'");
        target.user_avatar = finder.castView(view, R.id.user_avatar, "field 'user_avatar'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewUser();
            }
        });
        view = finder.findRequiredView(source, R.id.text_message, "field 'text_message'");
        target.text_message = finder.castView(view, R.id.text_message, "field 'text_message'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'user_name'");
        target.user_name = finder.castView(view, R.id.user_name, "field 'user_name'");
        view = finder.findRequiredView(source, R.id.text_from, "field 'text_from'");
        target.text_from = finder.castView(view, R.id.text_from, "field 'text_from'");
        // The row container is looked up only to attach the holderClicked listener and is not
        // stored in any holder field.
        view = finder.findRequiredView(source, R.id.holder, "method 'holderClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.holderClicked();
            }
        });
    }

    /**
     * The click listeners set in bind are not removed here; only the four field references are set
     * to null.
     */
    @Override
    public void unbind(T target) {
        target.user_avatar = null;
        target.text_message = null;
        target.user_name = null;
        target.text_from = null;
    }
}
