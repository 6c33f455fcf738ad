/*
 * Hosts a settings screen under a tool bar. onCreate inflates the tool bar layout, binds its
 * views, shows the title from getTitleResId with an up arrow, and places the fragment from
 * newPreferenceFragment into the container. By default no fragment is supplied, so the container
 * stays empty unless a subclass overrides it.
 */
package me.imid.fuubo.ui.base;

import android.app.FragmentManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.imid.fuubo.R;

public class BaseSwipeBackPreferenceActivity extends BaseSwipeBackActivity {
	@InjectView(R.id.tool_bar)
	Toolbar mToolbar;

	@InjectView(R.id.tool_title)
	TextView mToolTitle;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_toolbar_include);
		// Binding must follow setContentView, since the views are looked up in the inflated
		// layout.
		ButterKnife.inject(this);
		mToolTitle.setText(getTitleResId());
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setSupportActionBar(mToolbar);

		PreferenceFragment preferenceFragment = newPreferenceFragment();
		if (preferenceFragment != null) {
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction().replace(R.id.container, preferenceFragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected int getTitleResId(){
		return R.string.setting;
	}

	protected PreferenceFragment newPreferenceFragment(){
		return null;
	}

	@Override
	protected boolean replaceResources() {
		return true;
	}
}
