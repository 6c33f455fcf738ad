/*
 * Shows a single status picture full-screen in an ImageViewerFragment, with scale-and-fade enter
 * and exit animations. ObjectAnimator drives the enterAnimProgress and exitAnimProgress properties
 * by name, through their setter methods. The enter animation is posted with a delay and is skipped
 * if an exit animation has already begun. The exit animation cancels the enter one and runs the
 * caller's end action. mIsAnimating is set by the animator listeners, and touches are swallowed
 * while it is true. Rotate, load-origin and save actions are passed to the fragment when it
 * exists.
 */
package me.imid.fuubo.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.imageviewer.ImageViewerFragment;

public class SingleViewImageActivity extends BaseMixViewImageActivity {

    private View mImage;
    private StatusPicUrls mPicUrls;
    /**
     * Each rotateRight adds 90 to mRotation, giving 90, 180, 270, 360 and so on; the value is
     * never wrapped back to 0.
     */
    private int mRotationDegree = 90, mRotation;
    private ImageViewerFragment mImageFragment;
    private Animator mEnterAnimator, mExitAnimator;
    private float mEnterAnimProgress = 0, mExitAnimProgress = 1.0f;
    private boolean mIsAnimating = false;

    /**
     * Found by reflection from the property name "enterAnimProgress", so renaming it breaks the
     * animation without any compile error. Progress runs from 0 to 1 and scales and fades the
     * image and panel together.
     */
    protected void setEnterAnimProgress(float progress) {
        mImage.setScaleX(progress);
        mImage.setScaleY(progress);
        mImage.setAlpha(progress);
        mFapView.setAlpha(progress);
        // The alpha byte is 204 × progress, shifted into the top 8 bits with RGB left at zero,
        // giving black. Progress 1 gives 0xCC000000, and 0.5 gives 102 << 24 = 0x66000000.
        mContentView.setBackgroundColor(((int) (204.0f * progress) << 24));
    }

    protected float getEnterAnimProgress() {
        return mEnterAnimProgress;
    }

    /**
     * Called by the exit animator as progress goes from 1 to 0, with the same effect on the views
     * as the enter setter.
     */
    protected void setExitAnimProgress(float progress) {
        mImage.setScaleX(progress);
        mImage.setScaleY(progress);
        mImage.setAlpha(progress);
        mFapView.setAlpha(progress);
        mContentView.setBackgroundColor(((int) (204.0f * progress) << 24));
    }

    protected float getExitAnimProgress() {
        return mExitAnimProgress;
    }

    @Override
    protected void runEnterAnimation() {
        // The progress setters use mImage, so it must be assigned before either animator runs.
        mImage = findViewById(R.id.image);
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If an exit animation started within the 100 ms delay, the enter animation is not
                // created, so the two never drive the same views.
                if (mExitAnimator != null)
                    return;
                mEnterAnimator = ObjectAnimator.ofFloat(SingleViewImageActivity.this,
                        "enterAnimProgress", 0, 1.0f).setDuration(ENTER_ANIMATION_DURATION);
                mEnterAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mIsAnimating = true;
                    }
                });
                mEnterAnimator.start();
            }
        }, 100);
    }

    @Override
    protected void runExitAnimation(final Runnable endAction) {
        // Cancelling first stops the enter animator from writing the same view properties. Its
        // cancel listener clears mIsAnimating, and the exit animation's start then sets it again.
        if (mEnterAnimator != null)
            mEnterAnimator.cancel();
        mExitAnimator = ObjectAnimator.ofFloat(this, "exitAnimProgress", 1.0f, 0).setDuration(EXIT_ANIMATION_DURATION);
        mExitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // endAction runs only when the exit animation ends normally, not when it is
                // cancelled.
                endAction.run();
                mIsAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mIsAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIsAnimating = true;
            }
        });
        mExitAnimator.start();
    }

    @Override
    protected void findViews() {
        // Uses the single-image container and hides the pager and page indicator meant for
        // multiple images.
        findViewById(R.id.image).setVisibility(View.VISIBLE);
        findViewById(R.id.images).setVisibility(View.GONE);
        findViewById(R.id.text_indicator).setVisibility(View.GONE);
    }

    @Override
    protected void parseIntent() {
        mPicUrls = getIntent().getParcelableExtra("extra_pic_urls");
        // With no pic URLs there is nothing to show, so the activity is closed.
        if (mPicUrls == null) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        // The fragment reads the pic URLs from its arguments under the adapter's bundle key, so
        // the key must match.
        final ImageViewerFragment fragment = (ImageViewerFragment)
                Fragment.instantiate(this, ImageViewerFragment.class.getName());
        mImageFragment = fragment;
        Bundle b = new Bundle(1);
        b.putParcelable(ViewImageFragmentAdapter.FragmentData.BUNDLE_DATA_PIC_URLS, mPicUrls);
        fragment.setArguments(b);
        fm.beginTransaction().replace(R.id.image, fragment).commit();
        // commit() is asynchronous, so making the fragment visible is posted 50 ms later instead
        // of being called right away.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.setUserVisibleHint(true);
                fragment.showViews();
            }
        }, 50);
    }

    @Override
    protected void initMenu() {
        // The action buttons depend on whether the original image is already cached.
        if (mImageFragment != null)
            initActionButtonVisibility(mImageFragment.originImageCacheExists());
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // While an animation runs, this returns true without dispatching, so the touch is consumed
        // and the views never see it.
        return mIsAnimating || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void loadOriginImage() {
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
