/*
 * Runs the Weibo SSO OAuth flow and hands the result back to the calling activity. onCreate binds
 * the views and sets up the toolbar, then refreshAndOauth picks an ApiKey, builds AuthInfo and an
 * SsoHandler, and starts authorization with an AuthListener. onActivityResult passes results on to
 * that handler, which reports through the listener. On success, a FuuboUser and the ApiKey are
 * returned with RESULT_OK and a preference flag is set. On an error or cancel, a toast is shown
 * and the activity finishes.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.FuuboUser;
import me.imid.fuubo.type.weibo.ApiKey;
import me.imid.fuubo.ui.base.BaseFuuboActivity;

public class OauthActivity extends BaseFuuboActivity {

    public static final String EXTRA_API_KEY = "extra_apikey";
    public static final String EXTRA_RESULT_USER = "extra_result_user";

    @Bind(R.id.tool_title) TextView mToolTitle;
    @Bind(R.id.tail) TextView mTail;
    @Bind(R.id.tool_bar) Toolbar mToolBar;
    @Bind(R.id.switch_tail) View mSwitchTail;

    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private AuthInfo mAuthInfo;
    private int mApiKeyIndex;
    private ApiKey mApiKey;
    /**
     * Indexed by mApiKeyIndex, so valid indexes are 0 and 1; index 0 labels the tail with
     * app_name, and any other index labels it with fuubo_meizu.
     */
    private final ApiKey[] APIKEYS = {
            new ApiKey("Fuubo", "YOUR_APP_KEY", "YOUR_APP_SECRET"),
            new ApiKey("Fuubo.Meizu", "YOUR_MEIZU_APP_KEY", "YOUR_MEIZU_APP_SECRET")};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the index so the first authorization always uses the first key, whatever was set
        // before.
        mApiKeyIndex = 0;
        setContentView(R.layout.activity_oauth);
        ButterKnife.bind(this);
        initViews();
        refreshAndOauth();
    }

    private void initViews() {
        mToolBar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mToolTitle.setText(R.string.title_login_weibo);
    }

    @OnClick(R.id.switch_tail)
    void switchTail() {
    }

    /**
     * Reads mApiKeyIndex at call time, so a caller of setApiKeyIndex must call this afterwards for
     * the change to take effect; an index outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public void refreshAndOauth() {
        mApiKey = APIKEYS[mApiKeyIndex];
        if (mApiKeyIndex == 0)
            mTail.setText(R.string.app_name);
        else
            mTail.setText(R.string.fuubo_meizu);
        // The second argument is the redirect URL, and the third is a comma-separated scope list,
        // built by string concatenation.
        mAuthInfo = new AuthInfo(this, mApiKey.getKey(), "https://api.weibo.com/oauth2/default.html",
                "friendships_groups_read,friendships_groups_write," +
                        "follow_app_official_microblog");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO login returns through this activity result, so the handler must see it for the
        // AuthListener to be called; it is skipped if no handler exists.
        if(mSsoHandler != null)
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    public void setApiKeyIndex(int index) {
        mApiKeyIndex = index;
    }

    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // Long.parseLong throws if the token's uid is null or not a decimal number.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_USER, new FuuboUser(
                    Long.parseLong(mAccessToken.getUid()), mAccessToken.getToken()));
            // Returns the key that was actually used, so the caller can tell which app key issued
            // the token.
            result.putExtra(EXTRA_API_KEY, mApiKey);
            OauthActivity.this.setResult(RESULT_OK, result);
            // The flag is written only on success, after the result is set and before finishing.
            PreferenceUtils.setPrefBoolean(AppData.getString(R.string.pref_key_has_fuck_oauth), true);
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            loginFail();
        }

        @Override
        public void onCancel() {
            loginFail();
        }
    }

    /**
     * No setResult is called on this path, so the caller receives the default RESULT_CANCELED.
     */
    private void loginFail() {
        Toast.makeText(this, R.string.error_loading_login, Toast.LENGTH_SHORT).show();
        finish();
    }
}
