/*
 * A compound follow button that inflates its own layout into itself and offers two independent
 * toggles. One shows or hides a progress indicator while a follow request is pending. The other
 * switches the background level and the label between the following and not-following states.
 */
package me.imid.fuubo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.imid.fuubo.R;

public class FollowButton extends LinearLayout {

    private View mContentView;
    private View mFollowBtn;
    private TextView mFollowText;
    private View mFollowProgressBar;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When a root is given, inflate attaches the layout to this view and returns this view, so
        // the lookups below search its new children.
        mContentView = inflate(context, R.layout.btn_follow, this);
        mFollowBtn = mContentView.findViewById(R.id.holder);
        mFollowText = (TextView) mContentView.findViewById(R.id.text_follow);
        mFollowProgressBar = mContentView.findViewById(R.id.prog_follow);
    }

    public void setProcessing(boolean value) {
        if (value) {
            mFollowProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFollowProgressBar.setVisibility(View.GONE);
        }
    }

    public void setFollowing(boolean following) {
        if (following) {
            // Level 1 marks the following state on the background drawable and level 0 below marks
            // the other state; the label always offers the opposite action.
            mFollowBtn.getBackground().setLevel(1);
            mFollowText.setText(R.string.userinfo_unfollow);
        } else {
            mFollowBtn.getBackground().setLevel(0);
            mFollowText.setText(R.string.userinfo_follow);
        }
    }
}
