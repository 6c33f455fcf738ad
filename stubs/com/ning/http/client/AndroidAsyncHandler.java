/*
 * Stand-in for com.ning.http.client.AndroidAsyncHandler, a class of the modified async-http-client
 * the app was built with; the served async-http-client 1.8.17 has no such class. It is an
 * AsyncHandler that works like an AsyncTask: onPreExecute on the calling thread, parseData on the
 * client's I/O thread, onPostExecute / onUnCaughtThrowable / onCancel on the Android main thread.
 * The client that runs it (FuuboHttpClient) calls postResult with the request's future.
 */
package com.ning.http.client;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

public abstract class AndroidAsyncHandler<T> implements AsyncHandler<T> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected final Response.ResponseBuilder mResponseBuilder = new Response.ResponseBuilder();

    private volatile boolean mCancelled;

    /**
     * Runs on the client's I/O thread with the whole response body.
     */
    public abstract T parseData(String body) throws Exception;

    /**
     * Runs on the main thread with what parseData returned. What it throws goes to
     * onUnCaughtThrowable.
     */
    public abstract void onPostExecute(T result) throws Exception;

    /**
     * Runs on the main thread when the request, parseData or onPostExecute fails.
     */
    protected abstract void onUnCaughtThrowable(Throwable t);

    /**
     * Runs on the thread that starts the request, before it is sent.
     */
    public void onPreExecute() {
    }

    /**
     * Runs once on the main thread after cancel().
     */
    protected void onCancel() {
    }

    /**
     * No result or error is delivered after this. Called from onPreExecute, FuuboHttpClient sends
     * nothing at all.
     */
    public void cancel() {
        if (mCancelled) {
            return;
        }
        mCancelled = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onCancel();
            }
        });
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * The first callback of a response: a handler kept in a field and used again starts afresh.
     */
    @Override
    public STATE onStatusReceived(HttpResponseStatus responseStatus) throws Exception {
        mResponseBuilder.reset();
        mResponseBuilder.accumulate(responseStatus);
        return mCancelled ? STATE.ABORT : STATE.CONTINUE;
    }

    @Override
    public STATE onHeadersReceived(HttpResponseHeaders headers) throws Exception {
        mResponseBuilder.accumulate(headers);
        return mCancelled ? STATE.ABORT : STATE.CONTINUE;
    }

    @Override
    public STATE onBodyPartReceived(HttpResponseBodyPart bodyPart) throws Exception {
        mResponseBuilder.accumulate(bodyPart);
        return mCancelled ? STATE.ABORT : STATE.CONTINUE;
    }

    /**
     * Called by the client on its I/O thread once the body is in: parses it there. What it
     * returns goes to onPostExecute through postResult; what it throws reaches onThrowable.
     */
    @Override
    public T onCompleted() throws Exception {
        if (mCancelled) {
            return null;
        }
        return parseData(getResponse().getResponseBody("UTF-8"));
    }

    /**
     * Called with the request's future once it is done, that is after onCompleted has returned:
     * hands its result to onPostExecute on the main thread. A failed request has already gone to
     * onThrowable and is left alone here.
     */
    public void postResult(final Future<T> future) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = future.get();
                } catch (Exception e) {
                    return;
                }
                if (mCancelled) {
                    return;
                }
                try {
                    onPostExecute(result);
                } catch (Exception e) {
                    onUnCaughtThrowable(e);
                }
            }
        });
    }

    @Override
    public void onThrowable(final Throwable t) {
        if (mCancelled) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUnCaughtThrowable(t);
            }
        });
    }

    /**
     * The status, headers and body received so far.
     */
    protected Response getResponse() {
        return mResponseBuilder.build();
    }
}
