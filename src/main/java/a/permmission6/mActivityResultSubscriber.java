/*
 * Short-lived activity that checks each manifest permission against the calling activity and
 * requests them all if any is missing. It then stores the outcome in AccessPermission's static
 * fields, fires its listener and finishes. requestIfNeeded runs from onCreate, and
 * onRequestPermissionsResult completes the flow when a request was made.
 */
package a.permmission6;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class mActivityResultSubscriber extends Activity {
    /**
     * Starts true and is only ever cleared, so a single denied permission decides the result.
     */
    boolean allGranted = true;

    @Override
    @TargetApi(14)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, which uses the same caller instance.
        registerComponentCallbacks(AccessPermission.caller);
        requestIfNeeded();
    }

    @Override
    protected void onDestroy() {
        unregisterComponentCallbacks(AccessPermission.caller);
        super.onDestroy();
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Rechecks each permission rather than trusting grantResults; any denial makes the overall
        // result false, and so does a cancelled request, which delivers empty arrays.
        if (permissions.length == 0) allGranted = false;
        for (int i = 0; i < permissions.length; i++) {
            if (AccessPermission.caller.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        AccessPermission.permissions = permissions;
        AccessPermission.grantResults = grantResults;
        AccessPermission.access = allGranted;
        AccessPermission.setOnPermmissionResult(AccessPermission.onPermmissionResult);
        finish();

    }

    @TargetApi(23)
    void requestIfNeeded() {
        String permissionList =AccessPermission.getListOfPermissions(AccessPermission.caller);
        // An empty permission list yields no entries, so nothing is requested.
        String[] permissions = permissionList.isEmpty() ? new String[0] : permissionList.split("\n");
        boolean requestNeed = false;


        for (int i = 0; i < permissions.length; i++) {
            if (AccessPermission.caller.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestNeed = true;
                break;
            }
        }

        if (requestNeed) {
            // Requests the whole list, granted ones included, with code 1, which the result
            // handler does not inspect.
            requestPermissions(permissions, 1);

        } else {
            // Nothing to request, so access is reported while the stored permission arrays are
            // left unchanged.
            AccessPermission.access=true;
            AccessPermission.setOnPermmissionResult(AccessPermission.onPermmissionResult);
            finish();
        }


    }
}
