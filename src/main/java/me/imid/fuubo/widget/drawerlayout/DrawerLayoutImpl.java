/*
 * Declares one callback that receives an insets object and a flag for drawing the status bar
 * background.
 */
package me.imid.fuubo.widget.drawerlayout;

interface DrawerLayoutImpl {
    void setChildInsets(Object insets, boolean drawStatusBarBackground);
}
