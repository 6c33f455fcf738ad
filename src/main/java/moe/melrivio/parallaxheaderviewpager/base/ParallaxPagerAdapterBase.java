/*
 * Empty interface implemented by the pager adapter; it declares no methods.
 */
package moe.melrivio.parallaxheaderviewpager.base;

public interface ParallaxPagerAdapterBase {
}
