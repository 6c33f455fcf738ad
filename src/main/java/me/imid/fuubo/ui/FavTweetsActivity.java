package me.imid.fuubo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import me.imid.common.data.AppData;
import me.imid.fuubo.R;
import me.imid.fuubo.ui.base.BaseSwipeBackActivity;
import me.imid.fuubo.ui.fragment.FavorTweetsFragment;

/**
 * 收藏的微博
 * <p>
 * 类功能: 收藏的微博， 显示收藏的微博
 */
public class FavTweetsActivity extends BaseSwipeBackActivity {

    /**
     * 收藏Fragment的Tag
     */
    private static final String FRAG_TAG_FAV = "frag_tag_fav";
    /**
     * 收藏的Fragment
     */
    private FavorTweetsFragment favTweetsFragment;

    /**
     * 跳转到FavTweetsActivity
     */
    public static void startViewFavTweets() {
        // The activity is started from the application-wide context held by AppData, so no calling
        // Activity is needed.
        Intent intent = new Intent(AppData.getContext(),
                FavTweetsActivity.class);
        AppData.startActivity(intent);
    }

    /**
     * 生命周期
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A new FavorTweetsFragment is added under FRAG_TAG_FAV only when savedInstanceState is
        // null; otherwise the restored fragment is looked up by its tag.
        super.onCreate(savedInstanceState);
        //显示的布局文件
        setContentView(R.layout.layout_container_noswiper);

        //获取FragmentManager
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            favTweetsFragment = (FavorTweetsFragment) fragmentManager
                    .findFragmentByTag(FRAG_TAG_FAV);
            return;
        }
        //new一个FavorTweetsFragment
        favTweetsFragment = new FavorTweetsFragment();
        //开启Fragment事务
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        //添加收藏的Fragment
        fragmentTransaction.add(R.id.container, favTweetsFragment,
                FRAG_TAG_FAV);
        fragmentTransaction.commit();
    }

    /**
     * 生命周期
     */
    @Override
    protected void onResumeFragments() {
        // After fragments resume, the field is replaced by whatever the FragmentManager holds
        // under FRAG_TAG_FAV, so getFragment returns the attached instance.
        super.onResumeFragments();
        //重新获取收藏的Fragment
        favTweetsFragment = (FavorTweetsFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAG_TAG_FAV);
    }

    /**
     * 获取收藏的Fragment
     * @return 收藏的Fragment
     */
    public FavorTweetsFragment getFragment() {
        // Before onResumeFragments this is the instance created or restored in onCreate; afterwards it is the
        // tag lookup result.
        return favTweetsFragment;
    }
}
