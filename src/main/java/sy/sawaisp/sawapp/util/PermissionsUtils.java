/*
 * Checks runtime permissions, with a shortcut that checks the fine and coarse location permissions
 * together.
 */
package sy.sawaisp.sawapp.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionsUtils {


    public static final int ACCESS_FINE_LOCATION = 500;

    public static boolean checkLocationPermissions(final Context c){
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return hasPermissions(permissions,c);
    }

    public static boolean hasPermissions(ArrayList<String> permissions , Context c){
        // Before Android 6.0, permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every listed permission must be granted. The first one missing returns false, and an
            // empty list returns true.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(c,permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }



}
