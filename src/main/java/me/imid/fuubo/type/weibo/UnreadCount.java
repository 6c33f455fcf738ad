/*
 * Plain integer counters of unread items, one field per category, filled by JSON parsing and
 * carrying no logic of their own.
 */
package me.imid.fuubo.type.weibo;

import me.imid.fuubo.type.FuuboType;

public class UnreadCount extends FuuboType {

    public int status;

    public int follower;

    public int cmt;

    public int dm;

    public int mention_status;

    public int mention_cmt;

    public int group;

    public int private_group;

    public int notice;

    public int invite;

    public int badge;

    public int photo;

}
