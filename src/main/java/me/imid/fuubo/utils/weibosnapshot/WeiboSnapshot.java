/*
 * takeSnapshot works in order: render the view to a bitmap, apply the optional transformation,
 * write the PNG, then open the share chooser and post the notification. If writing fails it shows
 * a toast and stops before sharing. Each instance holds only the Context, which it uses for
 * resources, starting activities and reaching the notification service.
 */
package me.imid.fuubo.utils.weibosnapshot;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.imid.fuubo.R;
import me.imid.fuubo.utils.SavePathManager;

/**
 * Shares a view as a picture: the view is drawn into a PNG under the snapshot folder, offered to a
 * share chooser through a content uri, and announced by a notification whose delete action
 * (TrashSnapshot) removes the picture again.
 */
public class WeiboSnapshot {

    /**
     * Serves as the notification id and as the request code of both pending intents. A new
     * snapshot therefore replaces the previous notification, and FLAG_UPDATE_CURRENT refreshes the
     * extras of its intents.
     */
    private static final int NOTIFICATION_ID = 789;

    /**
     * Must match the authority of the FileProvider declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "me.imid.fuubo.fileprovider";

    private final Context mContext;

    public interface SnapshotTransformation {
        Bitmap transform(Bitmap result);
    }

    private WeiboSnapshot(Context context) {
        mContext = context;
    }

    public static WeiboSnapshot with(Context context) {
        return new WeiboSnapshot(context);
    }

    public void takeSnapshot(View view, SnapshotTransformation transformation) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (transformation != null) {
            // The result replaces the drawn bitmap and is the one that gets saved and then
            // recycled.
            bitmap = transformation.transform(bitmap);
        }
        File folder = new File(SavePathManager.getSnapshotPath());
        // Named by the current time in milliseconds, so successive snapshots do not overwrite each
        // other.
        File file = new File(folder, "snapshot_" + System.currentTimeMillis() + ".png");
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Toast.makeText(mContext, R.string.snapshot_fail, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Recycled whether the write succeeded or not; from here on the file, not the bitmap,
            // is what gets shared.
            bitmap.recycle();
        }
        // Served by the FileProvider declared in the manifest, whose delete removes the file.
        Uri uri = FileProvider.getUriForFile(mContext, FILE_PROVIDER_AUTHORITY, file);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content uri without holding any storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.snapshot_share)));

        // Posted after the chooser is started, with the same uri and the file's path.
        showNotification(uri, file);
    }

    private void showNotification(Uri uri, File file) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, "image/png");
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Delivered as a broadcast; TrashSnapshot reads the uri back from this string extra.
        Intent trash = new Intent(mContext, TrashSnapshot.class);
        trash.putExtra(TrashSnapshot.SNAPSHOT_URI, uri.toString());

        // Tapping the notification body opens the picture in a viewer and, through auto-cancel,
        // dismisses the notification. The delete action fires the trash broadcast.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.statusbar_ic_fuubo_small)
                .setContentTitle(mContext.getString(R.string.snapshot_saved))
                .setContentText(file.getAbsolutePath())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, NOTIFICATION_ID, view,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_menu_delete, mContext.getString(R.string.snapshot_delete),
                        PendingIntent.getBroadcast(mContext, NOTIFICATION_ID, trash,
                                PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, builder.build());
    }
}
