/*
 * Empty interface that declares no methods or constants.
 */
package me.imid.ui.utils.imagedownloader.cache;

public interface Cache {
}
