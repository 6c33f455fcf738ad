/*
 * Shows a fixed team list. onCreate fills mMemberList with seven Member entries, each built from a
 * numeric uid and resource ids, and hands the list to AboutListAdapter. The adapter inflates one
 * row per entry and opens UserInfoActivity for the tapped member's uid. The layout must be set and
 * ButterKnife.bind called before mListview or mToolBar is used, because the bind fills both
 * fields.
 */
package me.imid.fuubo.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.utils.listview.SlowBaseAdapter;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.Member;
import me.imid.fuubo.ui.base.BaseFuuboActivity;

public class AboutActivity extends BaseFuuboActivity {

    @Bind(R.id.tool_bar)
    Toolbar mToolBar;
    @Bind(R.id.listview)
    ListView mListview;

    /**
     * Filled only in onCreate; the adapter reads it directly, so the row count equals its size,
     * which is seven after onCreate.
     */
    private List<Member> mMemberList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must run after setContentView and before any use of mListview or mToolBar, which stay
        // null until bound.
        ButterKnife.bind(this);
        // Each entry holds a numeric uid, passed to the user-info screen on tap, then icon, name,
        // job and organization resource ids; list order is display order.
        mMemberList.add(new Member(1797272061L, R.mipmap.about_ic_suixing, R.string.about_name_suixing, R.string.about_job_coder_android_pm, R.string.about_org_suixing));
        mMemberList.add(new Member(1749770925L, R.mipmap.about_ic_kl, R.string.about_name_kl, R.string.about_job_desiner, R.string.about_org_kl));
        mMemberList.add(new Member(3235345787L, R.mipmap.about_ic_dsnc, R.string.about_name_dsnc, R.string.about_job_coder_android, R.string.about_org_dsnc));
        mMemberList.add(new Member(1877511044L, R.mipmap.about_ic_melrivio, R.string.about_name_melrivio, R.string.about_job_coder_android, R.string.about_org_melrivio));
        mMemberList.add(new Member(1698085875L, R.mipmap.about_ic_ctiao, R.string.about_name_ctiao, R.string.about_job_coder_android, R.string.about_org_ctiao));
        mMemberList.add(new Member(1939441871L, R.mipmap.about_ic_laic, R.string.about_name_laic, R.string.about_job_desiner, R.string.about_org_uniquestudio));
        mMemberList.add(new Member(1734066630L, R.mipmap.about_ic_qishui, R.string.about_name_qishui, R.string.about_job_coder_web_ios, R.string.about_org_qishui));
        AboutListAdapter mAboutListAdapter = new AboutListAdapter();
        mListview.setAdapter(mAboutListAdapter);
        // The anonymous subclass replaces onScroll with an empty body and does not call super, so
        // any scroll-position handling in SlowAdapterOnScrollListener is skipped, while
        // onScrollStateChanged keeps its inherited behavior.
        mListview.setOnScrollListener(new SlowAdapterOnScrollListener(mAboutListAdapter, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Bottom padding equals the height returned for the transparent navigation bar, so the
        // last row can scroll up above it.
        mListview.setPadding(0,0, 0, CommonUtils.getTransparentNavigationBarHeight(this));
        mListview.setBackgroundColor(AppData.getColor(R.color.window_background_color));
        initToolBar();
    }

    /**
     * Colors the toolbar, installs it as the support action bar with an up arrow and hides the
     * title text; getSupportActionBar returns this toolbar only after setSupportActionBar.
     */
    private void initToolBar() {
        mToolBar.setBackgroundColor(AppData.getColor(R.color.theme_color));
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Row adapter over mMemberList; its inflater is created from the application context.
     */
    private class AboutListAdapter extends SlowBaseAdapter {
        private LayoutInflater mInflater = LayoutInflater.from(AboutActivity.this.getApplicationContext());

        @Override
        public int getCount() {
            return mMemberList.size();
        }

        @Override
        public Member getItem(int position) {
            return mMemberList.get(position);
        }

        @Override
        public void doBindView(View view, Object data) {

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, but still looks up all four child views on
            // every call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_about, null);
            }
            ImageView user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            TextView text_job = (TextView) convertView.findViewById(R.id.text_job);
            TextView text_org = (TextView) convertView.findViewById(R.id.text_org);
            final Member member = getItem(position);
            // Captures this row's member, so a recycled view gets a fresh listener that opens the
            // member now shown in it.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoActivity.startViewUserInfo(AboutActivity.this, member.getUid());
                }
            };
            convertView.setOnClickListener(onClickListener);
            user_avatar.setImageResource(member.getIconRes());
            text_name.setText(member.getName());
            text_job.setText(member.getJob());
            text_org.setText(" " + member.getOrg());

            return convertView;
        }
    }
}
