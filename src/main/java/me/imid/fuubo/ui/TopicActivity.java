/*
 * Opens a topic screen for a topic name taken either from the "extra_topicname" string extra or,
 * failing that, from the "topic" query parameter of a data URI with the "me.imid.fuubo" scheme.
 * parseIntent runs first and builds a fresh TopicFragment; onCreate then finishes at once when no
 * name was found, or otherwise hosts the fragment in R.id.container. getTopicFragment exposes
 * whichever fragment ended up kept.
 */
package me.imid.fuubo.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.TopicFragment;
import me.imid.fuubo.ui.fragment.UserInfoDialogFragment;

public class TopicActivity extends BaseSwipeBackActivity {
    private TopicFragment mTopicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        parseIntent();
        // A null fragment here means parseIntent found no topic name, so there is nothing to show.
        if (mTopicFragment == null) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            android.support.v4.app.Fragment restored = fm.findFragmentById(R.id.container);
            // After recreation the manager already holds the earlier fragment; keeping it, rather
            // than adding the freshly built one, avoids stacking a second fragment in the
            // container.
            if (restored instanceof TopicFragment) {
                mTopicFragment = (TopicFragment) restored;
            } else {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.container, mTopicFragment, UserInfoDialogFragment.class.getName());
                ft.commit();
            }
        }
    }
    private void parseIntent() {
        Intent intent = getIntent();
        String topicName = intent.getStringExtra("extra_topicname");
        if (topicName == null) {
            Uri data = intent.getData();
            if (data != null && "me.imid.fuubo".equals(data.getScheme())) {
                topicName = data.getQueryParameter("topic");
            }
        }
        if (topicName != null) {
            mTopicFragment = TopicFragment.newInstance(topicName);
        }
    }
    public TopicFragment getTopicFragment(){
        return mTopicFragment;
    }
}
