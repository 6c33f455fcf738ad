/*
 * Base preference list. It loads a subclass's XML resource in onCreate. In onCreateView it pads
 * the list's bottom to clear a transparent navigation bar and applies the window background color.
 * It turns on a vertical scrollbar for the RecyclerView and supplies its own adapter. It exposes
 * scrollToTop for the hosting activity's toolbar tap.
 */
package me.imid.fuubo.ui.base.preference;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.imid.common.utils.CommonUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.IListViewPresenter;

public abstract class BaseFuuboPreferenceFragment extends PreferenceFragmentCompat
        implements IListViewPresenter {
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences come from the resource id the subclass returns, before any views exist.
        // onCreatePreferences is empty, so nothing else is added there.
        addPreferencesFromResource(getPreferenceResId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // The new bottom padding is the old value, minus the pixel value CommonUtils gives for
        // 2.0f, plus the navigation bar height. For example, 16px minus 4px plus 96px gives 108px.
        View listView = getListView();
        // Extend the bottom padding so the list clears a transparent navigation bar
        listView.setPadding(listView.getPaddingLeft(),
                listView.getPaddingTop(), listView.getPaddingRight(),
                listView.getPaddingBottom() - CommonUtils.convertDimenToPix(2.0f)
                        + CommonUtils.getTransparentNavigationBarHeight(AppData.getContext()));
        listView.setBackgroundColor(getResources().getColor(R.color.window_background_color));
        return mRootView;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    public void scrollToTop() {
        // The list is null before the view is created, so an early call does nothing.
        if (getListView() != null) {
            getListView().smoothScrollToPosition(0);
        }
    }

    @Override
    public RecyclerView.LayoutManager onCreateLayoutManager() {
        return super.onCreateLayoutManager();
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        RecyclerView rv = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // The library's default list is returned unchanged apart from showing a vertical
        // scrollbar.
        rv.setVerticalScrollBarEnabled(true);
        return rv;
    }

    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // The adapter subclass only forwards to PreferenceGroupAdapter, so rows bind exactly as
        // they do in the library.
        return new MyPreferenceGroupAdapter(preferenceScreen);
    }

    /**
     * Subclasses return the preference XML resource that onCreate loads.
     */
    protected abstract int getPreferenceResId();

    private static final class MyPreferenceGroupAdapter extends PreferenceGroupAdapter {

        public MyPreferenceGroupAdapter(PreferenceGroup preferenceGroup) {
            super(preferenceGroup);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }

}
