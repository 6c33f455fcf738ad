/*
 * Hosts a pager of update-info pages and keeps the fragment that loadFragment last built, which
 * other classes read through the static getFragment. onCreate wires the pager to its adapter and a
 * page-change listener built with this activity, and onPostCreate then loads page 0, so a fragment
 * reference exists once creation is done.
 */
package me.imid.fuubo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseActivity;

import unnamed.PageChangeListener;
import unnamed.UpdateInfoFragment;
import unnamed.UpdateInfoPagerAdapter;

public class UpdateInfoActivity extends BaseActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;
    private UpdateInfoFragment fragment;

    public static UpdateInfoFragment getFragment(UpdateInfoActivity activity) {
        return activity.fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903072);

        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new UpdateInfoPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * The instantiateItem call sits between startUpdate and finishUpdate so that the adapter's
     * fragment transaction for that page is committed. The returned item is cast to
     * UpdateInfoFragment and stored.
     */
    public final void loadFragment(int position) {
        adapter.startUpdate(viewPager);
        fragment = (UpdateInfoFragment) adapter.instantiateItem(viewPager, position);
        adapter.finishUpdate(viewPager);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadFragment(0);
    }

}
