/*
 * Progress callbacks for one load. A cache hit in start gets only onPostLoad(File); a download
 * gets the other callbacks as it proceeds.
 */
package me.imid.ui.utils.imagedownloader;

import java.io.File;

public interface TaskListener {

    public void onPreLoad();

    public void onPreConnect();

    public void onContentLength(int contentLength);

    public void onProgress(Integer... values);

    public void onPostLoad(File file);

    public void onPostLoad(String path);

    public void onError(String message);

}
