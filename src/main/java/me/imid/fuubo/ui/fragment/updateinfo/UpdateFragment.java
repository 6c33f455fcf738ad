/*
 * Shows one page of the update-info screen, where two drawable resources crossfade from the first
 * image to the second. getInstance packs the resource ids and two flags into the fragment
 * arguments, and onCreateView reads them back. onCreateView then decodes both images on a
 * background task into a two-layer TransitionDrawable and, if asked, shows a checkbox and makes
 * the image open the main activity. startTransition can run before that decode ends; it then sets
 * mStartTransitionAfterLoad so that onPostExecute starts it again once the drawable is set.
 * startTransition posts on mContentView, so onCreateView must have run first.
 */
package me.imid.fuubo.ui.fragment.updateinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.IOException;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.image.cache.GeneralMemoryCache;
import me.imid.fuubo.R;
import me.imid.fuubo.data.CurrentUser;
import me.imid.fuubo.ui.Fuubo;
import me.imid.fuubo.vendor.weibo.Statuses;

/**
 * 更新信息页面的Fragment
 */
public class UpdateFragment extends Fragment {

    /**
     * Argument keys that getInstance writes and onCreateView reads.
     */
    private static final String EXRTA_RES1 = "exrta_res1";

    private static final String EXRTA_RES2 = "exrta_res2";

    private static final String EXRTA_SHOW_BTN = "exrta_show_btn";

    private static final String EXRTA_START_TRANSITION = "exrta_start_transition";

    private View mContentView;

    private ImageView mImageView;

    private CheckBox mCheckBox;

    /**
     * Built in doInBackground and null until both bitmaps are decoded; startTransition checks it
     * for null to decide whether to wait.
     */
    private TransitionDrawable mDrawable;

    /**
     * Set from the arguments in onCreateView, or set true by startTransition when the drawable is
     * not ready yet; onPostExecute reads it.
     */
    private boolean mStartTransitionAfterLoad = false;

    /**
     * Settings go into an arguments Bundle rather than fields, so they are still there when the
     * framework re-creates the fragment.
     */
    public static final UpdateFragment getInstance(int res1, int res2, boolean startTransitionAfterLoad,
                                                   boolean showbtn) {

        Bundle bundle = new Bundle();

        bundle.putInt(EXRTA_RES1, res1);
        bundle.putInt(EXRTA_RES2, res2);
        bundle.putBoolean(EXRTA_SHOW_BTN, showbtn);
        bundle.putBoolean(EXRTA_START_TRANSITION, startTransitionAfterLoad);

        UpdateFragment fragment = new UpdateFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 开始渐变着色器动画
     */
    public void startTransition() {
        // Runs on the UI thread after 500 ms, then crossfades over 1000 ms; called from
        // onPostExecute, the fade therefore starts 500 ms after the image appears.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawable == null) {

                    // 图片异步加载, 在这个时间点可能还没加载完,
                    // 标记在加载之后再播放动画
                    mStartTransitionAfterLoad = true;
                } else {
                    mDrawable.startTransition(1000);
                }
            }
        }, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContentView = inflater.inflate(R.layout.fragment_update, null);

        mImageView = (ImageView) mContentView.findViewById(R.id.image);
        mCheckBox = (CheckBox) mContentView.findViewById(R.id.checkbox);
        // Tapping the label toggles the box as well, so the label works as part of the checkbox.
        mContentView.findViewById(R.id.checkbox_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBox.toggle();
            }
        });
        final Bundle bundle = getArguments();

        boolean showBtn = bundle.getBoolean(EXRTA_SHOW_BTN);
        // Read before the task starts, so onPostExecute sees either this value or a later true set
        // by startTransition.
        mStartTransitionAfterLoad = bundle.getBoolean(EXRTA_START_TRANSITION);
        final FragmentActivity activity = getActivity();
        final Resources resources = getResources();
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The first resource becomes the starting layer and the second the final layer of
                // the crossfade.
                Bitmap bitmap1 = GeneralMemoryCache.decodeBitmap(activity, bundle.getInt(EXRTA_RES1));
                Bitmap bitmap2 = GeneralMemoryCache.decodeBitmap(activity, bundle.getInt(EXRTA_RES2));
                // Written on the worker thread; onPostExecute reads it on the UI thread after
                // doInBackground returns.
                mDrawable = new TransitionDrawable(new Drawable[]{
                        new BitmapDrawable(resources, bitmap1),
                        new BitmapDrawable(resources, bitmap2)
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the view update and the deferred
                // startTransition happen there.
                mImageView.setImageDrawable(mDrawable);
                if (mStartTransitionAfterLoad)
                    startTransition();
            }

        };

        CommonUtils.executeAsyncTask(task);

        // When showBtn is false, the checkbox and its label keep their layout visibility and the
        // image has no click action.
        if (showBtn) {
            mCheckBox.setVisibility(View.VISIBLE);
            mContentView.findViewById(R.id.checkbox_text).setVisibility(View.VISIBLE);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 点击进入微博且发微博 ^.^
                    startActivity(new Intent(getActivity(), Fuubo.class));

                    // The recommendation is sent with the current user's token only when the box
                    // is checked; an IOException is printed and dropped, so the activity still
                    // finishes.
                    if (mCheckBox.isChecked()) {
                        try {
                            Statuses.sendRecommendWeibo(CurrentUser.getToken());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // 销毁自身
                    getActivity().finish();
                }
            });
        }
        return mContentView;
    }
}
