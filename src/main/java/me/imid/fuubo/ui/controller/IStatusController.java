/*
 * Binds a Status to a view, with or without its list index and abstract flag.
 */
package me.imid.fuubo.ui.controller;

import me.imid.fuubo.type.weibo.Status;

public interface IStatusController {
    void bind(Status status, int index, boolean showAbstract);

    void doBind(Status status);
}
