package me.imid.ui.utils.imagedownloader;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import me.imid.ui.utils.imagedownloader.cache.Entry;

/**
 * Blocking fetch, called by ImageWorker on pool threads.
 */
public interface Downloader {
    /**
     * Download the specified image {@code uri}.
     *
     * @param uri The image URI to download.
     * @param localCacheOnly Whether only locally cached data may be used.
     * @return The downloaded image response.
     * @throws java.io.IOException if a network error occurs while downloading the image.
     */
    Response load(Uri uri, boolean localCacheOnly) throws IOException;

    public static class ResponseException extends IOException {
        /**
         * @param message The detail message for this exception. This is included in the output of any
         *                corresponding stack traces.
         */
        public ResponseException(String message) {
            super(message);
        }
    }

    public static class Response {
        final InputStream stream;
        final int contentLength;
        final Entry entry;
        final boolean cached;

        /**
         * @param stream The stream of image data.
         * @param loadedFromCache {@code true} if the source of {@code stream} was from a cached
         *                                    entry.
         * @param contentLength The content length of the download.
         */
        public Response(InputStream stream, boolean loadedFromCache, int contentLength) {
            // A null stream is refused here, so readers never need to check it.
            if (stream == null) {
                throw new IllegalArgumentException("Stream may not be null.");
            }
            this.stream = stream;
            this.entry = null;
            this.cached = loadedFromCache;
            // This constructor always leaves entry null. A contentLength of -1 makes ImageWorker
            // delete the file and report an error.
            this.contentLength = contentLength;
        }

        public InputStream getInputStream() {
            return stream;
        }

        public int getContentLength() {
            return contentLength;
        }
    }
}
