/*
 * Optional page ability; the adapter passes refresh listeners only to implementers.
 */
package moe.melrivio.parallaxheaderviewpager.base;

public interface RefreshableItemFragmentBase {

    void setOnRefreshCompleteListener(OnItemRefreshListener onItemRefreshListener);

}
