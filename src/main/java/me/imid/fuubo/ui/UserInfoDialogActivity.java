package me.imid.fuubo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.imid.common.utils.SmartBarUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseActivity;
import me.imid.fuubo.ui.fragment.UserInfoDialogFragment;

/**
 * Shows a user's profile as a dialog-style screen, chosen by uid, by screen name, or by the
 * "screen_name" query parameter of a data URI with the "me.imid.fuubo" scheme. onCreate calls
 * SmartBarUtils.hide on the decor view before setting the layout, then parseIntent builds a
 * UserInfoDialogFragment from whichever source is found first. The fragment is added only on a
 * first launch. onResumeFragments re-reads it by its class-name tag, so after recreation the field
 * refers to the instance the manager restored.
 */
public class UserInfoDialogActivity extends BaseActivity {
    private UserInfoDialogFragment mUserInfoFragment;

    public static void startViewUserInfo(Activity activity, long uid) {
        Intent intent = new Intent(activity, UserInfoDialogActivity.class);
        intent.putExtra("extra_uid", uid);
        activity.startActivity(intent);
    }

    public static void startViewUserInfo(Activity activity, String screenName) {
        Intent intent = new Intent(activity, UserInfoDialogActivity.class);
        intent.putExtra("extra_screenname", screenName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it acts on the window before the content layout is set.
        SmartBarUtils.hide(getWindow().getDecorView());
        setContentView(R.layout.activity_userinfo_dialog);
        parseIntent();
        // Finishing when nothing identifies a user keeps the dialog from opening empty.
        if (mUserInfoFragment == null) {
            finish();
        } else if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, mUserInfoFragment, UserInfoDialogFragment.class.getName());
            ft.commit();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fm = getSupportFragmentManager();
        mUserInfoFragment = (UserInfoDialogFragment) fm.findFragmentByTag(UserInfoDialogFragment.class.getName());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // Lookup order is uid extra, then screen name extra, then URI; -1 means the uid extra is
        // absent.
        long uid = intent.getLongExtra("extra_uid", -1);
        if (uid != -1) {
            mUserInfoFragment = UserInfoDialogFragment.newInstance(uid);
        } else {
            String screen_name = intent.getStringExtra("extra_screenname");
            if (screen_name == null) {
                Uri data = intent.getData();
                // URIs with any other scheme, or with no data, are ignored, leaving the screen
                // name null and the activity finishing.
                if (data != null && "me.imid.fuubo".equals(data.getScheme())) {
                    screen_name = data.getQueryParameter("screen_name");
                }
            }
            if (screen_name != null) {
                mUserInfoFragment = UserInfoDialogFragment.newInstance(screen_name);
            }
        }
    }

}
