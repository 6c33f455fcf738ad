/*
 * Page of users plus int previous and next cursors and a total count.
 */
package me.imid.fuubo.types;

import java.util.ArrayList;

public class FriendsRequestData extends FuuboType {
    public ArrayList<User> users;

    public int previous_cursor, next_cursor, total_number;
}
