/*
 * Contract for a parallax page: it receives the header height, header delegate and scroll
 * listener, and is told before leaving the screen and after settling.
 */
package moe.melrivio.parallaxheaderviewpager.base;

import android.view.View;

public interface ParallaxPagerItemFragmentBase extends ScrollTabHolder {

    void updateHeaderHeight(int height);

    void setHeaderDelegate(View view);

    void setScrollTabHolder(ScrollTabHolder scrollTabListener);

    void onSettleAfterSelected();

    void onAboutToScrollOffScreen();
}
