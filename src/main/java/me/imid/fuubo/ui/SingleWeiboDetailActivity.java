/*
 * Hosts a single WeiboDetailFragment for a status passed as a JSON string in an intent extra.
 * startViewWeibo launches it through AppData's application context. onCreate reads the extra and
 * finishes if it is missing. Otherwise it commits the fragment, registers it with the base class
 * as the current fragment, and hands over the Status parsed from the same JSON. Home closes the
 * screen, and other menu items go to the base class.
 */
package me.imid.fuubo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.Status;
import me.imid.fuubo.ui.base.BaseWeiboDetailActivity;
import me.imid.fuubo.ui.fragment.WeiboDetailFragment;

public class SingleWeiboDetailActivity extends BaseWeiboDetailActivity {
    public static final String EXTRA_STATUS_JSON = "extra_status_json";
    private String mStatusJson;
    private WeiboDetailFragment mDetailFragment;

    /**
     * A static launcher, so callers need no Activity; the intent is built on the application
     * context and started through AppData.
     */
    public static void startViewWeibo(String statusJson) {
        Intent intent = new Intent(AppData.getContext(), SingleWeiboDetailActivity.class);
        intent.putExtra(EXTRA_STATUS_JSON, statusJson);
        AppData.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntent();

        // With no extra the screen finishes without adding a fragment, so getCurrentFragment
        // returns null.
        if (mStatusJson == null) {
            finish();
        } else {
            mDetailFragment = WeiboDetailFragment.newInstance(mStatusJson, true,
                    WeiboDetailFragment.DataSource.None);
            FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.layout_single, mDetailFragment);
            mTransaction.commit();
            setCurFragment(mDetailFragment);
            // The base class gets the parsed Status alongside the fragment, which builds its own
            // view from the same JSON.
            setStatus(Status.fromJson(mStatusJson));
        }
    }

    @Override
    protected boolean immerseNavigationBar() {
        // Returning false opts this screen out of the immersive navigation bar.
        return false;
    }

    @Override
    public Fragment getCurrentFragment() {
        return mDetailFragment;
    }

    private void parseIntent() {
        mStatusJson = getIntent().getStringExtra(EXTRA_STATUS_JSON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home closes this screen; every other item is handled by the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
