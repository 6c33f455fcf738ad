/*
 * Holds the author id, name and avatar address of a post search result.
 */
package me.imid.fuubo.types;

public class WeiboSearchResult$MsgUser {
        public long uid;
        public String screenName;
        public String imgUrl;
    }
