/*
 * Serves as the base for fragments that show a user profile: mGetUserHandler parses a fetched user
 * and passes it to the subclass's setUser. mDataType records where the shown user came from. For
 * Friend or FuuboUser, the new user data is also written back to the matching stored record, so
 * mFriend or mFuuboUser must be set before a fetch. Server skips storage.
 */
package me.imid.fuubo.ui.base;

import me.imid.common.utils.DebugLog;
import me.imid.fuubo.R;
import me.imid.fuubo.dao.FriendDataHelper;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.Friend;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.widget.FuuboToast;

public abstract class BaseUserInfoFragment extends BaseV4Fragment {
    protected abstract void setUser(User user);

    protected FuuboUser mFuuboUser;
    protected Friend mFriend;
    /**
     * The helper is tied to the user selected when this fragment is constructed.
     */
    protected FriendDataHelper mFriendDataHelper = new FriendDataHelper(CurrentUser.getSelectedUserId());
    protected DataType mDataType = DataType.Server;
    protected FuuboBaseAsyncHandler<User> mGetUserHandler = new FuuboBaseAsyncHandler<User>() {
        @Override
        public void onPostExecute(User result) throws Exception {
            setUser(result);
            if (mDataType == DataType.Friend) {
                mFriend.setUser(result);
                mFriendDataHelper.update(mFriend);
            }
            else if (mDataType == DataType.FuuboUser) {
                mFuuboUser.setUser(result);
                new FuuboUserDataHelper().update(mFuuboUser);
            }
        }

        @Override
        public User parseData(String data) throws Exception {
            return User.fromJson(data);
        }

        @Override
        protected void onUnCaughtThrowable(Throwable t) {
            DebugLog.e(t.toString());
            // A WeiboException is only logged; any other failure also shows a refresh-failed
            // toast.
            if (t instanceof WeiboException) {
                WeiboException e = (WeiboException) t;
            } else {
                FuuboToast.makeText(getActivity(), R.string.toast_refresh_userinfo_fail, FuuboToast.ToastType.FAIL, 2000)
                        .show();
            }
        }
    };

    protected enum DataType {FuuboUser, Friend, Server}
}
