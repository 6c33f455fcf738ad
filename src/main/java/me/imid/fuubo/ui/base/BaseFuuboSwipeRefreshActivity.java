/*
 * Activity base for screens with a SwipeRefreshLayout: when the swipe-back gesture starts
 * dragging, the refresh layout is reset. The layout is found by id on first use and then cached.
 */
package me.imid.fuubo.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.ViewDragHelper;

import me.imid.common.utils.ReflectionUtils;
import me.imid.fuubo.R;

public class BaseFuuboSwipeRefreshActivity extends BaseFuuboActivity {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onSwipeBackLayoutEdgeTouch() {
        super.onSwipeBackLayoutEdgeTouch();
    }

    @Override
    protected void onSwipeBackLayoutScrollStateChanged(int state, float scrollPercent) {
        super.onSwipeBackLayoutScrollStateChanged(state, scrollPercent);
        // When the swipe-back layout starts a drag, the refresh layout is reset through its
        // private reset method.
        if (state == ViewDragHelper.STATE_DRAGGING) {
            if (getSwipeRefreshLayout() != null) {
                // Reading the field directly works here because the getter call above has just
                // filled it.
                ReflectionUtils.callPrivateMethod(SwipeRefreshLayout.class, mSwipeRefreshLayout, "reset");
            }
        }
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = findSwipeRefreshLayout();
        }
        return mSwipeRefreshLayout;
    }

    /**
     * Subclasses whose refresh layout has another id override this; returning null turns the reset
     * off.
     */
    protected SwipeRefreshLayout findSwipeRefreshLayout() {
        return (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
    }
}
