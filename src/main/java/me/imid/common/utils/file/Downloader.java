/*
 * Downloads a URL into a file through an OkHttp-backed HttpURLConnection with an on-disk HTTP
 * cache, reporting to a DownloadListener. download runs on the calling thread: it installs the
 * cache on first use, streams the body into the file and posts progress, then completion or error.
 * downloadAsync runs download on an AsyncTask and keeps one cachedTasks entry per URL in flight,
 * so a repeated request marks the old listener dirty and installs the new one instead of starting
 * a second transfer. Before every post, getNotDirtyDownloadListener swaps a dirty listener for the
 * registered one, so events reach the newest caller.
 */
package me.imid.common.utils.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import me.imid.common.utils.CommonUtils;
import me.imid.common.utils.MyLog;

/**
 * <dl>
 * <dt><b>Downloader</b></dt>
 * <dd>
 * </dd>
 * </dl>
 */
public class Downloader {

	private static MyLog LOG = new MyLog(Downloader.class);

	private static final String OK_HTTP_CACHE = "okhttp-cache";
	private static final int DEFAULT_CONNECT_TIMEOUT = 15 * 1000; // 15 seconds
	private static final int DEFAULT_READ_TIMEOUT = 20 * 1000; // 20 seconds
	/**
	 * The min size of the disk cache in bytes.
	 */
	private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB
	/**
	 * The max size of the disk cache in bytes.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50MB

	/**
	 * Maps each URL with a running async download to its current listener; every read and write
	 * happens under the Downloader class lock.
	 */
	private static final HashMap<String, DownloadListener> cachedTasks = new HashMap<>();

	/**
	 * One client shared by all downloads; checkCache gives it a disk cache lazily.
	 */
	private static final OkUrlFactory urlFactory = new OkUrlFactory(new OkHttpClient());

	public static String download(Context context, String urlString, String path, DownloadListener downloadListener) {
		checkCache(context);

		final File file = new File(path);

		DownloadListener listener = downloadListener;
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL(urlString);
			urlConnection = openConnection(url);
			urlConnection.setUseCaches(true);

			int total = 0;
			InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
			out = new BufferedOutputStream(new FileOutputStream(file), 8 * 1024);
			// getContentLength returns -1 when the server sends no length, and that -1 is passed
			// on as total.
			total = urlConnection.getContentLength();

			int current = 0;
			int len = 0;

			byte[] buf = new byte[6 * 1024];
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				current += len;
				// Resolved again on every chunk so a listener registered by a later downloadAsync
				// call receives the remaining progress.
				listener = getNotDirtyDownloadListener(urlString, listener);
				if (listener != null) {
					listener.postProgressUpdate(current, total);
				}
			}
			listener = getNotDirtyDownloadListener(urlString, listener);
			if (listener != null) {
				listener.postDownloadComplete(path);
			}
			// The finally block still runs before this return, disconnecting and closing the
			// output file.
			return path;
		} catch (IOException e) {
			LOG.e("Error in downloadBitmap - " + e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.e("Error in downloadBitmap - " + e);
				}
			}
		}
		// Reached only after one of the catch blocks, once the connection and output are already
		// closed.
		listener = getNotDirtyDownloadListener(urlString, listener);
		if (listener != null) {
			listener.postDownloadError();
		}
		return null;
	}

	public static synchronized void downloadAsync(final Context context,
									 final String urlString,
									 final String path,
									 final DownloadListener listener) {
		// If this URL is in flight, no second download starts and this call's path is ignored; the
		// old listener goes dirty and a non-null new one takes over. A null listener leaves the
		// dirty one registered, so all further events for that download are dropped.
		DownloadListener oldListener = cachedTasks.get(urlString);
		if (oldListener != null) {
			// An AsyncTask with listener is currently running
			oldListener.setListenerDirty(true);
			if (listener != null) {
				cachedTasks.put(urlString, listener);
			}
		} else {
			if (listener != null) {
				cachedTasks.put(urlString, listener);
			} else {
				// The dirty placeholder still marks the URL as in flight to block duplicates,
				// while getNotDirtyDownloadListener never returns it.
				cachedTasks.put(urlString, newDirtyDownloadListener());
			}
			AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						download(context, urlString, path, listener);
					} finally {
						synchronized (Downloader.class) {
							// Removed in finally so the URL can be downloaded again even if
							// download throws.
							cachedTasks.remove(urlString);
						}
					}
					return null;
				}
			};
			CommonUtils.executeAsyncTask(downloadTask);
		}
	}

	private static DownloadListener newDirtyDownloadListener() {
		DownloadListener l = new DownloadListener() {
			@Override
			public void onProgressUpdate(int current, int total) {

			}

			@Override
			public void onComplete(String diskKey) {

			}

			@Override
			public void onError() {

			}
		};
		l.setListenerDirty(true);
		return l;
	}

	/**
	 * Get a downloadListener that is not dirty
	 *
	 * @param downloadListener current downloadListener
	 * @return the downloadListener if it's NOT dirty, otherwise the latest not dirty one, or null if there is none
	 */
	private static synchronized DownloadListener getNotDirtyDownloadListener(String url, DownloadListener downloadListener) {
		// Example: A started the download and B was registered later, so A is dirty and
		// cachedTasks holds B, and B is returned. A URL with no entry yields null, silencing a
		// dirty or absent listener.
		if (downloadListener == null || downloadListener.isListenerDirty()) {
			// Query if there is a newer listener
			DownloadListener listener = cachedTasks.get(url);
			if (listener != null && !listener.isListenerDirty()) {
				downloadListener = listener;
			} else {
				// If there is no new downloadListener, return null
				downloadListener = null;
			}
		}
		return downloadListener;
	}

	@SuppressWarnings("ConstantConditions")
	private static HttpURLConnection openConnection(URL url) {
		HttpURLConnection connection = urlFactory.open(url);
		connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
		connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
		return connection;
	}

	private static void checkCache(Context context) {
		// Only the first download installs the cache; afterwards the client already has one.
		if (urlFactory.client().getCache() == null) {
			File cacheDir = createCacheDir(context);
			urlFactory.client().setCache(new Cache(cacheDir, calculateDiskCacheSize(cacheDir)));
		}
	}

	private static File createCacheDir(Context context) {
		File cache = new File(context.getApplicationContext().getCacheDir(), OK_HTTP_CACHE);
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}

	private static long calculateDiskCacheSize(File dir) {
		long size = MIN_DISK_CACHE_SIZE;

		try {
			StatFs statFs = new StatFs(dir.getAbsolutePath());
			// Block count times block size is total space, not free space. A 1 GiB volume gives
			// 1073741824 / 50, about 20.5 MB, within bounds; a 100 MB volume gives 2 MB, raised to
			// 5 MB; a StatFs failure keeps 5 MB.
			long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
			// Target 2% of the total space.
			size = available / 50;
		} catch (IllegalArgumentException ignored) {
		}

		// Bound inside min/max size for disk cache.
		return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
	}

}
