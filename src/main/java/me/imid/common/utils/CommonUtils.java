package me.imid.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import me.imid.common.data.AppData;

public class CommonUtils {

    /**
     * dp to whole pixels of this screen. For example 24 dp at density 3 is 72 px.
     */
    public static int convertDimenToPix(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppData.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height of the action bar of the context's theme; 0 when the theme defines none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Height of the on-screen navigation bar; 0 on devices that have none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0 || !res.getBoolean(id)) {
            return 0;
        }
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * Height of the navigation bar where the app draws its screens under it (see
     * AppData.canImmerseNavigationBar), so content must keep clear of it; 0 elsewhere.
     */
    public static int getTransparentNavigationBarHeight(Context context) {
        if (SmartBarUtils.isMeizu() || !me.imid.fuubo.app.AppData.canImmerseNavigationBar()) {
            return 0;
        }
        return getNavigationBarHeight(context);
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The whole screen in pixels, system bars included.
     */
    public static Point getDislayRealSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Runs the task on the shared thread pool, so tasks run side by side rather than one after
     * another.
     */
    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(AsyncTask<Params, Progress, Result> task,
                                                                   Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Replaces the selection (or inserts at the cursor) with text and puts the cursor after it.
     */
    public static void insertTextToEditText(EditText editText, String text) {
        Editable editable = editText.getText();
        int start = Math.max(Math.min(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
        int end = Math.max(Math.max(editText.getSelectionStart(), editText.getSelectionEnd()), 0);
        editable.replace(start, end, text);
        editText.setSelection(start + text.length());
    }

    /**
     * Drops every element equal to an earlier one, keeping the first occurrences in their order.
     */
    public static <T> void removeDuplicateWithOrder(List<T> list) {
        LinkedHashSet<T> set = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * Adds a saved picture to the media store, so galleries list it. The media scanner registers
     * the file: current storage refuses a row that names its path (_data).
     */
    public static void insertImageInfoIntoSystemMediaStoreByFilePath(String url, String filePath) {
        refreshMedia(filePath);
    }

    /**
     * Asks the media scanner to look at the file or folder again.
     */
    public static void refreshMedia(String path) {
        MediaScannerConnection.scanFile(AppData.getContext(), new String[]{path}, null, null);
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void clipText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) AppData.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isIntentAvailable(Intent intent) {
        return !AppData.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Throws unless called on the main thread.
     */
    public static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }

    /**
     * Now as "3:07 PM".
     */
    public static String getCurrentTime() {
        return getTimeString(Calendar.getInstance());
    }

    /**
     * Now as "15:07".
     */
    public static String getCurrentTime24HourMode() {
        return getTimeString24HourMode(Calendar.getInstance());
    }

    public static String getTimeString(Calendar calendar) {
        return new SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.getTime());
    }

    public static String getTimeString24HourMode(Calendar calendar) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
    }
}
