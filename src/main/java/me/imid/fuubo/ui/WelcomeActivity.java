package me.imid.fuubo.ui;

import android.content.Intent;
import android.os.Bundle;

import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.ui.base.BaseActivity;

/**
 * Routes the launch to LoginActivity when CurrentUser has no current user, and to the main Fuubo
 * screen otherwise, then finishes so this screen does not stay in the back stack.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        if (CurrentUser.getCurrentFuuboUser() == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            startFuuboActivity();
        }
        finish();
    }

    private void startFuuboActivity() {
        Intent intent = new Intent();
        intent.setClass(this, Fuubo.class);
        startActivity(intent);
    }
}
