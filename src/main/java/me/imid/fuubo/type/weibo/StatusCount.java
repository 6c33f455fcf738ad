/*
 * Repost and comment totals for the status with the given id.
 */
package me.imid.fuubo.type.weibo;

public class StatusCount {

    public long id;

    public int reposts;

    public int comments;

}
