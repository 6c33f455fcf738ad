/*
 * Routes the app launch: it opens LoginActivity when CurrentUser has no current user, otherwise
 * the Fuubo activity. It then finishes itself so it does not stay in the back stack. It sets no
 * content view, and swipe-back is disabled.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.ui.base.BaseFuuboActivity;

public class WelcomeActivity extends BaseFuuboActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断一下是显示登陆页面，还是显示首页
        if (CurrentUser.getCurrentFuuboUser() == null) {
            Intent startLoginApp = new Intent(this, LoginActivity.class);
            startActivity(startLoginApp);
        } else {
            startFuuboActivity();
        }
        finish();
    }

    private void startFuuboActivity() {
        Intent newIntent = new Intent();
        newIntent.setClass(this, Fuubo.class);
        startActivity(newIntent);
    }

    @Override
    protected boolean canSetupSwipeBack() {
        return false;
    }

}
