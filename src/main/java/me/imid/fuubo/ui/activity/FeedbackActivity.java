/*
 * Hosts a FeedbackFragment under a themed toolbar titled with the feedback string and an up
 * button. onCreate installs a new fragment under FRAG_TAG_FEEDBACK, onResumeFragments re-reads the
 * attached instance by that tag, and the send button forwards to that fragment's sendFeedback.
 */
package me.imid.fuubo.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.FeedbackFragment;

public class FeedbackActivity extends BaseFuuboActivity {
    /**
     * Public, so other classes can use the same tag to find the fragment through this activity's
     * fragment manager.
     */
    public static String FRAG_TAG_FEEDBACK = "frag_tag_feedback";

    @Bind(R.id.tool_bar)
    Toolbar mToolbar;

    @Bind(R.id.tool_title)
    TextView mToolTitle;

    private FeedbackFragment mFeedbackFragment;

    @OnClick(R.id.send)
    void send() {
        mFeedbackFragment.sendFeedback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        mToolbar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        mToolTitle.setText(R.string.title_activity_feedback);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mFeedbackFragment = FeedbackFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();

        // replace runs on every create, even after recreation, so any fragment restored into the
        // container is swapped for this fresh instance instead of duplicated.
        tx.replace(R.id.container, mFeedbackFragment, FRAG_TAG_FEEDBACK);
        tx.commit();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        FragmentManager fm = getSupportFragmentManager();
        mFeedbackFragment = (FeedbackFragment) fm.findFragmentByTag(FRAG_TAG_FEEDBACK);
    }
}
