/*
 * Shows one image in a full-screen viewer by filling in the hooks of the base viewer activity. The
 * single-image container is shown and the multi-image one hidden. One ViewImageFragment is built
 * from the StatusPicUrls passed in the intent. The menu actions for loading the original, rotating
 * and saving are forwarded to that fragment.
 */
package me.imid.fuubo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import me.imid.fuubo.R;
import me.imid.fuubo.type.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.fragment.ViewImageFragment;

public class SingleViewImageActivity extends BaseMixViewImageActivity {
    private StatusPicUrls mPicUrls;
    private ViewImageFragment mImageFragment;

    /**
     * Total rotation in degrees. It grows by mRotationDegree on each turn, for example 90, 180,
     * 270, 360, and is never wrapped back to zero.
     */
    private int mRotation;
    private int mRotationDegree = 90;

    @Override
    protected void findViews() {
        findViewById(R.id.image).setVisibility(View.VISIBLE);
        findViewById(R.id.images).setVisibility(View.GONE);
    }

    @Override
    protected void parseIntent() {
        mPicUrls = (StatusPicUrls) getIntent().getParcelableExtra("extra_pic_urls");
        if (mPicUrls == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();

        final ViewImageFragment fragment = (ViewImageFragment) Fragment.instantiate(this, ViewImageFragment.class.getName());
        mImageFragment = fragment;
        Bundle bundle = new Bundle(1);
        bundle.putParcelable(ViewImageFragmentAdapter.FragmentData.BUNDLE_DATA_PIC_URLS, mPicUrls);
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.image, fragment).commit();

        // Registers this activity for taps only if the fragment has no tap listener yet.
        if (fragment.getOnSingleTapListener() == null)
            fragment.setOnSingleTapListener(this);

        // A commit runs asynchronously, so posting 50 ms later lets the fragment attach before it
        // is marked visible and told to show its views.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.setUserVisibleHint(true);
                fragment.showViews();
            }
        }, 50L);
    }

    @Override
    protected void initMenu() {
        // 根据是否已有大图缓存设置菜单按钮
        if (mImageFragment != null)
            initActionButtonVisibility(mImageFragment.originImageCacheExists());
    }

    @Override
    protected void loadOriginImage() {
        // The null checks here and below cover menu actions that arrive before initViews has
        // created the fragment.
        if (mImageFragment != null)
            mImageFragment.reloadOrigin();
    }

    @Override
    protected void rotateRight() {
        mRotation += mRotationDegree;
        if (mImageFragment != null)
            mImageFragment.setRotationDegree(mRotation);
    }

    @Override
    protected void saveToDisk() {
        if (mImageFragment != null)
            mImageFragment.saveToDisk();
    }
}
