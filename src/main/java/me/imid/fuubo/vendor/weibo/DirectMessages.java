/*
 * Declares an empty class with no fields or methods.
 */
package me.imid.fuubo.vendor.weibo;

public class DirectMessages {
}
