/*
 * Compound follow button: it inflates its layout into itself and shows either a progress indicator
 * or a follow/unfollow label over a background whose look is switched by drawable level.
 */
package me.imid.fuubo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.imid.fuubo.R;

public class FollowButton extends LinearLayout {
    private View mFollowProgressBar;

    private TextView mFollowText;

    private View mFollowBtn;

    private View mContentView;

    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContentView = inflate(context, R.layout.btn_follow, this);
        mFollowBtn = mContentView.findViewById(R.id.holder);
        mFollowText = (TextView) mContentView.findViewById(R.id.text_follow);
        mFollowProgressBar = mContentView.findViewById(R.id.prog_follow);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
     */
    public void setProcessing(boolean value) {
        if (value) {
            mFollowProgressBar.setVisibility(View.VISIBLE);
        } else {
            mFollowProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Level 1 marks following and level 0 not following; the background drawable decides how each
     * level looks, and the label switches to the matching action.
     */
    public void setFollowing(boolean following) {
        if (following) {
            mFollowBtn.getBackground().setLevel(1);
            mFollowText.setText(R.string.userinfo_unfollow);
        } else {
            mFollowBtn.getBackground().setLevel(0);
            mFollowText.setText(R.string.userinfo_follow);
        }
    }
}
