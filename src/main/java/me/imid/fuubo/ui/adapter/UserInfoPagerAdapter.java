/*
 * Hosts the three pages of a user profile in a parallax pager. The timeline page is built from the
 * requested uid and screen name, and the friends and followers pages from the User. They are added
 * in that order, so their positions match the index constants. setUser passes a newer User to both
 * list pages, and refreshList asks the page at a position to refresh from the top.
 * setOnItemRefreshListener gives one listener to every added page, through which pages report
 * refresh start and completion.
 */
package me.imid.fuubo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.fragment.userinfo.UserInfoItemFriendsFragment;
import me.imid.fuubo.ui.fragment.userinfo.UserInfoItemTimelineFragment;

import moe.melrivio.parallaxheaderviewpager.ParallaxPagerAdapterV4;
import moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase;

public class UserInfoPagerAdapter extends ParallaxPagerAdapterV4 {

    public static final int WEIBO_PAGE_INDEX = 0;
    public static final int FRIENDS_PAGE_INDEX = 1;
    public static final int FOLLOWERS_PAGE_INDEX = 2;

    private UserInfoItemTimelineFragment mTimelineFragment;
    private UserInfoItemFriendsFragment mFriendsFragment;
    private UserInfoItemFriendsFragment mFollowersFragment;

    private User mUser;
    private final long mRequestUid;
    private String mRequestScreenName;

    private OnItemRefreshListener mOnItemRefreshListener;

    public UserInfoPagerAdapter(User user, long requestUid, String requestScreenName,
                                FragmentManager fm) {
        super(fm);
        mUser = user;
        mRequestUid = requestUid;
        mRequestScreenName = requestScreenName;
        // The fragments must exist before addItem runs, because addItem receives the fields
        // directly.
        initialItems();
        addItem(mTimelineFragment);
        addItem(mFriendsFragment);
        addItem(mFollowersFragment);
    }

    private void initialItems() {
        mTimelineFragment = UserInfoItemTimelineFragment.newInstance(mRequestUid,
                mRequestScreenName);
        // Both lists use the same fragment class; only the boolean differs, with true passed for
        // the page kept as followers.
        mFriendsFragment = UserInfoItemFriendsFragment.newInstance(mUser, false);
        mFollowersFragment = UserInfoItemFriendsFragment.newInstance(mUser, true);
    }

    public void setUser(User user) {
        mUser = user;
        // The timeline page is not updated because it was built from the uid and screen name
        // rather than from the User.
        mFriendsFragment.setUser(mUser);
        mFollowersFragment.setUser(mUser);
    }

    public void refreshList(int item) {
        Fragment fragment = getItem(item);
        // A page of any other type is left unrefreshed.
        if (fragment instanceof UserInfoItemTimelineFragment) {
            ((UserInfoItemTimelineFragment) fragment).refreshFromTop();
        } else if (fragment instanceof UserInfoItemFriendsFragment) {
            ((UserInfoItemFriendsFragment) fragment).refreshFromTop();
        }
    }

    public void setOnItemRefreshListener(OnItemRefreshListener onItemRefreshListener) {
        this.mOnItemRefreshListener = onItemRefreshListener;

        // Every added page must implement RefreshableItemFragmentBase, or the cast throws
        // ClassCastException.
        for (ParallaxPagerItemFragmentBase fragment : mPagerItems) {
            ((RefreshableItemFragmentBase) fragment).setOnRefreshCompleteListener(mOnItemRefreshListener);
        }
    }

    /**
     * Interface of a Fragment which extended from {@link moe.melrivio.parallaxheaderviewpager.base.ParallaxPagerItemFragmentBase}
     * who has ability to refresh the list it holds.
     */
    public interface RefreshableItemFragmentBase {
        /**
         * Set the {@link me.imid.fuubo.ui.adapter.UserInfoPagerAdapter.OnItemRefreshListener} to this Fragment.
         *
         * @param listener The {@link me.imid.fuubo.ui.adapter.UserInfoPagerAdapter.OnItemRefreshListener}
         */
        void setOnRefreshCompleteListener(OnItemRefreshListener listener);
    }

    /**
     * Listener to listen that the Fragment from ParallaxPagerAdapter has refresh the list complete.
     */
    public interface OnItemRefreshListener {

        void onRefreshStart(int index);
        void onRefreshComplete(int index);

    }
}
