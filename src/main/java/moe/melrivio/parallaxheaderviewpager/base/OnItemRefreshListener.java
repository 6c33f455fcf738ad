/*
 * Callbacks for a page's refresh start and finish, keyed by page position.
 */
package moe.melrivio.parallaxheaderviewpager.base;

public interface OnItemRefreshListener {

    void onRefreshStart(int pagePosition);

    void onRefreshComplete(int pagePosition);

}
