/*
 * Base for the full-screen image viewers. A static entry point picks the single-image or
 * multi-image activity from the picture count. The shared onCreate sets the layout, binds views,
 * wires the float action panel's two buttons and then calls the subclass hooks. Back first
 * collapses an open panel; otherwise it plays the subclass exit animation and finishes with the
 * system transition turned off. ImageInfo carries a key and four int edges through a Parcel.
 */
package me.imid.fuubo.ui.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import me.imid.common.utils.SmartBarUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.app.AppData;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.activity.MultiViewImageActivity;
import me.imid.fuubo.ui.activity.SingleViewImageActivity;
import me.imid.fuubo.vendor.umeng.UmengAnalytics;
import me.imid.fuubo.widget.FloatActionPanel;

public abstract class BaseMixViewImageActivity extends BaseFuuboActivity {

    public static final String EXTRA_PIC_INFOS = "extra_pic_info";

    protected static final String EXTRA_PIC_URLS = "extra_pic_urls";
    protected static final String EXTRA_PIC_SHOWING_START = "extra_pic_showing_start";

    protected static final float ANIMATION_SCALE = 0.2f;
    protected static final int ENTER_ANIMATION_DURATION = 350;
    protected static final int EXIT_ANIMATION_DURATION = 250;

    /**
     * Parcelable record of a key plus left, top, right and bottom values, held in package-private
     * fields.
     */
    public static class ImageInfo implements Parcelable {

        String key;
        int left;
        int top;
        int right;
        int bottom;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            dest.writeInt(left);
            dest.writeInt(top);
            dest.writeInt(right);
            dest.writeInt(bottom);
        }

        public ImageInfo(Parcel in) {
            key = in.readString();
            left = in.readInt();
            top = in.readInt();
            right = in.readInt();
            bottom = in.readInt();
        }

        public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                return new ImageInfo(in);
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
    }

    public static void startViewImage(ArrayList<StatusPicUrls> picsUrls, int start) {
        // The event is logged before the input check, so a null or empty list is still counted.
        UmengAnalytics.onEvent(UmengAnalytics.EVENTID_VIEW_IMAGE);
        if (picsUrls == null || picsUrls.size() == 0) {
            return;
        }
        // One picture goes to SingleViewImageActivity and the start index is dropped; two or more
        // go to MultiViewImageActivity together with the list and the start index.
        if (picsUrls.size() == 1) {
            viewSingleImage(picsUrls.get(0));
        } else {
            viewMultiImage(picsUrls, start);
        }
    }

    private static void viewSingleImage(StatusPicUrls picUrls) {
        Intent intent = new Intent(AppData.getContext(), SingleViewImageActivity.class);
        intent.putExtra(EXTRA_PIC_URLS, picUrls);
        AppData.startActivity(intent);
    }

    private static void viewMultiImage(ArrayList<StatusPicUrls> picsUrls, int start) {
        Intent intent = new Intent(AppData.getContext(), MultiViewImageActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PIC_URLS, picsUrls);
        intent.putExtra(EXTRA_PIC_SHOWING_START, start);
        AppData.startActivity(intent);
    }

    @Bind(android.R.id.content)
    protected View mContentView;
    @Bind(R.id.float_action_panel)
    protected FloatActionPanel mFapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(me.imid.fuubo.R.layout.activity_mixed_view_image);
        // Binding must follow setContentView so that mFapView exists before the listener is set on
        // it.
        ButterKnife.bind(this);
        mFapView.setFloatActionPanelListener(new FloatActionPanel.FloatActionPanelListener() {
            @Override
            public void onBtn1Select() {
                saveToDisk();
            }

            @Override
            public void onBtn2Select() {
                loadOriginImage();
            }
        });
        // The hooks run as findViews, parseIntent, initViews, so values parsed from the intent are
        // in place before initViews.
        findViews();
        parseIntent();
        initViews();
        // The enter animation plays only on a fresh start and is skipped when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            runEnterAnimation();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected boolean canSetupSwipeBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // An expanded panel takes the first back press, and the next press leaves the screen.
        if (mFapView != null && mFapView.isExpand()) {
            mFapView.close();
        } else {
            runExitAnimation(new Runnable() {
                // finish waits until the subclass's exit animation runs this endAction.
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the window transition, so the custom exit
        // animation is the only one shown.
        overridePendingTransition(0, 0);
    }

    protected abstract void findViews();
    protected abstract void initViews();
    protected abstract void initMenu();
    protected abstract void parseIntent();
    protected abstract void saveToDisk();
    protected abstract void rotateRight();
    protected abstract void loadOriginImage();
    protected abstract void runEnterAnimation();
    protected abstract void runExitAnimation(Runnable endAction);

    /**
     * Empty by default; subclasses may override it to adjust buttons once they know whether the
     * original image is cached.
     */
    public void initActionButtonVisibility(boolean originImageCached) {}

    /**
     * Bounds value to the range min to max: clamp(1.4f, 0f, 1f) gives 1f and clamp(-0.3f, 0f, 1f)
     * gives 0f. If min exceeds max, min is returned.
     */
    protected static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    @Override
    protected FloatActionPanel getFapView() {
        return mFapView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The smart bar is hidden again after each configuration change delivered to this
        // activity.
        SmartBarUtils.hide(this);
    }

    @Override
    protected void setStatusViewBackground(View view) {
        view.setBackgroundResource(R.color.transparent);
    }
}
