/*
 * Shows a swipeable set of status pictures, one page per picture URL built from
 * ImageViewerFragment, starting at the index passed in the intent. The base activity's hooks
 * (findViews, parseIntent, initViews, initMenu) set up the pager. The menu actions (rotate, load
 * original, save) go to the current page's fragment, which the pager change listener tracks. Enter
 * and exit run through ObjectAnimator on progress properties that scale and fade the pager, button
 * and dimmed background, and touches are swallowed while either runs.
 */
package me.imid.fuubo.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.NetworkUtils;
import me.imid.fuubo.R;
import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.adapter.ViewImageFragmentAdapter;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;
import me.imid.fuubo.ui.imageviewer.ImageViewPager;
import me.imid.fuubo.ui.imageviewer.ImageViewerFragment;

public class MultiViewImageActivity extends BaseMixViewImageActivity {
  private static final int ROTATE_DEGREE = 90;
  private ViewImageFragmentAdapter mFragmentPagerAdapter;
  private List<ImageInfo> mImageInfos;
  private List<StatusPicUrls> mPicsUrls;
  private int mShowingStart;
  private ImageViewerFragment mCurFragment;
  /**
   * Rotation of the current page in degrees; reloaded from the fragment on each page change and
   * raised by 90 per rotate.
   */
  private int mRotation;
  private Animator mEnterAnimator;
  private Animator mExitAnimator;

  private float mEnterAnimProgress = 0f;
  private float mExitAnimProgress = 1f;
  private boolean mIsAnimating = false;

  /**
   * ObjectAnimator finds this setter by the property name "enterAnimProgress", so renaming it
   * breaks the enter animation. The background is black with alpha 0xCC scaled by progress: at
   * 0.5, (int)(204 × 0.5) = 102 is shifted into the alpha byte.
   */
  protected void setEnterAnimProgress(float progress) {
    mViewPager.setScaleX(progress);
    mViewPager.setScaleY(progress);
    mViewPager.setAlpha(progress);
    mFapView.setAlpha(progress);
    mContentView.setBackgroundColor(((int)(0xCC * progress)) << 24);
  }

  protected float getEnterAnimProgress() {
    return mEnterAnimProgress;
  }

  /**
   * Target of the "exitAnimProgress" property; it works like the enter setter but also fades the
   * indicator, as progress runs from 1 down to 0.
   */
  protected void setExitAnimProgress(float progress) {
    mViewPager.setScaleX(progress);
    mViewPager.setScaleY(progress);
    mViewPager.setAlpha(progress);
    mFapView.setAlpha(progress);
    mIndicatorText.setAlpha(progress);
    mContentView.setBackgroundColor(((int)(0xCC * progress)) << 24);
  }

  protected float getExitAnimProgress() {
    return mExitAnimProgress;
  }

  @Override protected void runEnterAnimation() {
    mContentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Skips the enter animation when an exit has already started during the 100 ms delay.
        if (null != mExitAnimator) return;
        mEnterAnimator = ObjectAnimator.ofFloat(MultiViewImageActivity.this
          , "enterAnimProgress", 0f, 1f).setDuration(ENTER_ANIMATION_DURATION);
        mEnterAnimator.addListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            mIsAnimating = false;
          }

          @Override public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mIsAnimating = false;
            mFapView.setVisibility(View.VISIBLE);
            mIndicatorText.setVisibility(View.VISIBLE);
            // Posted so the indicator's baseline is measured first. The indicator is shifted up by
            // half the baseline when a transparent navigation bar exists, otherwise down, then
            // faded in over 150 ms.
            mIndicatorText.post(new Runnable() {
              @Override
              public void run() {
                if (CommonUtils.getTransparentNavigationBarHeight(MultiViewImageActivity.this) > 0) {
                  ViewHelper.setTranslationY(mIndicatorText, -mIndicatorText.getBaseline() / 2);
                } else {
                  ViewHelper.setTranslationY(mIndicatorText, mIndicatorText.getBaseline() / 2);
                }

                mIndicatorText.setVisibility(View.VISIBLE);
                mIndicatorText.animate().setDuration(150).alpha(1);
              }
            });
          }

          @Override public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mIsAnimating = true;
          }
        });
        mEnterAnimator.start();
      }
    }, 100);
  }

  @Override protected void runExitAnimation(final Runnable endAction) {
    // Cancels any running animation first so only one animator drives the views; endAction runs
    // only when the exit finishes, not when it is cancelled.
    if (null != mExitAnimator) mExitAnimator.cancel();
    if (null != mEnterAnimator) mEnterAnimator.cancel();
    mExitAnimator = ObjectAnimator.ofFloat(this, "exitAnimProgress", 1f, 0f).setDuration(EXIT_ANIMATION_DURATION);
    mExitAnimator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        endAction.run();
        mIsAnimating = false;
      }

      @Override public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        mIsAnimating = false;
      }

      @Override public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        mIsAnimating = true;
      }
    });
    mExitAnimator.start();
  }

  @Bind(R.id.text_indicator) TextView mIndicatorText;
  @Bind(R.id.images) ImageViewPager mViewPager;

  @Override
  protected void findViews() {
    ButterKnife.bind(this);
    // This screen replaces the single image view with the pager.
    findViewById(R.id.image).setVisibility(View.GONE);
    mViewPager.setVisibility(View.VISIBLE);
  }

  @Override
  protected void parseIntent() {
    Intent i = getIntent();
    mPicsUrls = i.getParcelableArrayListExtra("extra_pic_urls");
    // The start index defaults to the first picture.
    mShowingStart = i.getIntExtra("extra_pic_showing_start", 0);
  }

  @Override protected void initViews() {
      mFragmentPagerAdapter = new ViewImageFragmentAdapter(this, getSupportFragmentManager());
      // One page entry per picture URL, in the same order, so page positions match indices in
      // mPicsUrls.
      List<ViewImageFragmentAdapter.FragmentData> tmp = new ArrayList<>(mPicsUrls.size());
      String clsName = ImageViewerFragment.class.getName();
      for(int i=0;i<mPicsUrls.size();i++) {
          StatusPicUrls picUrls = mPicsUrls.get(i);
          tmp.add(i, new ViewImageFragmentAdapter.FragmentData(clsName, picUrls, null));
      }
      mFragmentPagerAdapter.setFragmentData(tmp);
      // Keeps up to three pages on each side of the current one alive.
      mViewPager.setOffscreenPageLimit(3);
      mViewPager.setOnPagerChangeListener(new ImageViewPager.OnPagerChangeListener() {
          @Override
          public void onPagerSelecting(int position) {
              //切换position的对应的页, 更新指示器
              updateIndicator();

              //关闭上一页的user visual hit
              if(mCurFragment != null)
                  mCurFragment.setUserVisibleHint(false);

              //打开下一页的visual hit
              mCurFragment = (ImageViewerFragment)mFragmentPagerAdapter.instantiateItem(mViewPager, position);
              // The new page's fragment shows its preview, gets the visible hint and supplies its
              // rotation, so rotateRight continues from that page's angle.
              if(mCurFragment != null) {
                  mCurFragment.loadPreview();
                  mCurFragment.setUserVisibleHint(true);
                  mRotation = mCurFragment.getRotationDegree();
              }
          }

          @Override
          public void onPagerSelected(int position) {
              //初始化当前页的视图
              if(mCurFragment != null) {
                  mCurFragment.showViews();
                  // On Wi-Fi only, the original images of the pages on either side are loaded
                  // ahead; the position checks skip the missing neighbour on the first and last
                  // page.
                  if(NetworkUtils.NetworkType.NETWORKTYPE_WIFI == NetworkUtils.getNetworkType()) {
                      //预加载前面和后面的图片
                      ImageViewerFragment pre = null, next = null;
                      if (position > 0)
                          pre = (ImageViewerFragment) mFragmentPagerAdapter.instantiateItem(mViewPager, position - 1);
                      if (position < mPicsUrls.size() - 1)
                          next = (ImageViewerFragment) mFragmentPagerAdapter.instantiateItem(mViewPager, position + 1);
                      if (pre != null)
                          pre.loadOrigin();
                      if (next != null)
                          next.loadOrigin();
                  }
              }
          }

          @Override
          public void onPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {}

          @Override
          public void onPagerScrollStateChanged(int state) {}
      });

      mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
      mViewPager.setOnInterceptTouchListener(new ImageViewPager.OnInterceptTouchListener() {
          @Override
          public ImageViewPager.InterceptType onTouchIntercept(MotionEvent ev, float origX, float origY) {
              // The mapping from the current page's edges: both edges reached gives NONE, only the
              // left gives RIGHT, only the right gives LEFT, and neither gives BOTH. On the first
              // page a reached left edge gives LEFT.
              ImageViewPager.InterceptType ret;
              ImageViewerFragment image = (ImageViewerFragment) mViewPager
                      .getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
              if (mViewPager.getCurrentItem() == 0 && image.reachTheLeftEdge())
                  ret = ImageViewPager.InterceptType.LEFT;
              else if (image != null) {
                  boolean reachLeftEdge = image.reachTheLeftEdge();
                  boolean reachRightEdge = image.reachTheRightEdge();
                  ret = ((reachLeftEdge && reachRightEdge) ? ImageViewPager.InterceptType.NONE : (reachLeftEdge && !reachRightEdge) ? ImageViewPager.InterceptType.RIGHT :
                          (reachRightEdge && !reachLeftEdge) ? ImageViewPager.InterceptType.LEFT : ImageViewPager.InterceptType.BOTH);
              } else ret = ImageViewPager.InterceptType.NONE;
              return ret;
          }
      });

      mViewPager.setAdapter(mFragmentPagerAdapter);
      mViewPager.setCurrentItem(mShowingStart);
      // After 50 ms the listener is called by hand for the start page, so the indicator, current
      // fragment and rotation are set for it.
      mViewPager.postDelayed(new Runnable() {
          @Override
          public void run() {
              //延时为selecting和selected设置值
              mViewPager.getOnPagerChangeListener().onPagerSelecting(mShowingStart);
              mViewPager.getOnPagerChangeListener().onPagerSelected(mShowingStart);
          }
      }, 50);
  }

  @Override protected void initMenu() {
      // The action button state depends on whether the current page's original image is already
      // cached; before the first page selection nothing is set.
      if(mCurFragment != null)
          initActionButtonVisibility(mCurFragment.originImageCacheExists());
  }

  @Override public boolean dispatchTouchEvent(@NonNull  MotionEvent ev) {
    // Returns true while an enter or exit animation runs, which consumes every touch so none reach
    // the pager.
    return mIsAnimating ? mIsAnimating : super.dispatchTouchEvent(ev);
  }

  @Override
  protected void loadOriginImage() {
      if(mCurFragment != null)
          mCurFragment.reloadOrigin();
  }

  @Override
  protected void rotateRight() {
      // The angle keeps growing, e.g. 0, 90, 180, 270, 360; it is not wrapped here.
      mRotation += ROTATE_DEGREE;
      if(mCurFragment != null)
          mCurFragment.setRotationDegree(mRotation);
  }

  @Override
  protected void saveToDisk() {
      if(mCurFragment != null)
          mCurFragment.saveToDisk();
  }

  private void updateIndicator() {
      if(mViewPager != null && mPicsUrls != null && mPicsUrls.size() != 0) {
          // Shows a 1-based position: current item 2 of 5 pictures gives "[3/5]". Nothing is shown
          // for an empty list.
          String str = String.format("[%d/%d]", mViewPager.getCurrentItem() + 1, mPicsUrls.size());
          mIndicatorText.setText(str);
      }
  }
}
