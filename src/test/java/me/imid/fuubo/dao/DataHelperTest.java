/*
 * Exercises the per-user SQLite helpers for statuses, comments, mentions and favorites inside
 * Robolectric. The builders parse minimal JSON, so each model carries only an id and a text.
 * Assertions count cursor rows or read ids in the order the helpers return them. Each test checks
 * that rows stay apart by owner uid, and for comments also by list type and author. It also checks
 * that deleting or reducing one list leaves the others whole, and that storing the same batch
 * again does not duplicate rows.
 */
package me.imid.fuubo.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.fuubo.dao.CommentDataHelper.CommentType;
import me.imid.fuubo.type.weibo.Author;
import me.imid.fuubo.type.weibo.Comment;
import me.imid.fuubo.type.weibo.Favorite;
import me.imid.fuubo.type.weibo.Status;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    /**
     * Two distinct owner uids, passed as the first argument of every helper call.
     */
    private static final long ALICE = 1001, BOB = 2002;

    /**
     * For example, id 3 gives {"id":3,"text":"status 3"}.
     */
    private static Status status(long id) {
        return JSON.parseObject("{\"id\":" + id + ",\"text\":\"status " + id + "\"}", Status.class);
    }

    private static Comment comment(long id) {
        return JSON.parseObject("{\"id\":" + id + ",\"text\":\"comment " + id + "\"}", Comment.class);
    }

    /**
     * Reads every row from the cursor's start to its end, then closes the cursor, so the caller
     * must pass a fresh cursor and must not use it afterwards.
     */
    private static List<Long> commentIds(Cursor cursor) {
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(Comment.fromCursor(cursor).id);
        }
        cursor.close();
        return ids;
    }

    @Test
    public void statusesOfTwoUsersStayApart() {
        StatusDataHelper helper = new StatusDataHelper();
        // The return value counts newly inserted rows. Bob's status 1 counts as new even though
        // Alice already has id 1, because rows are kept per owner.
        assertEquals(2, helper.bulkInsert(ALICE, Arrays.asList(status(1), status(2)), 0));
        assertEquals(1, helper.bulkInsert(BOB, Arrays.asList(status(1)), 0));
        // the same batch again only updates Alice's rows
        assertEquals(0, helper.bulkInsert(ALICE, Arrays.asList(status(1), status(2)), 0));

        Cursor alice = helper.getList(ALICE, 0);
        assertEquals(2, alice.getCount());
        alice.moveToFirst();
        // The first row is id 2, so the list comes back with the higher id first.
        assertEquals(2, Status.fromCursor(alice).id);
        alice.close();

        // Clears only Alice's list 0; the next assertions show Bob's row survives.
        helper.deleteAll(ALICE, 0);
        Cursor aliceAfter = helper.getList(ALICE, 0), bob = helper.getList(BOB, 0);
        assertEquals(0, aliceAfter.getCount());
        assertEquals(1, bob.getCount());
        aliceAfter.close();
        bob.close();
    }

    @Test
    public void commentsAreKeptPerUserTypeAndAuthor() {
        CommentDataHelper helper = new CommentDataHelper();
        helper.bulkInsert(ALICE, CommentType.ToMe, Author.All,
                Arrays.asList(comment(1), comment(2)));
        helper.bulkInsert(ALICE, CommentType.ByMe, Author.Me, Arrays.asList(comment(3)));
        helper.bulkInsert(BOB, CommentType.ToMe, Author.All, Arrays.asList(comment(1)));

        // The higher id comes first, and Bob's copy of comment 1 does not appear in Alice's list.
        assertEquals(Arrays.asList(2L, 1L), commentIds(helper.getList(ALICE, CommentType.ToMe, Author.All)));
        assertEquals(Arrays.asList(1L), commentIds(helper.getList(BOB, CommentType.ToMe, Author.All)));

        // a deleted comment leaves every list; deleteAll clears one list of one user
        helper.delete(comment(1));
        helper.deleteAll(ALICE, CommentType.ToMe, Author.All);
        // Alice's ToMe list loses comment 1 through delete and comment 2 through deleteAll.
        assertEquals(Arrays.asList(), commentIds(helper.getList(ALICE, CommentType.ToMe, Author.All)));
        // Bob's list is empty only because delete removed comment 1 for every owner; deleteAll was
        // called for Alice alone.
        assertEquals(Arrays.asList(), commentIds(helper.getList(BOB, CommentType.ToMe, Author.All)));
        // The ByMe/Me list is untouched by both calls and keeps comment 3.
        assertEquals(Arrays.asList(3L), commentIds(helper.getList(ALICE, CommentType.ByMe, Author.Me)));
    }

    @Test
    public void reducingTheCommentTableKeepsTheNewest50OfThatList() {
        CommentDataHelper helper = new CommentDataHelper();
        List<Comment> comments = new ArrayList<>();
        for (long id = 1; id <= 53; id++) {
            comments.add(comment(id));
        }
        // Both owners get the same 53 ids (1..53) in their Poly/All list.
        helper.bulkInsert(ALICE, CommentType.Poly, Author.All, comments);
        helper.bulkInsert(BOB, CommentType.Poly, Author.All, comments);

        helper.reduceCommentTable(ALICE, CommentType.Poly, Author.All);

        List<Long> alice = commentIds(helper.getList(ALICE, CommentType.Poly, Author.All));
        assertEquals(50, alice.size());
        // Newest first, the kept ids run from 53 down to 4 (53 − 50 + 1 = 4), so ids 1 to 3 are
        // dropped.
        assertEquals(Long.valueOf(4), alice.get(49));
        // Reducing Alice's list leaves Bob's copy of the same ids at 53.
        assertEquals(53, commentIds(helper.getList(BOB, CommentType.Poly, Author.All)).size());
    }

    @Test
    public void reducingTheMentionTableKeepsTheOtherOwnersCopies() {
        MentionDataHelper helper = new MentionDataHelper();
        List<Status> statuses = new ArrayList<>();
        for (long id = 1; id <= 53; id++) {
            statuses.add(status(id));
        }
        helper.bulkInsert(ALICE, Author.All, statuses);
        helper.bulkInsert(BOB, Author.All, statuses);

        // Only Alice's mention list is cut to 50 rows.
        helper.reduceCommentTable(ALICE, Author.All);

        Cursor alice = helper.getList(ALICE, Author.All), bob = helper.getList(BOB, Author.All);
        assertEquals(50, alice.getCount());
        assertEquals(53, bob.getCount());
        alice.close();
        bob.close();
    }

    @Test
    public void storingTheSameFavoritesAgainListsEachOnce() {
        FavoriteDataHelper helper = new FavoriteDataHelper();
        List<Favorite> favorites = new ArrayList<>();
        for (long id = 1; id <= 2; id++) {
            Favorite favorite = new Favorite();
            favorite.status = status(id);
            favorite.favorited_time = "Tue May 31 17:46:55 +0800 2011";
            favorites.add(favorite);
        }
        helper.bulkInsert(ALICE, favorites);
        // The second identical batch must update the existing rows, so the count stays at 2.
        helper.bulkInsert(ALICE, favorites);

        Cursor alice = helper.getList(ALICE);
        assertEquals(2, alice.getCount());
        alice.close();
    }
}
