/*
 * Hosts one draft-box fragment under a themed toolbar with an up button. onCreate adds the
 * fragment under FRAG_TAG only on a fresh start, onResumeFragments re-reads it by that tag, and a
 * toolbar tap forwards to that fragment's scrollToTop.
 */
package me.imid.fuubo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.DraftBoxFragment;

public class DraftboxActivity extends BaseFuuboActivity {
    private static final String FRAG_TAG = "frag_tag";

    @Bind(R.id.tool_bar)
    Toolbar mToolBar;

    private DraftBoxFragment mDraftboxFragment = new DraftBoxFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draftbox);
        ButterKnife.bind(this);

        final FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the fragment that was added before, so
        // adding again would stack a second copy in the container.
        if (savedInstanceState == null) {
            final FragmentTransaction tx = fm.beginTransaction();

            tx.add(R.id.container, mDraftboxFragment, FRAG_TAG);
            tx.commit();
        }

        mToolBar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the field initializer built a new fragment that is never attached;
        // looking up FRAG_TAG swaps in the instance actually shown, so scrollToTop reaches it.
        mDraftboxFragment = (DraftBoxFragment) fm.findFragmentByTag(FRAG_TAG);
    }

    @OnClick(R.id.tool_bar)
    void scrollToTop() {
        mDraftboxFragment.scrollToTop();
    }
}
