package me.imid.fuubo.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Support-library fragment base: inflates getLayoutId() and hands the view to initView().
 * List fragments that build their own view override onCreateView instead.
 */
public abstract class BaseV4Fragment extends Fragment {

    private View mRootView;

    protected abstract int getLayoutId();

    protected void initView(View contentView) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        initView(mRootView);
        return mRootView;
    }

    public View getRootView() {
        return mRootView;
    }
}
