package me.imid.fuubo.http;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.Response;

import me.imid.fuubo.error.WeiboException;

/**
 * Base of the app's Weibo API handlers. An answer other than 200 carries the Weibo error body; it
 * goes to onUnCaughtThrowable as a WeiboException instead of to parseData.
 */
public abstract class FuuboBaseAsyncHandler<T> extends AndroidAsyncHandler<T> {

    @Override
    public T onCompleted() throws Exception {
        if (!isCancelled()) {
            Response response = getResponse();
            if (response.getStatusCode() != 200) {
                throw WeiboException.fromJson(response.getResponseBody("UTF-8"));
            }
        }
        return super.onCompleted();
    }
}
