/*
 * Hosts a FavTweetsRecyclerFragment under a toolbar titled with the favorite string and an up
 * button. startViewFavTweets launches the activity, onCreate installs a new fragment under
 * FRAG_TAG_FAV, and onResumeFragments re-reads the attached instance by that tag. Toolbar taps and
 * getFragment both use that refreshed field.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseFuuboSwipeRefreshActivity;
import me.imid.fuubo.ui.fragment.FavTweetsRecyclerFragment;

public class FavTweetsActivity extends BaseFuuboSwipeRefreshActivity {
    private static final String FRAG_TAG_FAV = "frag_tag_fav";

    @Bind(R.id.tool_bar)
    Toolbar mToolbar;

    @Bind(R.id.tool_title)
    TextView mToolTitle;

    private FavTweetsRecyclerFragment favTweetsFragment;

    /**
     * Builds the intent from the application context rather than an activity, so callers need no
     * activity reference; AppData.startActivity performs the launch.
     */
    public static void startViewFavTweets() {
        final Intent intent = new Intent(AppData.getContext(), FavTweetsActivity.class);

        AppData.startActivity(intent);
    }

    @OnClick(R.id.tool_bar)
    void scrollToTop() {
        favTweetsFragment.scrollToTop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_include);
        ButterKnife.bind(this);
        mToolTitle.setText(R.string.favorite);
        mToolbar.setBackgroundColor(me.imid.fuubo.app.AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favTweetsFragment = new FavTweetsRecyclerFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // Unlike an add guarded by savedInstanceState, replace runs on every create, so after
        // recreation the restored fragment is swapped for this new one rather than duplicated.
        tx.replace(R.id.container, favTweetsFragment, FRAG_TAG_FAV);
        tx.commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager fm = getSupportFragmentManager();
        favTweetsFragment = (FavTweetsRecyclerFragment) fm.findFragmentByTag(FRAG_TAG_FAV);
    }

    public Fragment getFragment() {
        return favTweetsFragment;
    }

}
