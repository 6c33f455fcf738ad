package me.imid.fuubo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Status;
import me.imid.fuubo.type.weibo.User;

/**
 * A user's avatar with the verified badge drawn over its bottom right corner. The *_L types are
 * for the large, ringed avatar, which gets a smaller badge for its size.
 */
public class AvatarImageView extends ImageView {

    public enum VipType {
        NONE, YELLOW, BLUE, YELLOW_L, BLUE_L
    }

    private VipType mVipType = VipType.NONE;
    private Drawable mBadge;
    private boolean mTouchable = true;

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The static helpers take any ImageView, since status views hand out theirs as ImageView; only
     * an AvatarImageView shows a badge.
     */
    public static void setVipType(ImageView view, VipType type) {
        if (view instanceof AvatarImageView) {
            ((AvatarImageView) view).setVipType(type);
        }
    }

    /**
     * Yellow for verified_type 0, blue for any other verified user, none otherwise.
     */
    public static void setVipType(User user, ImageView view) {
        VipType type = VipType.NONE;
        if (user != null && user.verified) {
            type = user.verified_type == 0 ? VipType.YELLOW : VipType.BLUE;
        }
        setVipType(view, type);
    }

    public static void setVipType(Status status, ImageView view) {
        setVipType(status.user, view);
    }

    /**
     * The text describes the image, e.g. the user's screen name.
     */
    public static void setImageText(ImageView view, String text) {
        view.setContentDescription(text);
    }

    private void setVipType(VipType type) {
        if (mVipType == type) {
            return;
        }
        mVipType = type;
        boolean night = AppData.isNightlyMode();
        switch (type) {
            case YELLOW:
            case YELLOW_L:
                mBadge = getResources().getDrawable(night ? R.mipmap.ic_vip_yellow_night : R.mipmap.ic_vip_yellow);
                break;
            case BLUE:
            case BLUE_L:
                mBadge = getResources().getDrawable(night ? R.mipmap.ic_vip_blue_night : R.mipmap.ic_vip_blue);
                break;
            default:
                mBadge = null;
        }
        invalidate();
    }

    /**
     * An avatar that is not touchable lets every touch pass, so it neither clicks nor shows a
     * press.
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchable && super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadge != null) {
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            boolean large = mVipType == VipType.YELLOW_L || mVipType == VipType.BLUE_L;
            int side = getWidth() / (large ? 4 : 3);
            mBadge.setBounds(right - side, bottom - side, right, bottom);
            mBadge.draw(canvas);
        }
    }
}
