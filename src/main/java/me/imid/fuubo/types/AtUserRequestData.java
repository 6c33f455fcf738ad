/*
 * Plain holder for a user's uid, nickname and remark, all public fields.
 */
package me.imid.fuubo.types;

public class AtUserRequestData extends FuuboType {
    public long uid;
    public String nickname;
    public String remark;
}
