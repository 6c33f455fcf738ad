/*
 * Holds a page of message search results and converts each hit into the app's Status model, so it
 * can be shown like a timeline item. MsgItem.toStatus builds the Status and its user, and converts
 * any retweet recursively.
 */
package me.imid.fuubo.type.weibo;

import java.util.ArrayList;

import me.imid.fuubo.utils.WeiboFormatUtils;

public class WeiboSearchResult {

    public int maxPage;

    public int ok;

    public String msg;

    public int total_number;

    public static class MsgUser {
        public String imgUrl;

        public long uid;

        public String screenName;
    }

    public static class MsgItem {

        // 转发数
        public int rtCount;

        // 评论数
        public int cmtCount;

        public String date;

        public String content;

        public String source;

        public MsgUser user;

        public String[] pic;

        public ArrayList<StatusPicUrls> pic_urls;

        public long msgId;

        public MsgItem rtMsg;

        public Status toStatus() {
            Status status = new Status();
            status.id = msgId;
            status.text = WeiboFormatUtils.formatSource(content);
            status.comments_count = cmtCount;
            status.reposts_count = rtCount;
            status.source = source;
            // No created_at is set, so the list time shows this date string as given rather than a
            // computed time.
            status.setListTime(date);
            status.setPic_urls(pic_urls);
            // pic is read as thumbnail, medium and original in that order, and each missing size
            // falls back to the previous one: a one-element array sets all three to pic[0].
            if (pic != null && pic.length > 0) {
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

            // user must be non-null; its image URL fills both avatar fields.
            User stUser = new User();
            stUser.id = user.uid;
            stUser.screen_name = user.screenName;
            stUser.avatar_large = stUser.profile_image_url = user.imgUrl;

            status.user = stUser;

            if (rtMsg != null) {
                Status rtStats = rtMsg.toStatus();
                status.retweeted_status = rtStats;
            }

            return status;
        }
    }

    public ArrayList<MsgItem> mblogList;
}
