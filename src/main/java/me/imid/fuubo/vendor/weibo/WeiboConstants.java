/*
 * Declares an empty class with no constants or members.
 */
package me.imid.fuubo.vendor.weibo;

public class WeiboConstants {

}
