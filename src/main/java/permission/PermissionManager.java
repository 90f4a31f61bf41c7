/*
 * Keeps one shared instance that remembers the latest callback between the request and the
 * activity's result. requestPermission checks every permission the manifest lists. It either
 * reports success at once or asks the system for the missing ones. onRequestResult then reports
 * each denial and, only if nothing was denied, success. A second request made before the first is
 * answered replaces the stored callback.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that the manifest requests and that are not granted yet (normal ones
 * are granted at install, so these are the dangerous ones), and reports the answer, which the
 * activity hands back through onRequestResult.
 */
public class PermissionManager {
    /**
     * onRequestResult takes no request code, so the activity decides which results to pass on.
     */
    private static final int REQUEST_CODE = 10000;
    private static PermissionManager instance;
    private PermissionCallback callback;

    public static PermissionManager getInstance() {
        // Created lazily on the first call, without locking.
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void requestPermission(Activity activity, PermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        try {
            String[] requested = pm.getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            // Only the missing permissions are requested, so the later result arrays cover just
            // these.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestResult(String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        boolean granted = true;
        // Every denial is reported, not just the first: two denied permissions give two
        // onPermissionDenied calls and no onPermissionGranted call.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                callback.onPermissionDenied(permissions[i]);
            }
        }
        if (granted) {
            callback.onPermissionGranted();
        }
    }
}
