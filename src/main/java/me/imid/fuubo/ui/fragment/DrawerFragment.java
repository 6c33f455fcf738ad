/*
 * Runs the side drawer of the Fuubo activity. It shows the current account's avatar and name,
 * lists timeline groups through DrawerGroupAdapter, opens favourites, drafts, search and settings,
 * toggles the nightly theme, and switches, adds or deletes accounts. initView binds the views,
 * draws the header from the stored user and fires a network request, whose handler writes the
 * fresh profile to the database and redraws the header. Tapping the account area swaps the group
 * panel for a multi-user panel with a two-stage fade; isSwitchShow records which panel is up, and
 * two flags block a new swap while a fade runs. Loader results pass their row count to
 * updateDraftCount, and update redraws the header whenever an observed change arrives.
 */
package me.imid.fuubo.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.io.IOException;
import java.util.List;
import java.util.Observable;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.dao.TaskDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.activity.DraftboxActivity;
import me.imid.fuubo.ui.activity.FavTweetsActivity;
import me.imid.fuubo.ui.activity.Fuubo;
import me.imid.fuubo.ui.activity.LoginActivity;
import me.imid.fuubo.ui.activity.PreferenceActivity;
import me.imid.fuubo.ui.activity.SearchActivity;
import me.imid.fuubo.ui.activity.UserInfoActivity;
import me.imid.fuubo.ui.adapter.DrawerGroupAdapter;
import me.imid.fuubo.ui.adapter.MultiUserListAdapter;
import me.imid.fuubo.ui.base.BaseCursorMultiUserFragment;
import me.imid.fuubo.ui.utils.FastImageLoader;
import me.imid.fuubo.vendor.themes.Themes;
import me.imid.fuubo.vendor.weibo.Users;
import me.imid.fuubo.widget.AvatarImageView;

public class DrawerFragment extends BaseCursorMultiUserFragment {

    @Bind(R.id.drawer_header)
    View mHeader;
    @Bind(R.id.image_avatar)
    ImageView mImageAvatar;
    @Bind(R.id.text_name)
    TextView mTextName;
    @Bind(R.id.drop)
    ImageView mDrop;
    @Bind(R.id.group_listview)
    ListView mListView;
    @Bind(R.id.layout_multiuser_list)
    LinearLayout mLayoutAddUser;
    @Bind(R.id.drawer_content)
    View mDrawerContent;
    @Bind(R.id.user_listview)
    ListView mUserListView;
    @Bind(R.id.sidebar_fav)
    ImageView mSidebarFav;
    @Bind(R.id.sidebar_draft)
    ImageView mSidebarDraft;
    @Bind(R.id.sidebar_search)
    ImageView mSidebarSearch;
    @Bind(R.id.sidebar_setting)
    ImageView mSidebarSetting;
    @Bind(R.id.nightly_switch)
    View mNightlySwitch;

    /**
     * Set in initView after initListView has installed its click listener. The listener reads this
     * field only when an item is clicked, by which point it is set.
     */
    private Fuubo mFuubo;
    /**
     * Avatar size in pixels, truncated from the dimension's float value, for example 48.75 becomes
     * 48.
     */
    private int mIconSize;
    /**
     * The user captured in initView, and the object that mGetUserHandler fills with the fetched
     * profile.
     */
    private FuuboUser mUser;
    /**
     * True from the start of the fade-out until the end of the fade-in in showMultiUserList.
     * switchUser ignores taps while it is set.
     */
    private boolean isShowMultiAnimation;
    /**
     * The same guard for hideMultiUserList.
     */
    private boolean isHideMultiAnimation;
    private TaskDataHelper mTaskDataHelper = new TaskDataHelper();
    private DrawerGroupAdapter mDrawerGroupAdapter = new DrawerGroupAdapter();

    /**
     * True while the multi-user panel is shown, or about to be. It is set at once in switchUser
     * and cleared in switchUserSuccess, and deleteCurrentUser reads it to choose its follow-up.
     */
    public boolean isSwitchShow = false;

    /**
     * Callback handed to MultiUserListAdapter in switchUser. Both methods forward back to this
     * fragment.
     */
    public interface SwitchUserListener {
        void switchUserSuccess();

        void deleteUser(FuuboUser fuuboUser);
    }

    /**
     * Receives the Users.show response from refreshUser. parseData turns the JSON into a User,
     * then onPostExecute stores it.
     */
    private FuuboBaseAsyncHandler<User> mGetUserHandler = new FuuboBaseAsyncHandler<User>(){

        @Override
        public User parseData(String json) throws Exception {
            return User.fromJson(json);
        }

        @Override
        public void onPostExecute(User user) throws Exception {
            // Uses mUser, the user the request was made for, not whichever user is current now.
            FuuboUser fuuboUser = mUser;
            fuuboUser.setUser(user);
            // update user
            FuuboUserDataHelper fuuboUserDataHelper = new FuuboUserDataHelper();
            fuuboUserDataHelper.update(fuuboUser);
            // The header is redrawn only if the fetched user is still the current one. If the
            // account was switched while the request ran, only the database row changes.
            if (fuuboUser.equals(CurrentUser.getCurrentFuuboUser())) {
                setUser(fuuboUser);
            }
        }

        @Override
        protected void onUnCaughtThrowable(Throwable e) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_drawer;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // Must run before any bound field is touched below, including in initListView and
        // initSidebar.
        ButterKnife.bind(this, rootView);

        // getDimension returns pixels for the current display, so the avatar request matches the
        // on-screen size.
        mIconSize = (int) (getActivity().getResources().getDimension(R.dimen.drawer_avatar_size));

        mUser = CurrentUser.getCurrentFuuboUser();
        // With no current user, the header keeps its layout defaults and no refresh request is
        // sent.
        if (mUser != null) {
            setUser(mUser);
            refreshUser();
        }

        initListView();
        initSidebar();

        // The host must be the Fuubo activity, or this cast throws ClassCastException.
        mFuubo = (Fuubo) getActivity();
        mHeader.setBackgroundColor(AppData.getResources().getColor(R.color.weibodetail_header_background));

        // Without a transparent system bar, the header's top padding shrinks by the status bar
        // height. For example, a top padding of 80 px and a 24 px status bar leave 56 px.
        if (!mFuubo.shouldUseTransparentSystemBar()) {
            mHeader.setPadding(mHeader.getPaddingLeft(), mHeader.getPaddingTop() - CommonUtils.getStatusBarHeight(AppData.getContext()), mHeader.getPaddingRight(), mHeader.getPaddingBottom());
        }

        rootView.findViewById(R.id.drawer_body).setBackgroundColor(getResources().getColor(R.color.weibodetail_tab));
    }

    private void initListView() {
        // The first group starts highlighted, before any click picks another.
        mDrawerGroupAdapter.setSelectedPosition(0);
        mListView.setAdapter(mDrawerGroupAdapter);

        // Adds the transparent navigation bar height to the existing bottom padding, so the last
        // group can scroll clear of the bar. If the fragment is detached, the application context
        // is used instead.
        mListView.setPadding(mListView.getPaddingLeft(), mListView.getPaddingTop(), mListView.getPaddingRight(),
                CommonUtils.getTransparentNavigationBarHeight(getActivity() == null ? AppData.getContext() : getActivity()) + mListView.getPaddingBottom());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped group becomes highlighted and is passed to the current content
                // fragment. The toolbar title is then set from the content tag, and showContent is
                // called.
                mDrawerGroupAdapter.setSelectedPosition(position);
                mFuubo.getCurFragment().onChangeGroup(position);
                mFuubo.getFuuboToolBarHelper().setTitle(mFuubo.getContentFragmentTag());
                mFuubo.showContent();
            }
        });

        // The scrollbar stays hidden while the drawer is closed or moving. onDrawerOpened turns it
        // back on.
        mListView.setVerticalScrollBarEnabled(false);
    }

    private void initSidebar() {

        mSidebarFav.setImageDrawable(AppData.getDrawable(R.mipmap.sidebar_fav_fuubo));
        mSidebarDraft.setImageDrawable(AppData.getDrawable(R.mipmap.sidebar_draft_fuubo));
        mSidebarSearch.setImageDrawable(AppData.getDrawable(R.mipmap.sidebar_search_fuubo));
        mSidebarSetting.setImageDrawable(AppData.getDrawable(R.mipmap.sidebar_setting_fuubo));

        // These labels have no bound fields, so they are looked up inside mDrawerContent, which
        // must contain them.
        TextView sidebarDraftText = (TextView) mDrawerContent.findViewById(R.id.sidebar_draft_text);
        sidebarDraftText.setTextColor(AppData.getColor(R.color.drawer_text));
        TextView sidebarFavText = (TextView) mDrawerContent.findViewById(R.id.sidebar_fav_text);
        sidebarFavText.setTextColor(AppData.getColor(R.color.drawer_text));
        TextView sidebarSearchText = (TextView) mDrawerContent.findViewById(R.id.sidebar_search_text);
        sidebarSearchText.setTextColor(AppData.getColor(R.color.drawer_text));
        TextView sidebarSettingText = (TextView) mDrawerContent.findViewById(R.id.sidebar_setting_text);
        sidebarSettingText.setTextColor(AppData.getColor(R.color.drawer_text));
    }

    @Override
    public void onResume() {
        super.onResume();
        // checkLoader comes from the base class. The nightly switch is re-synced on every resume,
        // so it matches the theme after the restart that switchNightly triggers.
        checkLoader();
        mNightlySwitch.setSelected(AppData.isNightlyMode());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Drafts are loaded for the current user's id, so a current user must exist when the
        // loader is created.
        return mTaskDataHelper.getCursorLoader(AppData.getContext(), CurrentUser.getCurrentFuuboUser().getId());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
        // The cursor's row count is used as the draft count.
        updateDraftCount(cursor.getCount());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        super.onLoaderReset(loader);
        // A reset loader has no rows, so zero is reported.
        updateDraftCount(0);
    }

    @OnClick(R.id.layout_sidebar_fav)
    void startFav() {
        FavTweetsActivity.startViewFavTweets();
    }

    @OnClick(R.id.layout_sidebar_draft)
    void startDraft() {
        startActivity(new Intent(getActivity(), DraftboxActivity.class));
    }

    @OnClick(R.id.layout_sidebar_search)
    void startSearch() {
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        getActivity().startActivity(searchIntent);
    }

    @OnClick(R.id.layout_sidebar_setting)
    void startSetting() {
        startActivity(new Intent(getActivity(), PreferenceActivity.class));
    }

    @OnClick(R.id.image_avatar)
    void startUserInfo() {
        // Reads the current user at click time, so after a switch it opens the new account's
        // profile.
        UserInfoActivity.startViewUserInfo(getActivity(), CurrentUser.getCurrentFuuboUser().getId());
    }

    @OnClick(R.id.nightly_switch)
    void switchNightly() {
        // If no theme is stored, the default theme name is used. For example, theme "A" and the
        // nightly name "N": a press while on "A" saves "A" as the last daily theme and stores "N".
        // The next press finds "N" and restores "A".
        String selectedTheme = PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_theme),
                AppData.getString(R.string.pref_entries_theme_default_value));
        String nightlyModeName = AppData.getString(R.string.nightly_mode_name);

        if (selectedTheme.equals(nightlyModeName)) {
            String lastDailyTheme = PreferenceUtils.getPrefString(AppData.getString(R.string.pref_key_last_daily_theme),
                    AppData.getString(R.string.pref_entries_theme_default_value));
            PreferenceUtils.setPrefString(AppData.getString(R.string.pref_key_theme), lastDailyTheme);
        } else {
            PreferenceUtils.setPrefString(AppData.getString(R.string.pref_key_last_daily_theme), selectedTheme);
            PreferenceUtils.setPrefString(AppData.getString(R.string.pref_key_theme), nightlyModeName);
        }

        // Themes is told about the change only after the preference has been written.
        Themes.onThemeChanged();

        ((Fuubo) getActivity()).closeDrawer(new Runnable() {
            @Override
            public void run() {
                Intent restart = new Intent(getActivity(), Fuubo.class);
                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                restart.putExtra("extra_open_drawer", false);
                getActivity().startActivity(restart);
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    @OnLongClick(R.id.image_avatar)
    boolean deleteCurrentUser() {
        // This user supplies only the name in the message. The delete below reads the current user
        // again when the button is pressed.
        final FuuboUser fuuboUser = CurrentUser.getCurrentFuuboUser();
        AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(getActivity());
        builder.setMessage(String.format(getResources().getString(R.string.dialog_delete_user_msg), fuuboUser.getScreenName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FuuboUserDataHelper fuuboUserDataHelper = new FuuboUserDataHelper();
                        // The user list is read after the delete, and the branches depend on the
                        // remaining count.
                        fuuboUserDataHelper.delete(CurrentUser.getCurrentFuuboUser());
                        List<FuuboUser> users = fuuboUserDataHelper.getFuuboUsers();
                        // No accounts left: open login and finish this activity. One left: make it
                        // current, and close the switch panel if it is open. More than one: ask
                        // the user to pick, opening the panel if it is closed; the longer toast
                        // accompanies the panel opening.
                        if (users.size() == 0) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        } else if (users.size() == 1) {
                            CurrentUser.setCurrentUser(users.get(0));
                            if (isSwitchShow) {
                                switchUserSuccess();
                            }
                        } else {
                            if (isSwitchShow) {
                                Toast.makeText(getActivity(), R.string.toast_select_user, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.toast_select_user, Toast.LENGTH_LONG).show();
                                switchUser();
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.show();
        return true;
    }

    public DrawerGroupAdapter getDrawerGroupAdapter() {
        return mDrawerGroupAdapter;
    }

    public void onDrawerOpened() {
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(true);
        }
    }

    public void onDrawerDraggingOrSettling() {
        if (mListView != null) {
            mListView.setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Called from the multi-user list. It deletes the given account and then closes the panel
     * through switchUserSuccess, without changing which user is current.
     */
    public void deleteUser(final FuuboUser fuuboUser) {
        AlertDialog.Builder builder = FuuboMaterialDialogBuilder.newBuilder(getActivity());
        builder.setMessage(String.format(getResources().getString(R.string.dialog_delete_user_msg), fuuboUser.getScreenName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FuuboUserDataHelper fuuboUserDataHelper = new FuuboUserDataHelper();
                        fuuboUserDataHelper.delete(fuuboUser);
                        switchUserSuccess();
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Draws the avatar at mIconSize, sets the screen name, and lets AvatarImageView apply the VIP
     * marker for that user.
     */
    private void setUser(FuuboUser fuuboUser) {
        FastImageLoader.with(getActivity()).loadDrawerAvatar(mImageAvatar, fuuboUser.getUser(), mIconSize);
        mTextName.setText(fuuboUser.getScreenName());
        AvatarImageView.setVipType(fuuboUser.getUser(), mImageAvatar);
    }

    private void refreshUser() {
        try {
            // Sends the selected user id and token. The result arrives later in mGetUserHandler.
            // An IOException here only prints a stack trace, so the header keeps the stored data.
            Users.show(CurrentUser.getSelectedUserId(), CurrentUser.getToken(), mGetUserHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateDraftCount(int count) {
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        setUser(CurrentUser.getCurrentFuuboUser());
    }

    @OnClick(R.id.layout_adduser)
    void switchUser() {
        // Taps during either fade are ignored, so the two panels cannot both be mid-transition.
        if (isShowMultiAnimation || isHideMultiAnimation) {
            return;
        }
        // Acts as a toggle. A tap while the panel is shown closes it through switchUserSuccess.
        if (isSwitchShow) {
            switchUserSuccess();
        } else {
            showMultiUserList();
            // A fresh adapter is built each time the panel opens, so the account list reflects the
            // latest state.
            MultiUserListAdapter multiUserListAdapter = new MultiUserListAdapter(getActivity(), new SwitchUserListener() {
                @Override
                public void switchUserSuccess() {
                    DrawerFragment.this.switchUserSuccess();
                }

                @Override
                public void deleteUser(FuuboUser fuuboUser) {
                    DrawerFragment.this.deleteUser(fuuboUser);
                }
            });
            mUserListView.setAdapter(multiUserListAdapter);
            // Set before the fades finish. Later taps are held off by the animation flags, not by
            // this field.
            isSwitchShow = true;
        }
    }

    @OnClick(R.id.add_user)
    void addUser() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public void switchUserSuccess() {
        // Reloads the group list from the current content fragment before the panel closes, so the
        // groups reflect the account now selected.
        mDrawerGroupAdapter.setData(mFuubo.getCurFragment().getGroupDatas());
        hideMultiUserList();
        isSwitchShow = false;
    }

    private void showMultiUserList() {
        // The drop arrow rotates 180° about the X axis on each call, so one show plus one hide
        // returns it to where it started.
        mDrop.animate().rotationXBy(180).setDuration(700);
        final Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_from_bottom_to_top);
        final Animation fadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_from_top_to_bottom);
        mDrawerContent.startAnimation(fadeout);
        // The guard flag goes up when the fade-out starts and comes down only when the fade-in in
        // the second listener ends, so it covers both stages.
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShowMultiAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content panel is hidden before the user list is shown and faded in, so the
                // two never share the space.
                mDrawerContent.setVisibility(View.GONE);
                mLayoutAddUser.setVisibility(View.VISIBLE);
                mLayoutAddUser.startAnimation(fadein);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isShowMultiAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void hideMultiUserList() {
        // Mirrors showMultiUserList with the panels swapped, fading the user list out and the
        // drawer content back in.
        mDrop.animate().rotationXBy(180).setDuration(700);
        final Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout_from_bottom_to_top);
        final Animation fadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_from_top_to_bottom);
        mLayoutAddUser.startAnimation(fadeout);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Raised for the whole hide sequence and cleared when the content fade-in ends.
                isHideMultiAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutAddUser.setVisibility(View.GONE);
                mDrawerContent.setVisibility(View.VISIBLE);
                mDrawerContent.startAnimation(fadein);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHideMultiAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
