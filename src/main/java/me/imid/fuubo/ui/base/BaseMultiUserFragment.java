/*
 * Hands out stable loader ids per key and per selected user, and keeps the fragment registered as
 * an Observer of CurrentUser only between onResume and onPause.
 */
package me.imid.fuubo.ui.base;

import java.util.HashMap;
import java.util.Observer;

import me.imid.fuubo.data.CurrentUser;

public abstract class BaseMultiUserFragment extends BaseV4Fragment implements Observer {

    protected HashMap<String, Integer> mLoaderMap = new HashMap<>();

    protected int getLoaderIdForCurrentUser() {
        Long userId = CurrentUser.getSelectedUserId();
        return (userId == -1) ? -1 : getLoaderId(String.valueOf(userId));
    }

    protected int getLoaderId(String key) {
        Integer id = mLoaderMap.get(key);
        if (id == null) {
            // Ids follow the order of first request: the first key gets 0, the second gets 1, and
            // a repeated key gets its earlier id back.
            id = mLoaderMap.size();
            mLoaderMap.put(key, id);
        }
        return id;
    }

    @Override
    public void onResume() {
        super.onResume();
        CurrentUser.addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CurrentUser.deleteObserver(this);
    }
}
