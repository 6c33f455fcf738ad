/*
 * Shows one topic's feed in a TopicFragment placed in the container view. The topic name comes
 * from the extra_topicname extra, or from the topic query parameter of a data URI whose scheme is
 * me.imid.fuubo. Without a topic name the activity finishes. A toolbar click scrolls the fragment
 * to the top.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.ui.base.BaseFuuboActivity;
import me.imid.fuubo.ui.fragment.TopicFragment;

public class TopicActivity extends BaseFuuboActivity {

    @Bind(R.id.tool_bar) Toolbar mToolbar;
    @Bind(R.id.tool_title) TextView mToolTitle;
    private TopicFragment mTopicFragment;

    @OnClick(R.id.tool_bar)
    void scrollToTop() {
        // Safe to dereference because onCreate finishes before binding completes its use if no
        // fragment was made.
        mTopicFragment.scrollToTop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_include);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(AppData.getColor(R.color.theme_color));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        parseIntent();
        // No topic name means no fragment, so the activity closes before any transaction.
        if (mTopicFragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mTopicFragment)
                .commit();

    }

    private void parseIntent() {
        Intent intent = getIntent();
        String topicname = intent.getStringExtra("extra_topicname");
        if (topicname == null) {
            Uri uri = intent.getData();
            if (uri != null) {
                Uri data = intent.getData();
                // A URI with any other scheme leaves topicname null.
                if ("me.imid.fuubo".equals(data.getScheme())) {
                    topicname = data.getQueryParameter("topic");
                }
            }
        }
        if (topicname != null)
            mTopicFragment = TopicFragment.newInstance(topicname);
        // Wraps the name in hashes, so "android" shows as "#android#"; it still runs when the name
        // is null and then shows "#null#".
        mToolTitle.setText(String.format("#%s#", topicname));
    }
}
