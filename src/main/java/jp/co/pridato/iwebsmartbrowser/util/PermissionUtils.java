/*
 * Wraps runtime permission checks and requests. Below Android 6.0 (API 23) permissions are granted
 * at install, so isGranted reports true and requestPermissions does nothing there.
 */
package jp.co.pridato.iwebsmartbrowser.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean isGranted(Context context, String[] permissions){
        // An empty array yields true, and the first permission that is not granted yields false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        activity.requestPermissions(permissions, requestCode);
    }

}
