package me.imid.fuubo.vendor.zhihu;

import android.app.Activity;

import com.ning.http.client.RequestBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Future;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.http.FuuboHttpClient;
import me.imid.fuubo.type.zhihu.ZhihuData;
import me.imid.fuubo.ui.activity.BrowserActivity;

/**
 * Zhihu question search for a weibo's text.
 */
public class Zhihu {

    /**
     * GET the question search with the text as q; the body is a JSON array of ZhihuData.
     */
    public static Future<List<ZhihuData>> query(String text, FuuboBaseAsyncHandler<List<ZhihuData>> handler) throws IOException {
        RequestBuilder builder = new RequestBuilder("GET").setUrl("https://www.zhihu.com/api/search/questions")
                .addQueryParameter("q", text);
        return FuuboHttpClient.executeRequest(builder, handler);
    }

    /**
     * Opens the question page (the same address ZhihuData.getUrl gives) in the browser the
     * settings choose.
     */
    public static void viewDetail(Activity activity, long id) {
        BrowserActivity.startBrowser(activity, String.format("http://www.zhihu.com/question/%d", id));
    }
}
