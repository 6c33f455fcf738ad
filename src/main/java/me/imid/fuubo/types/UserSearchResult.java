/*
 * Holds one page of user search results with a status value, page count, total and message.
 */
package me.imid.fuubo.types;

public class UserSearchResult {
    public int ok;
    public int maxPage;
    public int total_number;
    public String msg;
    public UserSearchResult$UserItem data[];

}
