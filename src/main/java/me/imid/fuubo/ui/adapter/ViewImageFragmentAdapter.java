/*
 * Feeds the image viewer pager, where each page is a fragment whose class name and arguments come
 * from one FragmentData entry. setFragmentData supplies the list and getCount reports its size.
 * getItem builds the fragment by reflection from the class name and hands it the entry's bundle of
 * picture URLs and image info.
 */
package me.imid.fuubo.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import me.imid.fuubo.type.weibo.StatusPicUrls;
import me.imid.fuubo.ui.base.BaseMixViewImageActivity;

public class ViewImageFragmentAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private List<FragmentData> mFragmentData;

    public ViewImageFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.mContext = context;
    }

    public void setFragmentData(List<FragmentData> data) {
        this.mFragmentData = data;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // An unset or empty list, or a position past its end, yields null instead of a fragment.
        if (mFragmentData != null && mFragmentData.size() != 0 && position < mFragmentData.size()) {
            fragment = Fragment.instantiate(mContext, mFragmentData.get(position).getClsName());
            fragment.setArguments(mFragmentData.get(position).createBunlde());
            // The fragment starts hidden; the pager marks it visible once it becomes the current
            // page.
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentData != null ? mFragmentData.size() : 0;
    }

    public static class FragmentData {
        /**
         * Keys under which createBunlde stores the two parcelables for the page fragment to read
         * back.
         */
        public static String BUNDLE_DATA_PIC_URLS = "bundle_data_pic_urls";
        public static String BUNDLE_DATA_IMAGE_INFO = "bundle_data_image_info";
        private String mClsName;
        private StatusPicUrls mPicUrls;
        private BaseMixViewImageActivity.ImageInfo mImageInfo;
        private Bundle mBundle;

        public FragmentData(String clsName, StatusPicUrls picUrls, BaseMixViewImageActivity.ImageInfo info) {
            this.mClsName = clsName;
            this.mPicUrls = picUrls;
            this.mImageInfo = info;
        }

        public Bundle createBunlde() {
            // Built once and cached, so every fragment created for this entry gets the same Bundle
            // instance.
            if (mBundle == null) {
                mBundle = new Bundle();
                mBundle.putParcelable(BUNDLE_DATA_PIC_URLS, mPicUrls);
                mBundle.putParcelable(BUNDLE_DATA_IMAGE_INFO, mImageInfo);
            }
            return mBundle;
        }

        public String getClsName() {
            return mClsName;
        }
    }
}
