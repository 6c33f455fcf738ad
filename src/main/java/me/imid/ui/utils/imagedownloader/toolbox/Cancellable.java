/*
 * Empty interface that declares no methods or constants.
 */
package me.imid.ui.utils.imagedownloader.toolbox;

public interface Cancellable {

}
