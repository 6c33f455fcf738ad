/*
 * Holds one post from a post search and converts it with toStatus into a Status. The conversion
 * includes a User built from the nested MsgUser and, recursively, the retweeted post. Picture
 * addresses arrive as a plain array and are spread into the thumbnail, middle and original fields
 * with fallbacks.
 */
package me.imid.fuubo.types;

import java.util.ArrayList;

import unnamed.WeiboText;

public class WeiboSearchResult$MsgItem {
        public long msgId;
        public String content;
        public String date;
        public String source;
        public int cmtCount;
        public int rtCount;
        public WeiboSearchResult$MsgUser user;
        public WeiboSearchResult$MsgItem rtMsg;

        public String pic[];
        public ArrayList<StatusPicUrls> pic_urls;



        public Status toStatus() {
                Status status = new Status();
                status.id = msgId;
                status.text = WeiboText.toPlainText(content);
                status.comments_count = cmtCount;
                status.reposts_count = rtCount;
                status.source = source;
                status.setListTime(date);
                status.setPic_urls(pic_urls);

                // pic is read by position: index 0 is the thumbnail, 1 the middle and 2 the
                // original. A missing size falls back to the next smaller one, so one URL fills
                // all three fields, and with two URLs the original repeats the middle one.
                if (pic != null && pic.length > 0) {
                        status.thumbnail_pic = pic[0];
                        if (pic.length > 1) {
                                status.bmiddle_pic = pic[1];
                        } else {
                                status.bmiddle_pic = status.thumbnail_pic;
                        }
                        if (pic.length > 2) {
                                status.original_pic= pic[2];
                        } else {
                                status.original_pic = status.bmiddle_pic;
                        }


                }

                User user = new User();
                // this.user must be non-null, or this line throws NullPointerException.
                user.id = this.user.uid;
                user.screen_name = this.user.screenName;
                // Both avatar fields get the same URL, so User.getAvatarImage picks it whatever
                // AppData.c is.
                user.avatar_large = user.profile_image_url = this.user.imgUrl;
                status.user = user;

                if (rtMsg != null) {
                        // The call recurses, so a chain of nested rtMsg objects becomes a chain of
                        // retweeted statuses.
                        status.retweeted_status = rtMsg.toStatus();
                }

                return status;
        }
}
