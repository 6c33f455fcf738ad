/*
 * Hosts a DraftboxFragment in the container, adding it only when the manager holds no fragment
 * with the tag, so a recreated activity keeps the restored fragment instead of adding a second
 * one.
 */
package me.imid.fuubo.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.DraftboxFragment;

public class DraftboxActivity extends BaseSwipeBackActivity {
    private static final String FRAG_TAG = "frag_tag";

    private DraftboxFragment mDraftboxFragment = new DraftboxFragment();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_container_noswiper);

        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(FRAG_TAG) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, mDraftboxFragment, FRAG_TAG);
            transaction.commit();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Points the field at the fragment the manager actually holds, which after recreation is
        // the restored one, not the instance built here.
        mDraftboxFragment = (DraftboxFragment) getSupportFragmentManager().findFragmentByTag(FRAG_TAG);
    }
}
