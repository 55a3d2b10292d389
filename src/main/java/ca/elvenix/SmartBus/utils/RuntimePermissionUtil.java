/*
 * Static wrappers over the AndroidX permission calls. One checks a single permission, one requests
 * a single permission under a request code, and one turns the activity's grant results into a call
 * on an RPResultListener. Only the first grant result is read, since requestPermission asks for
 * one permission at a time.
 */
package ca.elvenix.SmartBus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RuntimePermissionUtil {

    public static boolean checkPermissonGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static void onRequestPermissionsResult(int[] grantResults, RPResultListener listener) {
        // An empty result array is reported as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied();
        }
    }
}
