/*
 * Shows a list of team members, each with an avatar, name, job and organization, and lets the user
 * follow a member, start a new post that mentions them, or open their profile. onCreate fills the
 * member list with fixed entries, decodes the title banner and attaches an inner adapter to the
 * list view. The adapter reads the activity's member list and reports follow results through the
 * activity's ColorToast, so both must be set up in onCreate before rows render. Avatars load from
 * drawable resources through a worker whose cache is memory only.
 */
package me.imid.fuubo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.image.ImageUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.common.utils.image.cache.ImageCache;
import me.imid.common.utils.image.cache.imageType.ResourceImage;
import me.imid.common.utils.image.cache.worker.ResImageWorker;
import me.imid.common.utils.listview.SlowAdapterOnScrollListener;
import me.imid.common.utils.listview.SlowBaseAdapter;
import me.imid.common.views.ColorToast;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.error.WeiboException;
import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.Member;
import me.imid.fuubo.type.User;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.vendor.weibo.friendships.Friendships;

public class AboutActivity extends BaseSwipeBackActivity {

    /**
     * Rows appear in the order entries are added here; getCount and getItem read this list
     * directly by position.
     */
    private List<Member> mMemberList = new ArrayList();

    private ListView mListView;
    private ImageView mTitleImage;
    private AboutListAdapter mAdapter;
    private ColorToast mColorToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Each Member takes a numeric id, later passed to the follow request and the profile
        // screen, plus drawable and string resource ids for the avatar, name, job and
        // organization.
        mMemberList.add(new Member(1797272061, R.drawable.about_ic_suixing, R.string.about_name_suixing,
                R.string.about_job_coder_android_pm, R.string.about_org_suixing));
        mMemberList.add(new Member(1749770925, R.drawable.about_ic_kl, R.string.about_name_kl,
                R.string.about_job_desiner, R.string.about_org_kl));
        // The l suffix is needed because this id is above Integer.MAX_VALUE (2147483647), so it
        // would not compile as an int literal.
        mMemberList.add(new Member(3235345787l, R.drawable.about_ic_dsnc, R.string.about_name_dsnc,
                R.string.about_job_coder_android, R.string.about_org_dsnc));
        mMemberList.add(new Member(1877511044, R.drawable.about_ic_melrivio, R.string.about_name_melrivio,
                R.string.about_job_coder_android, R.string.about_org_melrivio));
        mMemberList.add(new Member(1698085875, R.drawable.about_ic_ctiao, R.string.about_name_ctiao,
                R.string.about_job_coder_android, R.string.about_org_ctiao));
        mMemberList.add(new Member(1939441871, R.drawable.about_ic_laic, R.string.about_name_laic,
                R.string.about_job_desiner, R.string.about_org_uniquestudio));
        mMemberList.add(new Member(1734066630, R.drawable.about_ic_qishui, R.string.about_name_qishui,
                R.string.about_job_coder_web_ios, R.string.about_org_qishui));

        mListView = (ListView) findViewById(R.id.listview);
        mTitleImage = (ImageView) findViewById(R.id.top_bar);

        // The banner is decoded with sampling toward the screen width and a requested height of
        // 240, so a large drawable is not decoded at full size.
        mTitleImage.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(
                getResources(), R.drawable.about_title, getResources().getDisplayMetrics().widthPixels, 240));

        mColorToast = (ColorToast) findViewById(R.id.toast_top);

        mAdapter = new AboutListAdapter();

        // An empty transparent footer adds 30 units of space, converted to pixels by CommonUtils,
        // below the last row.
        View footer = new View(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.convertDimenToPix(30));

        footer.setLayoutParams(params);
        footer.setBackgroundColor(0x00000000);

        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        mListView.addFooterView(footer);
        mListView.setAdapter(mAdapter);
        // The listener is built around the adapter; its onScroll is replaced with an empty body,
        // so only its other callbacks act on the adapter.
        mListView.setOnScrollListener(new SlowAdapterOnScrollListener(mAdapter, true) {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
    }

    /**
     * Binds each Member to a listitem_about row and wires the row's follow, mention and profile
     * actions; rows are filled entirely in getView.
     */
    private class AboutListAdapter extends SlowBaseAdapter {

        private LayoutInflater mInflater;
        private ResImageWorker mImageWorker;

        public AboutListAdapter() {
            mInflater = LayoutInflater.from(getApplicationContext());
            // While an avatar loads, the worker shows the default avatar bitmap.
            mImageWorker = new ResImageWorker();
            mImageWorker.setLoadingImage(GeneralMemoryCache.decodeBitmap(
                    getApplicationContext(), R.drawable.default_user_avatar));
            ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("about");
            // With the disk cache off, the "about" cache keeps decoded avatars in memory only.
            imageCacheParams.diskCacheEnabled = false;
            mImageWorker.setImageCache(new ImageCache(imageCacheParams));
        }

        @Override
        public int getCount() {
            return mMemberList.size();
        }

        @Override
        public Member getItem(int position) {
            return mMemberList.get(position);
        }

        @Override
        public void doBindView(View view, Object object) {
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only inflated when none is offered; every field and
            // listener below is reset on each bind, so stale data from a reused row is
            // overwritten.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_about, null);
            }

            ImageView user_avatar = (ImageView) convertView.findViewById(R.id.user_avatar);
            TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
            TextView text_job = (TextView) convertView.findViewById(R.id.text_job);
            TextView text_org = (TextView) convertView.findViewById(R.id.text_org);
            final View btn_at = convertView.findViewById(R.id.btn_at);
            final View btn_follow = convertView.findViewById(R.id.btn_follow);

            final Member member = getItem(position);
            // One listener per bind serves both buttons and the whole row, branching on the
            // clicked view's id; member is captured here, so a recycled row gets a fresh listener
            // tied to its new member.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_follow:
                            try {
                                // The follow result body is not used: parseData yields null and
                                // onPostExecute only shows a green toast for 2500 ms.
                                Friendships.create(member.getUid(), CurrentUser.getToken(),
                                        new FuuboBaseAsyncHandler<User>() {

                                            @Override
                                            public User parseData(String data) throws Exception {
                                                return null;
                                            }

                                            @Override
                                            public void onPostExecute(User result) throws Exception {
                                                mColorToast.makeText(R.string.userinfo_follow_success,
                                                        ColorToast.ToastColor.GREEN, 2500L);
                                            }

                                            @Override
                                            protected void onUnCaughtThrowable(Throwable throwable) {
                                                // Failures that are WeiboException show a red toast
                                                // with the server error formatted into the fail
                                                // message; other throwables show nothing.
                                                if (throwable instanceof WeiboException) {
                                                    WeiboException e = (WeiboException) throwable;
                                                    mColorToast.makeText(String.format(getString(R.string.userinfo_follow_fail),
                                                            e.getError()), ColorToast.ToastColor.RED, 2500L);
                                                }
                                            }
                                        });
                            } catch (IOException e) {
                                // An IOException thrown while issuing the request, rather than in
                                // the async callback, shows the network error toast.
                                mColorToast.makeText(R.string.error_network, ColorToast.ToastColor.RED, 2500L);
                            }
                            break;
                        case R.id.btn_at:
                            // The trailing space after the name lets the user keep typing straight
                            // after the mention.
                            WeiboEditorActivity.startNewWeibo("@" + member.getName() + " ");
                            break;
                        default:
                            // Any other id, which here means the row itself, opens the member's
                            // profile.
                            UserInfoActivity.startViewUserInfo(AboutActivity.this, member.getUid());
                            break;
                    }
                }
            };

            btn_at.setOnClickListener(onClickListener);
            btn_follow.setOnClickListener(onClickListener);

            convertView.setOnClickListener(onClickListener);

            // The avatar is requested from its drawable resource at 126 by 126 pixels, with the
            // worker loading it into the row's ImageView.
            mImageWorker.loadImage(new ResourceImage(member.getIconRes(), 126, 126), user_avatar);
            text_name.setText(member.getName());
            text_job.setText(member.getJob());
            text_org.setText(member.getOrg());

            return convertView;
        }
    }
}
