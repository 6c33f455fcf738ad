/*
 * A handler whose callbacks all do nothing: parsing yields null, the result is ignored and any
 * uncaught throwable is swallowed, so a request can run with no follow-up.
 */
package me.imid.fuubo.vendor.weibo;

import me.imid.fuubo.http.FuuboBaseAsyncHandler;
import me.imid.fuubo.type.weibo.Status;

final class EmptyStatusHandler extends FuuboBaseAsyncHandler<Status> {

    @Override
    public Status parseData(String data) throws Exception {
        return null;
    }

    @Override
    public void onPostExecute(Status result) throws Exception {
        //ignore
    }

    @Override
    protected void onUnCaughtThrowable(Throwable t) {
    }
}
