/*
 * Shows a timeline of comments for the selected account, split into categories of comment type and
 * author filter that drive the tab list, the API endpoint, the request parameters and the local
 * database query. A preference read in onCreate picks between a poly layout with two tabs and a
 * split layout with five. getData calls one of the Comments endpoints with a CommentAsyncHandler
 * that captures the category at request time; its parseData writes the page to the database, and
 * onPostExecute passes results on only if the account and category still match. List scroll state
 * is saved and restored per selected user id.
 */
package me.imid.fuubo.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.ning.http.client.FluentStringsMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.CommentDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.data.UnreadCountManager;
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.GroupTabData;
import me.imid.fuubo.ui.adapter.CommentListAdapter;
import me.imid.fuubo.ui.base.BaseFuuboTypeListAdapter;
import me.imid.fuubo.ui.base.BaseTimeLineFragment;
import me.imid.fuubo.vendor.weibo.Comments;

/**
 * 评论Fragment
 */
public class CommentFragment extends BaseTimeLineFragment<Comment> {

    private CommentDataHelper mCommentDataHelper = new CommentDataHelper();

    /**
     * Category now shown; replaced on tab change, in setCommentType and in parseArguments, and
     * compared with each handler's captured values when a response arrives.
     */
    private Category mCategory;
    /**
     * Tab entries built once in onCreate; onChangeGroup indexes into this list by tab position.
     */
    private ArrayList<GroupTabData<Category>> mGroupTabDatas = new ArrayList<>();

    /**
     * These labels are read from resources when the fragment instance is constructed, before
     * onCreate runs.
     */
    private final String COMMENT_TYPE_TO_ME = AppData.getString(R.string.comment_type_to_me);
    private final String COMMENT_TYPE_TO_ME_FOLLOWED = AppData.getString(R.string.comment_type_to_me_followed);
    private final String COMMENT_TYPE_MENTION = AppData.getString(R.string.comment_type_mention);
    private final String COMMENT_TYPE_MENTION_FOLLOWED = AppData.getString(R.string.comment_type_mention_followed);
    private final String COMMENT_TYPE_POLY = AppData.getString(R.string.comment_type_poly);
    /**
     * Defaults to true when the preference has not been set.
     */
    private boolean mPolyComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPolyComment = PreferenceUtils.getPrefBoolean(getString(R.string.pref_key_poly_comment),
                true);
        initGroupTab();
    }

    private void initGroupTab() {
        // Poly mode: the first tab holds the very object in mCategory, so selecting tab 0 sees an
        // equal category and does not reload.
        if (mPolyComment) {
            mCategory = new Category(CommentDataHelper.CommentType.Poly, Author.All);
            mGroupTabDatas.add(new GroupTabData<>(mCategory, COMMENT_TYPE_POLY));
            mGroupTabDatas.add(new GroupTabData<>(new Category(CommentDataHelper.CommentType.Mention, Author.All), COMMENT_TYPE_MENTION));
        } else {
            // Split mode: five tabs for to-me (all, followed), mentions (all, followed) and by-me,
            // the last filtered by Author.Me.
            mCategory = new Category(CommentDataHelper.CommentType.ToMe, Author.All);
            mGroupTabDatas.add(new GroupTabData<>(mCategory, null));
            mGroupTabDatas.add(new GroupTabData<>(new Category(CommentDataHelper.CommentType.ToMe, Author.Followed), null));
            mGroupTabDatas.add(new GroupTabData<>(new Category(CommentDataHelper.CommentType.Mention, Author.All), COMMENT_TYPE_MENTION));
            mGroupTabDatas.add(new GroupTabData<>(new Category(CommentDataHelper.CommentType.Mention, Author.Followed)));
            mGroupTabDatas.add(new GroupTabData<>(new Category(CommentDataHelper.CommentType.ByMe, Author.Me), null));
        }
    }

    @Override
    protected void checkUnread() {
        //评论不需要得到未读数
    }

    /**
     * Tries to restore the saved list position for the selected user; only if nothing was restored
     * does it schedule an auto refresh and reload rows from the database for the new category.
     */
    private void reloadCategory() {
        if (!restoreListState(CurrentUser.getSelectedUserId())) {
            setAutoRefresh();
            loadFromDB();
        }
    }

    @Override
    public void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
        // Stays null when there is no bundle or no such extra.
        CommentDataHelper.CommentType commentType = null;
        if (bundle != null) {
            commentType = (CommentDataHelper.CommentType) bundle
                    .getSerializable("extra_default_comment_type");

            // In poly mode a request for to-me comments goes to the poly feed instead, since to-me
            // has no tab of its own there.
            if (mPolyComment && CommentDataHelper.CommentType.ToMe.equals(commentType)) {
                commentType = CommentDataHelper.CommentType.Poly;
            }

        }

        // With no category yet, one is created with the All author from whatever type was passed.
        if (mCategory == null) {
            mCategory = new Category(commentType, Author.All);
        }

        // Only a non-null type that differs from the current one replaces the category, so a
        // missing extra keeps the current selection.
        if (mCategory.mCommentType != commentType && commentType != null) {
            mCategory = new Category(commentType, Author.All);
        }

    }

    @Override
    public String getGroupName() {
        // Lazily creates the default category when none is set: the poly feed if the preference is
        // on, otherwise to-me.
        if (mCategory == null) {
            if (mPolyComment) {
                mCategory = new Category(CommentDataHelper.CommentType.Poly, Author.All);
            } else {
                mCategory = new Category(CommentDataHelper.CommentType.ToMe, Author.All);
            }
        }

        String name;
        CommentDataHelper.CommentType commentType = mCategory.getCommentType();
        // Example: Mention with the Followed author gives the mention-followed label; ByMe reaches
        // the last branch and uses the author's own name.
        if (commentType == CommentDataHelper.CommentType.Poly) {
            name = COMMENT_TYPE_POLY;
        } else if (commentType == CommentDataHelper.CommentType.ToMe) {
            if (mCategory.getAuthor() == Author.Followed) {
                name = COMMENT_TYPE_TO_ME_FOLLOWED;
            } else {
                name = COMMENT_TYPE_TO_ME;
            }
        } else if (commentType == CommentDataHelper.CommentType.Mention) {
            if (mCategory.getAuthor() == Author.Followed) {
                name = COMMENT_TYPE_MENTION_FOLLOWED;
            } else {
                name = COMMENT_TYPE_MENTION;
            }
        } else {
            name = mCategory.getAuthor().getName();
        }

        return name;
    }

    @Override
    protected void onScrollStateChanged(AbsListView view, int scrollState) {
        // Saves the list position under the selected user id each time scrolling stops;
        // reloadCategory later tries to restore it.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                saveListState(CurrentUser.getSelectedUserId());
                break;
        }
    }

    /**
     * Picking the type already shown calls refreshList and jumps to the top; a different type
     * resets the author to All and reloads through reloadCategory. mCategory must be set before
     * this is called.
     */
    public void setCommentType(CommentDataHelper.CommentType type) {
        if (type == mCategory.getCommentType()) {
            refreshList();
            scrollToTop();
        } else {
            mCategory = new Category(type, Author.All);
            reloadCategory();
            scrollToTop();
        }
    }

    @Override
    protected BaseFuuboTypeListAdapter<Comment> newAdapter() {
        return new CommentListAdapter(getActivity(), mListView);
    }

    @Override
    public ArrayList getGroupDatas() {
        return mGroupTabDatas;
    }

    @Override
    protected void getData(final boolean refreshFromTop, long since_id, long max_id) {
        if (refreshFromTop) {
            Comment.clearCache();
        }

        FluentStringsMap params = getParams(refreshFromTop, since_id, max_id);
        try {
            // Poly uses the aggregated timeline endpoint and ToMe and ByMe their own, while every
            // other type, Mention included, goes to mentions.
            if (mCategory.getCommentType() == CommentDataHelper.CommentType.Poly) {
                //aggregation api
                Comments.timeline(params, new CommentAsyncHandler(refreshFromTop, mCategory.getCommentType(), mCategory.getAuthor()));
            } else if (mCategory.getCommentType() == CommentDataHelper.CommentType.ToMe) {
                Comments.to_me(params, new CommentAsyncHandler(refreshFromTop, mCategory.getCommentType(), mCategory.getAuthor()));
            } else if (mCategory.getCommentType() == CommentDataHelper.CommentType.ByMe) {
                Comments.by_me(params, new CommentAsyncHandler(refreshFromTop, mCategory.getCommentType(), mCategory.getAuthor()));
            } else {
                Comments.mentions(params, new CommentAsyncHandler(refreshFromTop, mCategory.getCommentType(), mCategory.getAuthor()));
            }
        } catch (IOException e) {
            // If the request cannot be started, the load is ended at once with the same
            // refreshFromTop flag.
            onLoadFinish(refreshFromTop);
        }
    }

    private FluentStringsMap getParams(boolean refreshFromTop, long since_id, long max_id) {
        FluentStringsMap params = new FluentStringsMap();
        params.add("access_token", CurrentUser.getCurrentFuuboUser().getToken());
        params.add("max_id", String.valueOf(max_id));
        params.add("since_id", String.valueOf(since_id));
        // Top refreshes ask for 25 items and older pages for 20; parseData relies on the 25 to
        // recognise a full top page.
        params.add("count", refreshFromTop ? String.valueOf(25)
                : String.valueOf(20));

        // Only Mention and ToMe send filter_by_author, as the author's ordinal, so the order of
        // the Author enum constants is part of the request.
        if (mCategory.getCommentType() == CommentDataHelper.CommentType.Mention
                || mCategory.getCommentType() == CommentDataHelper.CommentType.ToMe) {
            params.add("filter_by_author", String.valueOf(mCategory.getAuthor().ordinal()));
        }
        return params;
    }

    @Override
    public void onChangeGroup(int position) {
        // Category does not override equals, so this compares identity: reselecting the held tab
        // does nothing, while any other object, even with the same type and author, triggers a
        // reload.
        if (!mCategory.equals(mGroupTabDatas.get(position).getData())) {
            mCategory = mGroupTabDatas.get(position).getData();
            reloadCategory();
        }
    }

    @Override
    protected String getGroupToken() {
        // Example: author All with type ToMe gives the key All_ToMe.
        return mCategory.toString();
    }

    @Override
    protected Comment convertCursorToMessage(Cursor cursor) {
        return Comment.fromCursor(cursor);
    }

    @Override
    protected Cursor queryFromDB() {
        // Reads the stored rows for the selected user that match the current category's type and
        // author.
        return mCommentDataHelper.getList(CurrentUser.getSelectedUserId(),
                mCategory.getCommentType(), mCategory.getAuthor());
    }

    /**
     * Captures the user id, type and author when the request is made, so database writes go to the
     * requested category even if the user switches tabs or accounts before the response arrives.
     */
    private class CommentAsyncHandler extends BaseTimeLineLoadDataHandler {

        private final long uid = CurrentUser.getSelectedUserId();
        private final CommentDataHelper.CommentType commentType;
        private final Author author;

        public CommentAsyncHandler(final boolean refreshFromTop, final CommentDataHelper.CommentType commentType,
                                   final Author author) {
            super(refreshFromTop, CurrentUser.getCurrentFuuboUser());
            this.commentType = commentType;
            this.author = author;
        }

        @Override
        public List<Comment> parseData(String data) throws Exception {
            // Parses the JSON body into the comment list; processComments runs on it before
            // anything is stored.
            Comment.CommentRequestData result = JSON.parseObject(data, Comment.CommentRequestData.class);

            Comment.processComments(result.comments);

            if (refreshFromTop) {
                // A top refresh that returns a full page of 25 comments wipes every stored row for
                // this account and category. Any other count only trims the table before the new
                // rows go in.
                if (result.comments.size() == 25) {
                    mCommentDataHelper.deleteAll(uid, commentType, author);
                } else {
                    mCommentDataHelper.reduceCommentTable(uid, commentType, author);
                }
            }

            // New rows are inserted for every response, whether it is a top refresh or an older
            // page.
            mCommentDataHelper.bulkInsert(uid, commentType, author, result.comments);

            return result.comments;
        }

        @Override
        public void onPostExecute(List<Comment> result) throws Exception {
            // If the selected account or the shown category changed since the request, only
            // onLoadFinish runs; the rows stored in parseData stay in the database, but the base
            // class never receives this result.
            if (CurrentUser.getSelectedUserId() != mUser.getId() || !author.equals(mCategory.getAuthor())
                    || !commentType.equals(mCategory.getCommentType())) {
                CommentFragment.this.onLoadFinish(refreshFromTop);
            } else {
                super.onPostExecute(result);
                //清除未读评论数量
                if (commentType != CommentDataHelper.CommentType.ToMe &&
                        commentType != CommentDataHelper.CommentType.Poly) {
                    // Mention and ByMe results clear the mention-comment counter, while ToMe and
                    // Poly results clear the comment counter.
                    UnreadCountManager.clearMentionCmt(mUser.getToken());
                } else {
                    UnreadCountManager.clearCmt(mUser.getToken());
                }
            }
        }
    }

    /**
     * 分类
     */
    public static class Category {

        /**
         * Plain pair of author and type; with no equals or hashCode, two categories match only if
         * they are the same object.
         */
        private Author mAuthor;
        private CommentDataHelper.CommentType mCommentType;

        public Category(CommentDataHelper.CommentType commentType, Author author) {
            mAuthor = author;
            mCommentType = commentType;
        }

        public Author getAuthor() {
            return mAuthor;
        }

        public CommentDataHelper.CommentType getCommentType() {
            return mCommentType;
        }

        @Override
        public String toString() {
            // Calls name() on both parts, so both must be non-null here.
            return mAuthor.name() + "_" + mCommentType.name();
        }
    }
}
