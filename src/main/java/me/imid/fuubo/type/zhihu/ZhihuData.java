/*
 * Holds one question record: is_star is exposed as true only when it equals 1, and the numeric url
 * field serves both as the id from getID and, formatted by getUrl, as the question page address.
 */
package me.imid.fuubo.type.zhihu;

public class ZhihuData {

    private String title;
    private int is_star;
    private int answer_num;
    private int question_follower_num;
    private long url;

    public String getTitle() {
        return title;
    }

    public boolean getIs_star() {
        return is_star == 1;
    }

    public int getAnswer_num() {
        return answer_num;
    }

    public int getQuestion_follower_num() {
        return question_follower_num;
    }

    public long getID() {
        return url;
    }

    public String getUrl() {
        return String.format("http://www.zhihu.com/question/%d", url);
    }


}
