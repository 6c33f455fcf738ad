/*
 * Receives a broadcast carrying a content URI string under SNAPSHOT_URI, deletes that URI through
 * the ContentResolver, and cancels the notification with id 789.
 */
package me.imid.fuubo.utils.weibosnapshot;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class TrashSnapshot extends BroadcastReceiver {

    public static final String SNAPSHOT_URI = "me.imid.fuubo.utils.weibosnapshot.SNAPSHOT_URI";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String uriString = extras.getString(SNAPSHOT_URI);
            Uri uri = uriString == null ? null : Uri.parse(uriString);
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(789);
        }
    }
}
