/*
 * Checks a runtime permission and, when it is missing on API 23 or later, starts a request,
 * optionally after an explanatory dialog. A true result means the caller may proceed now. False
 * means a request is pending, and the answer arrives through the Activity's permission-result
 * callback with the given request code.
 */
package me.imid.fuubo.utils.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.imid.fuubo.R;
import me.imid.fuubo.mdcompat.FuuboMaterialDialogBuilder;

public final class MPermissionChecker {

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 0x100;

    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FUUBO = 0x101;

    private MPermissionChecker() {

    }

    /**
     * If the permission is not granted yet and {@code reasonMsg} is not empty, an alert with
     * {@code reasonTitle} and {@code reasonMsg} is shown before the permission is requested.
     */
    public static boolean check(final Activity activity, @PermissionRequestCode final int requestCode, final String permission, CharSequence reasonTitle, CharSequence reasonMsg) {
        boolean isPermitted = true;
        // Below API 23 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    return isPermitted;
                }
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (Exception e) {
                // Any exception other than IllegalArgumentException is treated as granted.
                return isPermitted;
            }
            if(!TextUtils.isEmpty(reasonMsg)) {
                AlertDialog.Builder alert = FuuboMaterialDialogBuilder.newBuilder( activity);
                alert.setMessage(reasonMsg);
                alert.setTitle(reasonTitle);
                // Not cancelable, so tapping OK is the only way to dismiss the dialog, and it
                // always leads to the request.
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                });
                alert.show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);
            }
            // Set before the user has answered, whether the dialog or the system prompt is
            // showing.
            isPermitted = false;
        }
        return isPermitted;
    }

    /**
     * Limits requestCode to these two constants at lint time, and SOURCE retention keeps the
     * annotation out of the class files.
     */
    @IntDef({REQUEST_CODE_WRITE_EXTERNAL_STORAGE, REQUEST_CODE_WRITE_EXTERNAL_STORAGE_FOR_FUUBO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionRequestCode {}

}
