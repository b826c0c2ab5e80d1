package jp.co.pridato.iwebsmartbrowser.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean isGranted(Context context, String[] permissions){
        if(Build.VERSION.SDK_INT < 23) return true;
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPerissions(Activity activity, String[] permissions, int requestCode){
        if(Build.VERSION.SDK_INT < 23) return;
        activity.requestPermissions(permissions, requestCode);
    }

}
