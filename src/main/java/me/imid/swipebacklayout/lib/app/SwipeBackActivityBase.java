/*
 * An empty marker interface that declares no methods to implement.
 */
package me.imid.swipebacklayout.lib.app;

public interface SwipeBackActivityBase {
}
