/*
 * Shows one user's profile by hosting a UserInfoParallaxFragment. The fragment is built from
 * whichever identifier the launching Intent carries, checked in this order: user JSON, numeric
 * uid, screen name, then a "me.imid.fuubo" URI with a screen_name query parameter. onCreate parses
 * the Intent first. If no fragment was built, it finishes; otherwise it commits the fragment under
 * its class-name tag and prepares the toolbar. onResumeFragments looks the fragment up again by
 * that tag. onHeaderTranslate and setScreenName are public hooks that fade in the toolbar
 * background and title and set the title text, and tapping the toolbar scrolls the fragment to its
 * top.
 */
package me.imid.fuubo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.base.BaseFuuboSwipeRefreshActivity;
import me.imid.fuubo.ui.fragment.userinfo.UserInfoParallaxFragment;

/**
 * 查看用户信息
 */
public class UserInfoActivity extends BaseFuuboSwipeRefreshActivity {
    /**
     * These keys are private, so only the static starters and createViewUserInfoIntent below can
     * build Intents that parseIntent understands.
     */
    private static final String EXTRA_UID = "extra_uid";
    private static final String EXTRA_USER_JSON = "extra_user_json";
    private static final String EXTRA_SCREENNAME = "extra_screenname";
    private static final String EXTRA_VIEW_FOLLOWERS = "extra_view_followers";
    @Bind(R.id.tool_bar)
    Toolbar mToolbar;
    @Bind(R.id.tool_title)
    TextView mToolTitle;
    /**
     * 查看粉丝时，初始是选中粉丝
     */
    private boolean mViewFollowers;

    private UserInfoParallaxFragment mUserInfoFragment;
    /**
     * Remembers whether the title has already been faded in, so each fade animation starts once
     * per change rather than on every scroll callback.
     */
    private boolean isShowTitle = false;

    @OnClick(R.id.tool_bar)
    void scrollToTop() {
        // This uses the instance that onResumeFragments last found by tag.
        mUserInfoFragment.scrollToTop();
    }

    public static void startViewUserInfo(Activity activity, String screenName) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra(EXTRA_SCREENNAME, screenName);
        activity.startActivity(intent);
    }

    /**
     * A null user starts nothing, so the activity is never opened without an identifier from this
     * overload.
     */
    public static void startViewUserInfo(Activity activity, User user) {
        if (null != user) {
            Intent intent = new Intent(activity, UserInfoActivity.class);
            intent.putExtra(EXTRA_USER_JSON, user.getJson());
            activity.startActivity(intent);
        }
    }

    public static void startViewUserInfo(Activity activity, long uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        activity.startActivity(intent);
    }

    /**
     * Returns the Intent instead of starting it, so the caller chooses how to launch it.
     * viewFollowers makes onCreate open the fragment on its followers page.
     */
    public static Intent createViewUserInfoIntent(Context context, User user, boolean viewFollowers) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(EXTRA_USER_JSON, user.getJson());
        intent.putExtra(EXTRA_VIEW_FOLLOWERS, viewFollowers);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        ButterKnife.bind(this);
        // parseIntent is the only place onCreate assigns mUserInfoFragment, so it must run before
        // the null check. When the Intent holds nothing usable, the field stays null and the
        // activity finishes.
        parseIntent();

        if (null == mUserInfoFragment) {
            finish();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The tag is the class name so that onResumeFragments can find this same fragment
            // instance.
            fragmentTransaction.replace(R.id.container, mUserInfoFragment, UserInfoParallaxFragment.class.getName());
            fragmentTransaction.commit();
            setupActionBar();
            // commit only schedules the transaction, so this call reaches the fragment before the
            // transaction has run.
            if (mViewFollowers)
                mUserInfoFragment.setInitialPageFollowers();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        //此处重新找回mUserInfoFragment
        mUserInfoFragment = (UserInfoParallaxFragment) getSupportFragmentManager()
                .findFragmentByTag(UserInfoParallaxFragment.class.getName());
    }

    @Override
    protected void setStatusViewBackground(View statusView) {
        statusView.setBackgroundColor(getResources().getColor(R.color.weibodetail_header_background));
    }


    /**
     * 滚动过程中，Header的动画callback
     *
     * @param translate 0表示，完全透明，1表示完全不透明，反之，表示正在从透明到不透明之间变化
     */
    public void onHeaderTranslate(float translate) {
        // The alpha byte is (int)(255 * translate) shifted to the top, and OR with 0xffffff leaves
        // all RGB bits set. AND with the header color then keeps the color's RGB and takes the
        // smaller alpha. For example, translate 0.5 gives 127, so 0x7Fffffff & color yields the
        // header RGB at alpha 0x7F if the color is opaque.
        int color = (((int) (0xFF * translate)) << 24 | 0xffffff) & getResources().getColor(R.color.weibodetail_header_background);
        mToolbar.setBackgroundColor(color);
        // The title fades in only when translate is exactly 1; any other value fades it out.
        // isShowTitle stops the same animation from being restarted.
        if (translate * 0xFF == 0xFF && !isShowTitle) {
            mToolTitle.animate().alpha(1);
            isShowTitle = true;
        } else if (translate * 0xFF != 0xFF && isShowTitle) {
            mToolTitle.animate().alpha(0);
            isShowTitle = false;
        }
    }

    public void setScreenName(CharSequence screenName) {
        mToolTitle.setText(screenName);
    }

    private void setupActionBar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is made visible at alpha 0 so onHeaderTranslate can animate it in without
        // changing its visibility.
        mToolTitle.setVisibility(View.VISIBLE);
        mToolTitle.setAlpha(0);
    }


    private void parseIntent() {
        Intent intent = getIntent();
        mViewFollowers = intent.getBooleanExtra(EXTRA_VIEW_FOLLOWERS, false);
        String userJson = intent.getStringExtra(EXTRA_USER_JSON);
        if (!TextUtils.isEmpty(userJson)) {
            mUserInfoFragment = UserInfoParallaxFragment.newInstanceFromJson(userJson);
        } else {
            // -1 marks a missing uid, so an actual uid of -1 falls through to the screen-name and
            // URI checks.
            long uid = intent.getLongExtra(EXTRA_UID, -1L);
            if (-1L != uid) {
                mUserInfoFragment = UserInfoParallaxFragment.newInstanceFromUid(uid);
            } else {
                String screenName = intent.getStringExtra(EXTRA_SCREENNAME);
                if (!TextUtils.isEmpty(screenName)) {
                    mUserInfoFragment = UserInfoParallaxFragment.newInstanceFromScreenName(screenName);
                } else {
                    Uri uri = intent.getData();
                    // A URI is accepted only with the "me.imid.fuubo" scheme, and only when its
                    // screen_name parameter is non-empty.
                    if (null != uri && "me.imid.fuubo".equals(uri.getScheme())) {
                        screenName = uri.getQueryParameter("screen_name");
                        if (!TextUtils.isEmpty(screenName)) {
                            mUserInfoFragment = UserInfoParallaxFragment.newInstanceFromScreenName(screenName);
                            // Returning here skips the finish call below.
                            return;
                        }
                    }
                    // Reached only when no source matched. mUserInfoFragment stays null, so
                    // onCreate also takes its finish branch.
                    finish();
                }
            }
        }
    }

    /**
     * Returns null if no identifier was found in the Intent.
     */
    public UserInfoParallaxFragment getUserInfoFragment() {
        return mUserInfoFragment;
    }
}
