/*
 * Helpers for the image downloader: the folder cached files go in, a default HttpURLConnection
 * downloader, an MD5-based key per url, and a main-thread check handed to CommonUtils.
 */
package me.imid.ui.utils.imagedownloader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import me.imid.common.data.AppData;
import me.imid.common.utils.CommonUtils;

final class Utils {
    private static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000;
    private static final int READ_TIMEOUT_MILLIS = 20 * 1000;

    private Utils() {
    }

    /**
     * The folder downloaded images are kept in, made if missing: on external storage when there
     * is one, else in the app's own cache.
     */
    static File openExternalCacheDir() {
        Context context = AppData.getContext();
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is not available.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, "imagedownloader");
        dir.mkdirs();
        return dir;
    }

    /**
     * Downloads over HttpURLConnection. An answer other than 2xx is an error.
     */
    static Downloader createDefaultDownloader(Context context) {
        return new Downloader() {
            @Override
            public Response load(Uri uri, boolean localCacheOnly) throws IOException {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
                connection.setReadTimeout(READ_TIMEOUT_MILLIS);
                // Lets the platform's HTTP response cache, when one is installed, answer the
                // request.
                connection.setUseCaches(true);
                if (localCacheOnly) {
                    // only-if-cached with the largest max-age asks for a stored copy of any age
                    // and no network fetch.
                    connection.setRequestProperty("Cache-Control", "only-if-cached,max-age=" + Integer.MAX_VALUE);
                }
                int responseCode = connection.getResponseCode();
                if (responseCode < 200 || responseCode >= 300) {
                    // The connection is released before the throw, because no Response will own
                    // its stream.
                    connection.disconnect();
                    throw new ResponseException(responseCode + " " + connection.getResponseMessage());
                }
                // getContentLength is -1 when the length is unknown.
                return new Response(connection.getInputStream(), localCacheOnly,
                        connection.getContentLength());
            }
        };
    }

    /**
     * The MD5 of the url in hex: one file name per url.
     */
    static String createKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // The digest is read as a positive BigInteger and zero-padded to 32 hex digits, so a
            // digest with leading zero bytes still gives a full-length name.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must offer MD5 and UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    static void checkMain() {
        CommonUtils.checkMain();
    }
}
