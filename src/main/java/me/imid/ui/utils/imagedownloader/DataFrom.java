/*
 * Names the three sources an image's data can come from.
 */
package me.imid.ui.utils.imagedownloader;

public enum DataFrom {
    DISK,
    MEMORY,
    NETWORK
}
