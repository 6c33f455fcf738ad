/*
 * Activity base that hands sliding-menu behaviour to a SlidingActivityHelper, forwarding
 * lifecycle, key, content-view and menu calls to it. The helper is created in onCreate, so every
 * forwarding method depends on onCreate having run first; subclasses must call super.onCreate
 * before touching views or the menu. Each setContentView and setBehindContentView overload ends in
 * its three-argument form, so the helper sees every content and behind view set through this
 * class.
 */
package me.imid.fuubo.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingActivityHelper;

public class SlidingActivity extends BaseActivity implements SlidingActivityBase {

    private SlidingActivityHelper slidingHelper;

    /**
     * The activity's own hierarchy is searched first, and the helper is asked only when that
     * lookup returns null.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null) {
            return v;
        }
        return slidingHelper.findViewById(id);
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return slidingHelper.getSlidingMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingHelper = new SlidingActivityHelper(this);
        slidingHelper.onCreate(savedInstanceState);
    }

    /**
     * The helper gets the key event first, and the default activity handling runs only when the
     * helper does not consume it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = slidingHelper.onKeyUp(keyCode, event);
        if (b) {
            return b;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingHelper.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        slidingHelper.onSaveInstanceState(outState);
    }

    /**
     * The layout is inflated with no parent, and the view is passed on with MATCH_PARENT in both
     * directions.
     */
    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setBehindContentView(View v) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        slidingHelper.setBehindContentView(v, params);
    }

    /**
     * The layout is inflated with no parent and then goes through the same MATCH_PARENT path as a
     * View argument.
     */
    @Override
    public void setContentView(int id) {
        setContentView(getLayoutInflater().inflate(id, null));
    }

    @Override
    public void setContentView(View v) {
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The view is set on the window first and then registered with the helper as the above content
     * view, so the helper works with the view that is already installed.
     */
    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        slidingHelper.registerAboveContentView(v, params);
    }

    @Override
    public void setSlidingActionBarEnabled(boolean b) {
        slidingHelper.setSlidingActionBarEnabled(b);
    }

    @Override
    public void showContent() {
        slidingHelper.showContent();
    }

    @Override
    public void showMenu() {
        slidingHelper.showMenu();
    }

    @Override
    public void showSecondaryMenu() {
        slidingHelper.showSecondaryMenu();
    }

    @Override
    public void toggle() {
        slidingHelper.toggle();
    }
}
