/*
 * Callback base that lets a download thread post progress, completion and error events, which a
 * Handler turns into calls to the abstract methods on the thread that created the listener. Each
 * post wraps this listener and its arguments in an AsyncTaskResult, and InternalHandler unpacks
 * them by message code. A synchronized dirty flag marks a listener that a newer one has replaced,
 * so the downloader stops sending it events.
 */
package me.imid.common.utils.file;

import android.os.Handler;
import android.os.Message;

/**
 * <dl>
 * <dt><b>Downloader callback</b></dt>
 * <dd>
 * </dd>
 * </dl>
 */
public abstract class DownloadListener {

	private static final int MESSAGE_PROGRESS_UPDATE = 0x1;
	private static final int MESSAGE_DOWANLOAD_COMPLETE_NOTIFY = 0x2;
	private static final int MESSAGE_DOWANLOAD_ERROR_NOTIFY = 0x3;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing the listener; that thread must have a Looper, and every callback runs on it.
	 */
	private InternalHandler mHandler = new InternalHandler();

	/**
	 * Read and written only through the synchronized accessors because the download thread and the
	 * registering thread both touch it; Downloader sets it when another listener takes over the
	 * same URL.
	 */
	private boolean mDirty = false;

	/**
	 * Indicate the progress status of downloading
	 *
	 * @param current current downloaded bytes count
	 * @param total   total bytes count
	 */
	public abstract void onProgressUpdate(int current, int total);

	/**
	 * Called while download completed
	 *
	 * @param diskKey key used to query file in disk cache
	 */
	public abstract void onComplete(String diskKey);

	/**
	 * Called while error happened
	 */
	public abstract void onError();

	/**
	 * Boxes current and total as Integers in that order; handleMessage reads mData[0] as current
	 * and mData[1] as total.
	 */
	public void postProgressUpdate(int current, int total) {
		Message message = mHandler.obtainMessage(
				MESSAGE_PROGRESS_UPDATE,
				new AsyncTaskResult<>(this, current, total));
		message.sendToTarget();
	}

	public void postDownloadComplete(String diskKey) {
		Message message = mHandler.obtainMessage(
				MESSAGE_DOWANLOAD_COMPLETE_NOTIFY,
				new AsyncTaskResult<>(this, diskKey));
		message.sendToTarget();
	}

	public void postDownloadError() {
		Message message = mHandler.obtainMessage(
				MESSAGE_DOWANLOAD_ERROR_NOTIFY,
				new AsyncTaskResult<>(this));
		message.sendToTarget();
	}

	public synchronized void setListenerDirty(boolean dirty) {
		mDirty = dirty;
	}

	public synchronized boolean isListenerDirty() {
		return mDirty;
	}

	/**
	 * Static, so it holds no outer instance; the target listener travels inside each message
	 * instead.
	 */
	private static class InternalHandler extends Handler {
		@Override
		@SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
		public void handleMessage(Message msg) {
			AsyncTaskResult result = (AsyncTaskResult) msg.obj;
			switch (msg.what) {
				case MESSAGE_PROGRESS_UPDATE:
					result.mDownloadListener.onProgressUpdate((int) result.mData[0], (int) result.mData[1]);
					break;
				case MESSAGE_DOWANLOAD_COMPLETE_NOTIFY:
					result.mDownloadListener.onComplete((String) result.mData[0]);
					break;
				case MESSAGE_DOWANLOAD_ERROR_NOTIFY:
					result.mDownloadListener.onError();
					break;
			}
		}
	}

	@SuppressWarnings("RawUseOfParameterizedType")
	private static class AsyncTaskResult<Data> {
		final DownloadListener mDownloadListener;
		final Data[] mData;

		AsyncTaskResult(DownloadListener downloadListener, Data... data) {
			mDownloadListener = downloadListener;
			mData = data;
		}
	}
}
