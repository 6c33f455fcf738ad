/*
 * Runs the login screen: an animated wave spreads from the floating button until the user taps it,
 * which opens OauthActivity for a result. On success the returned user and API key are kept, and
 * the user's profile is fetched asynchronously. The account is then inserted or updated in the
 * local user store and made the current user before the Fuubo activity replaces this one.
 * MobclickAgent analytics sessions follow onResume and onPause.
 */
package me.imid.fuubo.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.ApiKey;
import me.imid.fuubo.type.weibo.User;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.vendor.weibo.Users;
import me.imid.fuubo.vendor.zhuge.ZhugeAnalytics;
import me.imid.fuubo.widget.WaveSpreadView;

public class LoginActivity extends BaseFuuboActivity {
    private static final int REQUEST_OAUTH_WEIBO = 0;
    private static final int REQUEST_OAUTH_FANFOU = 1;

    /**
     * Account returned by OAuth; filled with its profile and API key in the async callback, then
     * read again by loginSuccess.
     */
    private FuuboUser mLoginedUser;
    private ApiKey mApiKey;
    private FuuboUserDataHelper mUserDataHelper;

    @Bind(R.id.container)
    FrameLayout mContainer;
    @Bind(R.id.text_loading)
    TextView mTextLoading;
    @Bind(R.id.wavespreadview)
    WaveSpreadView mWaveSpreadView;
    @Bind(R.id.fap)
    ImageView mFap;

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserDataHelper = new FuuboUserDataHelper();
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView so the lookups find the inflated layout; initViews
        // runs later in onPostCreate, once the fields are set.
        ButterKnife.bind(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected boolean canSetupSwipeBack() {
        return false;
    }

    private void initViews() {
        int fapMargin = (int)AppData.getDimension(R.dimen.login_fap_padding);
        // Half the button size is its radius, used to put the wave's center on the button's
        // center.
        float fapRadius = AppData.getDimension(R.dimen.login_fap_size) / 2;
        int navigationBarHeight = CommonUtils.getTransparentNavigationBarHeight(this) + fapMargin;
        mContainer.setBackgroundColor(AppData.getColor(R.color.theme_color));

        // With a transparent system bar the bottom padding also covers the transparent navigation
        // bar height, so the button sits above it.
        if(!shouldUseTransparentSystemBar())
            mFap.setPadding(0, 0, fapMargin, fapMargin);
        else
            mFap.setPadding(0, 0, fapMargin, navigationBarHeight);

        // Usable height: the real screen height minus the navigation bar, plus back any part of
        // that bar that is transparent.
        int y = CommonUtils.getDislayRealSize(this).y - CommonUtils.getNavigationBarHeight(this)
                        + CommonUtils.getTransparentNavigationBarHeight(this);
        int x = CommonUtils.getDislayRealSize(this).x;

        float waveY;
        int waveX;
        // Example: width 1080, margin 48, radius 84 gives waveX = 1080 - 48 - 84 = 948. waveY
        // starts from the usable height, subtracts navigationBarHeight (margin plus transparent
        // bar) and the radius, then one status bar height, or two without a transparent system
        // bar.
        waveY = y - navigationBarHeight - fapRadius;
        waveX = (int)(x - fapMargin - fapRadius);
        if(!shouldUseTransparentSystemBar())
            waveY -= CommonUtils.getStatusBarHeight(this) * 2;
        else
            waveY -= CommonUtils.getStatusBarHeight(this);

        mWaveSpreadView.setCenter(waveX, (int)waveY);
        mWaveSpreadView.setCircleCount(4);
        mWaveSpreadView.setColor(AppData.getColor(R.color.white));
        mWaveSpreadView.setDuration(10);
        mWaveSpreadView.setMinRadius(0);
        // The largest ring may grow to the full screen height.
        mWaveSpreadView.setMaxRadius(CommonUtils.getDislayRealSize(AppData.getContext()).y);
        mWaveSpreadView.startSpread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.fap)
    void startOauth() {
        Intent intent = new Intent(this, OauthActivity.class);
        startActivityForResult(intent, REQUEST_OAUTH_WEIBO);
        AppData.setIsWeibo(true);
    }

    private void onOauthSucceed(FuuboUser user) {
        mLoginedUser = user;
        //load user info
        try {
            Users.show(mLoginedUser.getId(), mLoginedUser.getToken(), new FuuboBaseAsyncHandler<User>() {

                @Override
                public void onPreExecute() {
                    mTextLoading.setText(R.string.loading_userinfo);
                    mWaveSpreadView.stopSpread();
                }

                @Override
                public void onPostExecute(User contact) throws IOException {
                    mLoginedUser.setUser(contact);
                    mLoginedUser.setApiKey(mApiKey);
                    // update returns the number of rows changed. A result of 0 means the account
                    // is new and is saved; otherwise the existing record was refreshed and a toast
                    // names it.
                    int updateCount = mUserDataHelper.update(mLoginedUser);
                    if(updateCount == 0) {
                        mUserDataHelper.save(mLoginedUser);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_update_user, mLoginedUser.getScreenName()), Toast.LENGTH_SHORT).show();
                    }
                    loginSuccess();
                }

                @Override
                public void onUnCaughtThrowable(Throwable throwable) {
                    Toast.makeText(getApplicationContext(), R.string.error_loading_userinfo, Toast.LENGTH_SHORT).show();
                    loginFail();
                }

                @Override
                public User parseData(String response) {
                    return User.fromJson(response);
                }
            });

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), R.string.error_loading_login, Toast.LENGTH_SHORT).show();
            loginFail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_OAUTH_WEIBO: {
                if(resultCode == RESULT_OK) {
                    // mApiKey must be set before onOauthSucceed, since the profile callback
                    // attaches it to the user before storing. A result other than RESULT_OK does
                    // nothing and leaves the login screen up.
                    mApiKey = (ApiKey)data.getSerializableExtra("extra_apikey");
                    FuuboUser user = (FuuboUser)data.getSerializableExtra("extra_result_user");
                    onOauthSucceed(user);
                }
                break;
            }
            case REQUEST_OAUTH_FANFOU: {
                break;
            }
        }
    }

    private void loginFail() {
    }

    private void loginSuccess() {
        ZhugeAnalytics.identify(mLoginedUser);
        CurrentUser.setCurrentUser(mLoginedUser.getId());

        // finish removes the login screen, so Back from the Fuubo activity does not return here.
        startActivity(new Intent(this, Fuubo.class));
        finish();
    }
}
