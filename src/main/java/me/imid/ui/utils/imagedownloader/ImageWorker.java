/*
 * Performs one batch's download on an executor thread and reports each stage through the
 * Dispatcher. If a file is already cached under the key, the task ends at once with
 * dispatchComplete, unless the request asked to ignore the cache. Otherwise it loads the url and
 * streams the body into a temporary file in the cache directory, reporting length and progress as
 * it goes. It then renames that file to the key's name and reports completion. An IOException
 * deletes the temporary file and reports dispatchError.
 */
package me.imid.ui.utils.imagedownloader;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.imid.common.utils.io.IOUtils;

public class ImageWorker implements Runnable {

    private final String mUrl;
    private final boolean mIgnoreCache;
    private String mCacheKey;
    private final Dispatcher mDispatcher;
    private final Downloader mDownloader;

    public ImageWorker(TaskCookie request, String key, Dispatcher dispatcher,
                       Downloader downloader) {
        mUrl = request.getUrl();
        mIgnoreCache = request.isIgnoreCache();
        mCacheKey = key;
        mDispatcher = dispatcher;
        mDownloader = downloader;
    }

    @Override
    public void run() {
        Uri url = Uri.parse(mUrl);
        File cacheDir = Utils.openExternalCacheDir();
        File file = new File(cacheDir, mCacheKey);
        if (file.exists() && !mIgnoreCache) {
            mDispatcher.dispatchComplete(ImageWorker.this, file.getAbsolutePath());
        } else {
            InputStream is = null;
            OutputStream os = null;
            File tmp = null;
            try {
                mDispatcher.dispatchPreConnect(ImageWorker.this);
                Downloader.Response response = mDownloader.load(url, false);
                is = response.getInputStream();
                // Created in the cache directory itself, so the rename below stays within one
                // directory and the key's name appears only once the data is complete; the exists
                // check in start never sees a partial file.
                tmp = File.createTempFile("img", ".tmp", cacheDir);
                os = new FileOutputStream(tmp);
                int total = response.getContentLength();
                // A value of -1 means the response gave no length; the download is refused, so
                // progress always has a real total.
                if (total == -1) {
                    // drop the empty temporary file
                    tmp.delete();
                    mDispatcher.dispatchError(ImageWorker.this, "Invalid content length.");
                    return;
                }
                mDispatcher.dispatchContentLength(ImageWorker.this, total);
                int read;
                int TMP_LEN = 1024 * 4;
                byte[] data = new byte[TMP_LEN];
                int sum = 0;
                while ((read = is.read(data)) != -1) {
                    os.write(data, 0, read);
                    sum += read;
                    // If each read fills the 4096-byte buffer, a 10000-byte image reports (4096,
                    // 10000), then (8192, 10000), then (10000, 10000).
                    mDispatcher.dispatchProgress(ImageWorker.this, sum, total);
                }
                os.flush();
                // Closed before the rename so that all buffered bytes are in the file that becomes
                // visible under the key.
                IOUtils.closeSilently(os);
                if (!tmp.renameTo(file)) {
                    throw new IOException("Unable to move downloaded image into the cache.");
                }
                mDispatcher.dispatchComplete(ImageWorker.this, file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                // Delete the partial temporary file.
                if (tmp != null) {
                    tmp.delete();
                }
                mDispatcher.dispatchError(ImageWorker.this, e.getMessage());
            } finally {
                // Runs on every exit, including the early return for a missing length.
                IOUtils.closeSilently(is);
                IOUtils.closeSilently(os);
            }
        }
    }

    public String getCacheKey() {
        return mCacheKey;
    }
}
