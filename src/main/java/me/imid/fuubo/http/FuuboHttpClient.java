package me.imid.fuubo.http;

import com.ning.http.client.AndroidAsyncHandler;
import com.ning.http.client.AsyncHttpClient;
import com.ning.http.client.ListenableFuture;
import com.ning.http.client.Request;
import com.ning.http.client.RequestBuilder;
import com.ning.http.client.Response;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Sends every request of the app through one shared AsyncHttpClient. When the system property
 * fuubo.api.base is set (e.g. http://127.0.0.1:41234), it replaces the Weibo API host (or the Zhihu
 * host of the question search) at the start of a request URL; unset, the URLs stand.
 */
public class FuuboHttpClient {

    private static final String[] API_HOSTS = {"https://api.weibo.com", "https://upload.api.weibo.com",
            "https://www.zhihu.com"};

    private static final AsyncHttpClient sClient = new AsyncHttpClient();

    // Queued requests run one at a time, each after the one before has finished.
    private static final ExecutorService sQueue = Executors.newSingleThreadExecutor();

    public static Future<Response> executeRequest(RequestBuilder requestBuilder) throws IOException {
        return sClient.executeRequest(build(requestBuilder));
    }

    /**
     * Calls handler.onPreExecute() on this thread first. A handler cancelled there sends nothing
     * and null is returned.
     */
    public static <T> Future<T> executeRequest(RequestBuilder requestBuilder, AndroidAsyncHandler<T> handler)
            throws IOException {
        handler.onPreExecute();
        if (handler.isCancelled()) {
            return null;
        }
        return execute(build(requestBuilder), handler);
    }

    public static <T> Future<T> executeRequestInQueue(RequestBuilder requestBuilder, final AndroidAsyncHandler<T> handler)
            throws IOException {
        handler.onPreExecute();
        if (handler.isCancelled()) {
            return null;
        }
        final Request request = build(requestBuilder);
        return sQueue.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return execute(request, handler).get();
                } catch (IOException e) {
                    handler.onThrowable(e);
                    throw e;
                }
            }
        });
    }

    private static <T> Future<T> execute(Request request, final AndroidAsyncHandler<T> handler) throws IOException {
        final ListenableFuture<T> future = sClient.executeRequest(request, handler);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                handler.postResult(future);
            }
        }, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        return future;
    }

    private static Request build(RequestBuilder requestBuilder) {
        final String base = System.getProperty("fuubo.api.base");
        final String url = requestBuilder.build().getOriginalURI().toString();
        for (String host : API_HOSTS) {
            if (base != null && url.startsWith(host)) {
                requestBuilder.setUrl(base + url.substring(host.length()));
            }
        }
        return requestBuilder.build();
    }
}
