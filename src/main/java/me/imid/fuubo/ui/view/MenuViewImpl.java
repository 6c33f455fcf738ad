/*
 * Caches the child views of an action menu layout, one per menu entry, so callers can attach
 * listeners or change visibility without repeated lookups. Every reference is resolved once in the
 * constructor from the given view and never changes afterwards; each getter hands back its cached
 * reference.
 */
package me.imid.fuubo.ui.view;

import android.view.View;

import me.imid.fuubo.R;

public class MenuViewImpl implements IMenuVIew {
    private final View mZan;
    private final View mFav;
    private final View mCopy;
    private final View mShare;
    private final View mZhihu;
    private final View mInside;
    private final View mDelete;
    private final View mComment;
    private final View mRepost;
    private final View mEdit;
    private final View mSend;
    private final View mFuubo;
    private final View mFuuboMeizu;

    /**
     * findViewById searches the given view and its descendants and returns null for an id absent
     * from them, so a layout lacking an entry leaves that field null and callers must check the
     * getter's result before use.
     */
    public MenuViewImpl(View view) {
        mZan = view.findViewById(R.id.menu_zan);
        mFav = view.findViewById(R.id.menu_fav);
        mCopy = view.findViewById(R.id.menu_copy);
        mShare = view.findViewById(R.id.menu_share);
        mZhihu = view.findViewById(R.id.menu_zhihu);
        mInside = view.findViewById(R.id.menu_inside);
        mDelete = view.findViewById(R.id.menu_delete);
        mComment = view.findViewById(R.id.menu_comment);
        mRepost = view.findViewById(R.id.menu_repost);
        mEdit = view.findViewById(R.id.menu_edit);
        mSend = view.findViewById(R.id.menu_send);
        mFuubo = view.findViewById(R.id.menu_fuubo);
        mFuuboMeizu = view.findViewById(R.id.menu_fuubo_meizu);
    }

    public View getMenuZan() {
        return mZan;
    }

    public View getMenuFav() {
        return mFav;
    }

    public View getMenuCopy() {
        return mCopy;
    }

    public View getMenuShare() {
        return mShare;
    }

    public View getMenuInside() {
        return mInside;
    }

    public View getMenuDelete() {
        return mDelete;
    }

    public View getMenuComment() {
        return mComment;
    }

    public View getMenuRepost() {
        return mRepost;
    }

    public View getMenuEdit() {
        return mEdit;
    }

    public View getMenuSend() {
        return mSend;
    }

    public View getMenuFuubo() {
        return mFuubo;
    }

    public View getMenuFuuboMeizu() {
        return mFuuboMeizu;
    }
}
