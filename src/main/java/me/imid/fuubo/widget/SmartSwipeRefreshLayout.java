package me.imid.fuubo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * A SwipeRefreshLayout whose content is not its direct child, so the owner tells it whether the
 * content can still scroll up.
 */
public class SmartSwipeRefreshLayout extends SwipeRefreshLayout {

    private CanChildScrollUpListener mCanChildScrollUpListener;

    public SmartSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpListener(CanChildScrollUpListener listener) {
        mCanChildScrollUpListener = listener;
    }

    /**
     * Without a listener the layout asks its own child as usual.
     */
    @Override
    public boolean canChildScrollUp() {
        if (mCanChildScrollUpListener != null) {
            return mCanChildScrollUpListener.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }

    public interface CanChildScrollUpListener {
        boolean canChildScrollUp();
    }
}
