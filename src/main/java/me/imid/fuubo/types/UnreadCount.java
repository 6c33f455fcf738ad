/*
 * Holds unread counts as plain integers, one field per kind of notification; it has no logic.
 */
package me.imid.fuubo.types;

public class UnreadCount extends FuuboType {
    public int follower;
    public int cmt;
    public int dm;
    public int mention_status;
    public int group;
    public int private_group;
    public int notice;
    public int invite;
    public int badge;
    public int photo;
    public int mention_cmt;
    public int status;
}
