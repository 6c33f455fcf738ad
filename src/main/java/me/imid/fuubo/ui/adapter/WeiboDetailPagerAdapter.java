/*
 * Supplies the comment and repost pages of a post detail screen, both built from one Status
 * serialized to JSON. Call setStatus and setHeaderDelegate before initPages, and call initPages
 * before getItem, setCurrentItem or setPageHeaderHeight, because those methods use the fragments
 * initPages creates. The listener from setTabHolderScrollingContent is attached to a page each
 * time getItem returns that page. initPages also stores both fragments by page index in a sparse
 * array, which callers read through getScrollTabHolders.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.View;

import me.imid.fuubo.type.Comment;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.fragment.weibodetail.ScrollTabHolder;
import me.imid.fuubo.ui.fragment.weibodetail.WeiboDetailPagerItemFragment;

public class WeiboDetailPagerAdapter extends FragmentStatePagerAdapter {

    public static final int COMMENT_PAGE_INDEX = 0;
    public static final int REPOST_PAGE_INDEX = 1;

    private Context mContext;

    private WeiboDetailPagerItemFragment<Comment> mCommentPagerFragment;
    private WeiboDetailPagerItemFragment<Status> mRepostPagerFragment;

    private View mHeaderDelegate;
    /**
     * Filled only by initPages; empty until then.
     */
    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;

    private ScrollTabHolder mScrollTabListener;

    private Status mStatus;

    public WeiboDetailPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
        // The capacity of 2 matches the two entries put in initPages.
        mScrollTabHolders = new SparseArrayCompat<>(2);
    }

    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mScrollTabListener = listener;
    }

    public void setHeaderDelegate(View headerDelegate) {
        mHeaderDelegate = headerDelegate;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

    public void setStatus(Status status) {
        mStatus = status;
    }

    /**
     * Needs initPages first. It accepts -1 to 1: 1 marks the repost fragment selected, while -1
     * and 0 mark the comment fragment.
     */
    public void setCurrentItem(int item) {
        if (item < -1 || item > 1) {
            throw new IllegalArgumentException(String.format(
                    "Unsupported index %d", item));
        }
        // Only 1 selects the repost page; -1 or 0 fails this test, so the else branch selects the
        // comment page.
        if (item == REPOST_PAGE_INDEX) {
           mRepostPagerFragment.setSelected(true);
            mCommentPagerFragment.setSelected(false);
        } else {
            mRepostPagerFragment.setSelected(false);
            mCommentPagerFragment.setSelected(true);
        }
    }

    public void setPageHeaderHeight(int height) {
        mCommentPagerFragment.setHeaderHeight(height);
        mRepostPagerFragment.setHeaderHeight(height);
    }

    public void initPages() {
        // mStatus must be set first; a null status throws NullPointerException here.
        String statusJson = mStatus.getJson();

        initCommentPage(statusJson);
        initRepostPage(statusJson);

        // The keys are the page index constants, so key 0 holds the comment page and key 1 the
        // repost page.
        mScrollTabHolders.put(COMMENT_PAGE_INDEX, mCommentPagerFragment);
        mScrollTabHolders.put(REPOST_PAGE_INDEX, mRepostPagerFragment);

        // A delegate set after this call does not reach either fragment, because the fragments are
        // only given the value that mHeaderDelegate holds now.
        mCommentPagerFragment.setHeaderDelegate(mHeaderDelegate);
        mRepostPagerFragment.setHeaderDelegate(mHeaderDelegate);
    }

    private void initCommentPage(String statusJson) {
        mCommentPagerFragment = new WeiboDetailPagerItemFragment<>();
        // Each page receives the status JSON, the class of item it lists and its own index; the
        // two init methods differ only in that class and index.
        Bundle args = new Bundle(3);
        args.putString("extra_status_json", statusJson);
        args.putSerializable("extra_class_type", Comment.class);
        args.putInt("extra_item_index", COMMENT_PAGE_INDEX);
        mCommentPagerFragment.setArguments(args);
    }

    private void initRepostPage(String statusJson) {
        mRepostPagerFragment = new WeiboDetailPagerItemFragment<>();
        Bundle args = new Bundle(3);
        args.putString("extra_status_json", statusJson);
        args.putSerializable("extra_class_type", Status.class);
        args.putInt("extra_item_index", REPOST_PAGE_INDEX);
        mRepostPagerFragment.setArguments(args);
    }

    @Override
    public Fragment getItem(int position) {
        WeiboDetailPagerItemFragment<?> fragment;
        switch (position) {
            case COMMENT_PAGE_INDEX:
                // The listener is attached when the pager requests the page, so one set later
                // reaches a page only at its next getItem call.
                if (mScrollTabListener != null) {
                    mCommentPagerFragment.setScrollTabHolder(mScrollTabListener);
                }
                fragment = mCommentPagerFragment;
                break;
            case REPOST_PAGE_INDEX:
                if (mScrollTabListener != null) {
                    mRepostPagerFragment.setScrollTabHolder(mScrollTabListener);
                }
                fragment = mRepostPagerFragment;
                break;
            default:
                // Only positions 0 and 1 are valid, in step with the count of 2 below.
                throw new IllegalArgumentException("There are only two fragments can be held in this PagerAdapter!");
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the two cases handled in getItem.
        return 2;
    }
}
