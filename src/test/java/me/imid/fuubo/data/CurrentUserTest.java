/*
 * Checks CurrentUser against the users table kept by FuuboUserDataHelper. store saves an account
 * and asserts that the returned uri carries its uid. The tests then read the selected id and
 * token, record observer notices when the account is switched, and delete the selected account.
 * The first test expects no account to exist when it starts.
 */
package me.imid.fuubo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.imid.fuubo.dao.FuuboUserDataHelper;
import me.imid.fuubo.type.FuuboUser;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserTest {

    private final FuuboUserDataHelper mUsers = new FuuboUserDataHelper();

    /**
     * For uid 7, the saved uri's path segment 1 must be "7".
     */
    private FuuboUser store(long uid) {
        FuuboUser user = new FuuboUser(uid, "token-" + uid);
        // the row is stored under the account's id, and the returned uri names it
        assertEquals(String.valueOf(uid), mUsers.save(user).getPathSegments().get(1));
        return user;
    }

    @Test
    public void noAccountThenTheStoredOneIsCurrent() {
        assertNull(CurrentUser.getCurrentFuuboUser());
        // -1 is the selected id when no account is stored.
        assertEquals(-1, CurrentUser.getSelectedUserId());

        store(7);
        // Saving the only account makes it selected without calling setCurrentUser.
        assertEquals(7, CurrentUser.getSelectedUserId());
        assertEquals("token-7", CurrentUser.getToken());
    }

    @Test
    public void switchingTellsObserversThePreviousAccount() {
        store(1);
        FuuboUser second = store(2);
        CurrentUser.setCurrentUser(1);

        final List<Object> notices = new ArrayList<>();
        // Records what each notice carries, after checking that it comes from CurrentUser's own
        // observable.
        Observer observer = (Observable o, Object data) -> {
            assertTrue(o instanceof CurrentUser.UserObservable);
            notices.add(data);
        };
        CurrentUser.addObserver(observer);
        CurrentUser.setCurrentUser(second);
        CurrentUser.deleteObserver(observer);

        assertEquals(1, notices.size());
        // The notice carries the previous account's id as a Long (1L), not the new account.
        assertEquals(1L, notices.get(0));
        assertEquals("token-2", CurrentUser.getToken());
        // the drawer's account list leaves out the current account
        assertEquals(1, mUsers.getFuuboUsers().size());
        // The single entry left is account 1, because account 2 is now current.
        assertEquals(1, mUsers.getFuuboUsers().get(0).getId());
    }

    @Test
    public void deletedCurrentAccountStaysUntilAnotherIsPicked() {
        store(1);
        store(2);
        store(3);
        CurrentUser.setCurrentUser(1);

        // Deletes the row of account 1 while it is still the selected one.
        mUsers.delete(CurrentUser.getCurrentFuuboUser());

        // the drawer now offers every remaining account to pick from
        assertEquals(1, CurrentUser.getSelectedUserId());
        List<FuuboUser> left = mUsers.getFuuboUsers();
        assertEquals(2, left.size());
        CurrentUser.setCurrentUser(left.get(1));
        // assertSame shows that CurrentUser keeps the very object it was given.
        assertSame(left.get(1), CurrentUser.getCurrentFuuboUser());
        // The deleted row is gone even though its id stayed selected until now.
        assertNull(mUsers.query(1));
    }
}
