package me.imid.common.views;

import android.view.View;

/**
 * Implemented by adapters of lists that show a pinned header.
 */
public interface PinnedHeaderAdapter{
    /**
     * Return pinned header state for the given position.
     *
     * @param position Desired pinned header position.
     * @return Pinned header state
     */
    public int getPinnedHeaderState(int position);

    /**
     * Configure pinned header to show correct content based on the given
     * position.
     *
     * @param header   Pinned header view to configure.
     * @param position Desired list position to show in pinned header.
     * @param alpha    Pinned header alpha to draw.
     */
    public void configurePinnedHeader(View header, int position, int alpha);
}
