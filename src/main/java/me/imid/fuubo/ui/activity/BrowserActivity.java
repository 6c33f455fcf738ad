/*
 * Shows a web page inside the app. The address comes from the url query parameter of a
 * me.imid.fuubo scheme link or from EXTRA_URL, and onCreate places a BrowserFragment for it in the
 * container. The float action panel either opens the address in another app and closes, or asks
 * the fragment to reload. setToolTitle, showProgressBar and hideProgressBar let other code drive
 * the title and the progress view.
 */
package me.imid.fuubo.ui.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.imid.common.utils.PreferenceUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.BrowserFragment;
import me.imid.fuubo.widget.FloatActionPanel;
import me.imid.fuubo.widget.MaterialProgressView;

public class BrowserActivity extends BaseFuuboActivity {

    @Bind(R.id.tool_bar)
    Toolbar mToolBar;
    @Bind(R.id.tool_title)
    TextView mToolTitle;
    @Bind(R.id.float_action_panel)
    FloatActionPanel mFloatActionPanel;
    @Bind(R.id.container)
    FrameLayout mContainer;
    @Bind(R.id.progress)
    MaterialProgressView mProgressBar;

    private static final String EXTRA_URL = "extra_url";
    private String url;
    private BrowserFragment mContentFragment;

    public static void startBrowser(Activity activity, String url) {
        // The preference defaults to true, so the in-app browser is used unless it has been turned
        // off. Otherwise an ACTION_VIEW intent hands the address to whatever app handles it.
        if (PreferenceUtils.getPrefBoolean(AppData.getString(R.string.pref_key_web_browser), true)) {
            Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra(EXTRA_URL, url);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        ButterKnife.bind(this);
        // Must run before initToolBar and BrowserFragment.newInstance, because both read url.
        parseIntent();
        initToolBar();
        initFAP();
        mContentFragment = BrowserFragment.newInstance(url);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes any fragment already in the container; url may still be null here if
        // neither source supplied one.
        fragmentTransaction.replace(R.id.container, mContentFragment);
        fragmentTransaction.commit();
    }

    private void initToolBar() {
        mToolBar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Without a url, the title keeps whatever text the layout gave it.
        if (url != null) {
            mToolTitle.setText(url);
        }
    }

    private void initFAP() {
        mFloatActionPanel.setFloatActionPanelListener(new FloatActionPanel.FloatActionPanelListener() {
            @Override
            public void onBtn1Select() {
                // With no address there is nothing to open, so the tap is ignored and the activity
                // stays open.
                if (url == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();
            }

            @Override
            public void onBtn2Select() {
                mContentFragment.refresh();
            }
        });
    }

    @Override
    protected FloatActionPanel getFapView() {
        return mFloatActionPanel;
    }

    private void parseIntent() {
        Uri uri = getIntent().getData();
        // The custom scheme takes precedence; a data URI with any other scheme falls through to
        // the EXTRA_URL check.
        if (uri != null && "me.imid.fuubo".equals(uri.getScheme())) {
            url = uri.getQueryParameter("url");
        } else if (getIntent().getStringExtra(EXTRA_URL) != null) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
    }

    @Override
    protected boolean immerseNavigationBar() {
        return false;
    }

    public void setToolTitle(String title) {
        mToolTitle.setText(title);
    }

    /**
     * The null check makes the call do nothing while the field is unbound.
     */
    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.show();
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.hide();
        }
    }
}
