package me.imid.fuubo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.UserInfoFragment;

/**
 * Shows a user's profile in a swipe-back screen, chosen by numeric uid or by screen name. The
 * static starters put exactly one of "extra_uid" or "extra_screenname" into the intent. In
 * onCreate, parseIntent turns that extra into a UserInfoFragment, which is placed in
 * R.id.container under its class-name tag. onResumeFragments then looks the fragment up by that
 * same tag, so the field points at the instance the manager actually holds.
 */
public class UserInfoActivity extends BaseSwipeBackActivity {
    private UserInfoFragment mUserInfoFragment;

    public static void startViewUserInfo(Activity activity, String screenName) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("extra_screenname", screenName);
        activity.startActivity(intent);
    }

    public static void startViewUserInfo(Activity activity, long uid) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("extra_uid", uid);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container_noswiper);
        parseIntent();
        // No usable extra was found, so the activity closes instead of showing an empty container.
        if (mUserInfoFragment == null) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.container, mUserInfoFragment, UserInfoFragment.class.getName());
            ft.commit();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        FragmentManager fm = getSupportFragmentManager();
        // The lookup relies on the tag used in onCreate; changing one tag without the other leaves
        // the field null.
        mUserInfoFragment = (UserInfoFragment)fm.findFragmentByTag(UserInfoFragment.class.getName());
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // -1 marks "no uid"; a real uid wins over any screen name, so an intent carrying both
        // opens by uid.
        long uid = intent.getLongExtra("extra_uid", -1);
        if (uid != -1) {
            mUserInfoFragment = UserInfoFragment.newInstance(uid);
        } else {
            String screen_name = intent.getStringExtra("extra_screenname");
            if (screen_name != null) {
                mUserInfoFragment = UserInfoFragment.newInstance(screen_name);
            }
        }
    }

    public UserInfoFragment getUserInfoFragment(){
        return mUserInfoFragment;
    }
}
