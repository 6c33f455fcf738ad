/*
 * One page of users from a friends request, with paging cursors and the total count.
 */
package me.imid.fuubo.type.weibo;

import java.util.ArrayList;

import me.imid.fuubo.type.FuuboType;

public class FriendsRequestData extends FuuboType {
    public ArrayList<User> users;
    public int next_cursor;
    public int previous_cursor;
    public int total_number;
}
