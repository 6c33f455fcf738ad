package me.imid.fuubo.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Observable;
import java.util.Observer;

import me.imid.common.data.AppData;
import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.type.FuuboUser;

/**
 * The signed-in account: a row of the users table whose id is kept in the preferences. Switching
 * accounts tells the observers, passing the previous account's id (a Long, or null if there was
 * none).
 */
public class CurrentUser {

    private static final String PREF_KEY_SELECTED_USER_ID = "pref_key_selected_user_id";

    private static final UserObservable sObservable = new UserObservable();

    /**
     * Kept while its id stays selected, so an account deleted from the table stays current until
     * another one is set, as long as any account is left to pick.
     */
    private static FuuboUser sCurrentUser;

    public static class UserObservable extends Observable {
        void notifyUserChanged(Long previousUserId) {
            setChanged();
            notifyObservers(previousUserId);
        }
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppData.getContext());
    }

    /**
     * Returns null when no account is stored. With no selected account (or one no longer stored)
     * the first stored account becomes the selected one.
     */
    public static synchronized FuuboUser getCurrentFuuboUser() {
        long selectedId = getPreferences().getLong(PREF_KEY_SELECTED_USER_ID, -1);
        FuuboUserDataHelper dataHelper = new FuuboUserDataHelper();
        if (sCurrentUser == null || sCurrentUser.getId() != selectedId) {
            sCurrentUser = dataHelper.query(selectedId);
            if (sCurrentUser == null) {
                sCurrentUser = dataHelper.getFirstUserIfExist();
                if (sCurrentUser != null) {
                    getPreferences().edit().putLong(PREF_KEY_SELECTED_USER_ID, sCurrentUser.getId())
                            .apply();
                }
            }
        } else if (dataHelper.getFirstUserIfExist() == null) {
            sCurrentUser = null;
        }
        return sCurrentUser;
    }

    /**
     * Returns -1 when no account is stored.
     */
    public static long getSelectedUserId() {
        FuuboUser user = getCurrentFuuboUser();
        return user == null ? -1 : user.getId();
    }

    public static String getToken() {
        FuuboUser user = getCurrentFuuboUser();
        return user == null ? null : user.getToken();
    }

    /**
     * Selects a stored account by id.
     */
    public static void setCurrentUser(long uid) {
        setCurrentUser(new FuuboUserDataHelper().query(uid));
    }

    public static void setCurrentUser(FuuboUser user) {
        long previousUserId;
        synchronized (CurrentUser.class) {
            previousUserId = getPreferences().getLong(PREF_KEY_SELECTED_USER_ID, -1);
            sCurrentUser = user;
            getPreferences().edit().putLong(PREF_KEY_SELECTED_USER_ID, user.getId()).apply();
        }
        sObservable.notifyUserChanged(previousUserId == -1 ? null : previousUserId);
    }

    public static void addObserver(Observer observer) {
        sObservable.addObserver(observer);
    }

    public static void deleteObserver(Observer observer) {
        sObservable.deleteObserver(observer);
    }
}
