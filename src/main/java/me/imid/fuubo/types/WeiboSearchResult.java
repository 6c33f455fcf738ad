/*
 * Holds one page of post search results with a status value, total, page count and message.
 */
package me.imid.fuubo.types;

import java.util.ArrayList;

public class WeiboSearchResult {
    public int ok;
    public int total_number;
    public int maxPage;
    public String msg;
    public ArrayList<WeiboSearchResult$MsgItem> mblogList;

}
