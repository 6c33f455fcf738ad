/*
 * Abstract base for fragments that show one user, identified by a screen name or uid in the
 * arguments. parseIntent first looks the user up in the friend store, then in the Fuubo user
 * store, records where it was found in mDataType, and passes any cached user to setUser.
 * refreshUser then fetches the user from the server, and the handler passes the result to setUser
 * and writes it back to the store it came from. parseIntent must run before refreshUser, which
 * dereferences mFriend or mFuuboUser according to mDataType. mColorToast is not assigned here, so
 * a subclass has to set it before a refresh.
 */
package me.imid.fuubo.ui.fragment;

import android.os.Bundle;

import java.io.IOException;

import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.FriendDataHelper;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Friend;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.base.BaseFragment;
import me.imid.fuubo.vendor.weibo.Users;

public abstract class BaseUserInfoFragment extends BaseFragment {
    public static final String EXTRA_SCREENNAME = "extra_screenname";
    public static final String EXTRA_UID = "extra_uid";

    protected String mScreenName;
    /**
     * -1 means no uid was supplied.
     */
    protected long mUid;

    protected FriendDataHelper mFriendDataHelper;
    protected Friend mFriend;
    protected User mUser;
    protected FuuboUser mFuuboUser;

    protected ColorToast mColorToast;

    protected DataType mDataType = DataType.Server;

    protected BaseUserInfoFragment() {
        // The friend store is scoped to the user id selected at construction time; a later change
        // of selected user does not affect it.
        mFriendDataHelper = new FriendDataHelper(CurrentUser.getSelectedUserId());
    }

    protected void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mScreenName = bundle.getString(EXTRA_SCREENNAME);
            mUid = bundle.getLong(EXTRA_UID, -1);
            //如果两个都没有，直接结束
            if (mScreenName == null && mUid == -1) {
                return;
            }
            // Resetting to Server means only a hit in one of the stores changes the source.
            mDataType = DataType.Server;
            // The uid takes priority when both are given; the screen name is the lookup key only
            // when no uid is present.
            if (mUid == -1) {
                mFriend = mFriendDataHelper.queryWithName(mScreenName);
                if (mFriend != null) {
                    mDataType = DataType.Friend;
                    setUser(mFriend.getUser());
                } else {
                    mFuuboUser = new FuuboUserDataHelper().query(mScreenName);
                    if (mFuuboUser != null) {
                        mDataType = DataType.FuuboUser;
                        setUser(mFuuboUser.getUser());
                    }
                }
            } else {
                mFriend = mFriendDataHelper.query(mUid);
                if (mFriend != null) {
                    mDataType = DataType.Friend;
                    setUser(mFriend.getUser());
                } else {
                    mFuuboUser = new FuuboUserDataHelper().query(mUid);
                    if (mFuuboUser != null) {
                        mDataType = DataType.FuuboUser;
                        setUser(mFuuboUser.getUser());
                    }
                }
            }
        }
    }

    protected void refreshUser() {
        try {
            // Server-sourced users are fetched by uid when one is known and by screen name
            // otherwise. Stored users are fetched by the id from their stored record.
            if (mDataType == DataType.Server) {
                if (mUid != -1) {
                    Users.show(mUid, CurrentUser.getToken(), mGetUserHandler);
                } else {
                    Users.show(mScreenName, CurrentUser.getToken(), mGetUserHandler);
                }
            } else if (mDataType == DataType.Friend) {
                Users.show(mFriend.getUid(), CurrentUser.getToken(), mGetUserHandler);
            } else {
                Users.show(mFuuboUser.getId(), CurrentUser.getToken(), mGetUserHandler);
            }
        } catch (IOException e) {
            // An IOException thrown while sending shows the red failure toast; the handler is not
            // called.
            mColorToast.makeText(R.string.toast_refresh_userinfo_fail, ColorToast.ToastColor.RED, 2500);
        }
    }

    protected FuuboBaseAsyncHandler<User> mGetUserHandler = new FuuboBaseAsyncHandler<User>() {
        @Override
        public void onPostExecute(User result) throws Exception {
            // The view is updated first, and then the fresh data replaces the cached copy in
            // whichever store supplied it; Server-sourced users are not stored.
            setUser(result);
            if (mDataType == DataType.Friend) {
                mFriend.setUser(result);
                mFriendDataHelper.update(mFriend);
            } else if (mDataType == DataType.FuuboUser) {
                    mFuuboUser.setUser(result);
                    new FuuboUserDataHelper().update(mFuuboUser);
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable throwable) {
            // An API error shows the message text and then, 1500 ms later, closes the host
            // activity if the fragment is still attached. Any other failure only shows a generic
            // red toast.
            if (throwable instanceof WeiboException) {
                WeiboException exception = (WeiboException) throwable;
                mColorToast.makeText(exception.getError(), ColorToast.ToastColor.RED, 2500);
                mColorToast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, 1500);
            } else {
                mColorToast.makeText(R.string.toast_refresh_userinfo_fail, ColorToast.ToastColor.RED, 2500);
            }
        }

        @Override
        public User parseData(String data) throws Exception {
            return User.fromJson(data);
        }
    };

    /**
     * Called with the cached user from parseIntent and again with the fresh user from the server.
     */
    protected abstract void setUser(User user);


    protected enum DataType {
        FuuboUser, Friend, Server
    }

}
