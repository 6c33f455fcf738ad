/*
 * Holds the comment and repost counts for the status with the given id.
 */
package me.imid.fuubo.types;

public class StatusCount {
    public long id;
    public int comments;
    public int reposts;
}
