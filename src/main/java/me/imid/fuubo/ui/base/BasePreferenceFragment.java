/*
 * Base for settings screens: onCreate loads the preference XML resource that a subclass supplies.
 * onCreateView keeps the root view and pads the bottom of the list by the transparent navigation
 * bar height. getListView looks the list up in that stored root, so it works only after
 * onCreateView has run. A nested runnable recolors the visible preference titles in night mode.
 */
package me.imid.fuubo.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.app.FuuboResources;

public abstract class BasePreferenceFragment extends PreferenceFragment {
	private View mRootView;

	@Override
	public ListView getListView() {
		return (ListView) mRootView.findViewById(android.R.id.list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(getPreferenceResId());
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = super.onCreateView(inflater, container, savedInstanceState);
		View listView = getListView();
		// Adds to the existing bottom padding rather than replacing it, e.g. 8 px of padding plus
		// a 48 px bar gives 56.
		listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(),
				listView.getPaddingBottom() + CommonUtils.getTransparentNavigationBarHeight(AppData.getContext()));

		return mRootView;
	}

	protected abstract int getPreferenceResId();

	private class SetPreferenceTextColorRunnable implements Runnable {

		@Override
		public void run() {
			Resources resources = getResources();
			if (resources instanceof FuuboResources && ((FuuboResources) resources).isNightlyMode()) {
				ListView listView = getListView();
				// Only rows currently laid out are children, so rows scrolled in later keep their
				// default color.
				int childCount = listView.getChildCount();
				if (childCount != 0) {
					for (int i = 0; i < childCount; i++) {
						TextView titleTv = (TextView) listView.getChildAt(i).findViewById(android.R.id.title);
						if (titleTv != null) {
							titleTv.setTextColor(AppData.getColor(R.color.preference_title_color_nightly));
						}
					}
				}
			}
		}
	}
}
