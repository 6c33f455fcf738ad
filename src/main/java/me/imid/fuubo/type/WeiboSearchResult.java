/*
 * Holds a parsed search response whose message list can be turned into the app's Status model.
 * toStatus copies the counts, text, source and date, derives three picture sizes from the pic
 * array, and builds a User from MsgUser. It then recurses into the reposted message, so a chain of
 * reposts becomes nested Status objects.
 */
package me.imid.fuubo.type;

import java.util.ArrayList;

import me.imid.fuubo.utils.WeiboFormatUtils;

public class WeiboSearchResult {
    public int ok;
    public int total_number;
    public int maxPage;
    public String msg;
    public ArrayList<MsgItem> mblogList;

    public static class MsgItem {
        public long msgId;
        public String date;
        public MsgUser user;
        public String content;
        public int rtCount;
        public int cmtCount;
        public String source;
        public String[] pic;
        public MsgItem rtMsg;
        public ArrayList<StatusPicUrls> pic_urls;

        public Status toStatus() {
            Status status = new Status();
            status.id = msgId;
            status.text = WeiboFormatUtils.formatSource(content);
            status.comments_count = cmtCount;
            status.reposts_count = rtCount;
            status.source = source;
            status.setListTime(date);
            status.setPic_urls(pic_urls);
            // With one URL, all three sizes use pic[0]. With two, thumbnail is pic[0] and both
            // middle and original are pic[1].
            if (pic != null && pic.length > 0) {
                // 缺少的尺寸退回到上一个较小的尺寸
                status.thumbnail_pic = pic[0];
                if (pic.length > 1) {
                    status.bmiddle_pic = pic[1];
                } else {
                    status.bmiddle_pic = status.thumbnail_pic;
                }
                if (pic.length > 2) {
                    status.original_pic = pic[2];
                } else {
                    status.original_pic = status.bmiddle_pic;
                }
            }

            User stUser = new User();
            // user must be set, or this line throws a NullPointerException.
            stUser.id = user.uid;
            stUser.screen_name = user.screenName;
            stUser.avatar_large = stUser.profile_image_url = user.imgUrl;
            status.user = stUser;

            // Recursion stops at the first message whose rtMsg is null.
            if (rtMsg != null) {
                Status rtStatus = rtMsg.toStatus();
                status.retweeted_status = rtStatus;
            }
            return status;
        }
    }

    public static class MsgUser {
        public String screenName;
        public String imgUrl;
        public long uid;
    }
}
