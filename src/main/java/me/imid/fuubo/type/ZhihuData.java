/*
 * Holds one question's data; the question number kept in url serves both as the ID and as the
 * number formatted into the page address by getUrl.
 */
package me.imid.fuubo.type;

/**
 * 知乎问题数据
 *
 */
public class ZhihuData {

    private String title;
    private int is_star;
    private int answer_num;
    private int question_follower_num;
    private long url;


    public ZhihuData(){

    }
    public String getTitle(){
        return title;
    }
    public boolean getIs_star(){
        // Only a value of exactly 1 reads as true; 0, 2 or any other value is false.
        return is_star==1?true:false;
    }
    public int getAnswer_num(){
        return answer_num;
    }
    public int getQuestion_follower_num(){
        return question_follower_num;
    }
    public long getID(){
        return url;
    }
    public String getUrl(){
        return String.format("http://www.zhihu.com/question/%d",url);
    }

}
