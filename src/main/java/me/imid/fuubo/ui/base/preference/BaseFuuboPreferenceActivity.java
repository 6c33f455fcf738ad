/*
 * Base settings screen. It picks a day or night preference theme, inflates a toolbar layout, binds
 * its views, shows a subclass-supplied title, and places the subclass's fragment in the container.
 * The home button finishes the screen. Tapping the toolbar asks the current fragment to scroll its
 * list to the top.
 */
package me.imid.fuubo.ui.base.preference;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;

public abstract class BaseFuuboPreferenceActivity extends BaseFuuboActivity {
    @Bind(R.id.tool_bar) Toolbar mToolbar;
    @Bind(R.id.tool_title) TextView mToolTitle;
    private BaseFuuboPreferenceFragment mCurFragment;

    @OnClick(R.id.tool_bar)
    void scrollToTop() {
        // The fragment reference is null when the subclass returned no fragment, so the tap is
        // then ignored.
        if (mCurFragment != null) {
            mCurFragment.scrollToTop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs after super.onCreate but before setContentView, so the inflated views pick
        // up the chosen theme.
        if (AppData.isNightlyMode()) {
            setTheme(R.style.Theme_Preference_Nightly);
        } else {
            setTheme(R.style.Theme_Preference);
        }
        setContentView(R.layout.activity_toolbar_include);
        ButterKnife.bind(this);
        mToolTitle.setText(getTitleResId());
        mToolbar.setBackgroundColor(getResources().getColor(R.color.theme_color));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BaseFuuboPreferenceFragment fragment = onCreatePreferenceFragment();
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commit();
        }
        // This is stored even when null, which is why scrollToTop checks it first.
        mCurFragment = fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The up arrow enabled in onCreate reports android.R.id.home. It simply finishes the
        // activity rather than navigating to a parent.
        if (android.R.id.home == item.getItemId()) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    protected abstract BaseFuuboPreferenceFragment onCreatePreferenceFragment();

    protected int getTitleResId() {
        return R.string.setting;
    }

}
