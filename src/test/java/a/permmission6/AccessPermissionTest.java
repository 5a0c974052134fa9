/*
 * Robolectric tests for the static permission helper AccessPermission and its helper activity
 * mActivityResultSubscriber. Each test resets AccessPermission's static fields and builds a
 * resumed Caller. startHelper calls getPermmission, takes the intent it records and launches the
 * helper from that intent. Tests then either feed onRequestPermissionsResult by hand or let the
 * helper report at once when everything is granted. They check what the registered listener
 * receives, whether the helper finishes, and when the caller gets the application's component
 * callbacks.
 */
package a.permmission6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppCompatCallbacks;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccessPermissionTest {
    /**
     * These three appear in this order in the manifest, as the listing and requested-array
     * assertions expect.
     */
    static final String CAMERA = "android.permission.CAMERA";
    static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    /** A caller that counts the low-memory calls it hears while registered as component callbacks. */
    public static class Caller extends Activity {
        /**
         * Counts onLowMemory calls so the test can see how long the caller stays registered.
         */
        int lowMemoryCalls;

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            lowMemoryCalls++;
        }
    }

    Caller activity;
    ActivityController<mActivityResultSubscriber> helperController;
    int heardCount;
    boolean heardAccess;
    String[] heardPermissions;
    int[] heardResults;
    /**
     * Keeps only the latest call's values, plus a running count of calls.
     */
    final OnPermmissionResult listener = (access, permissions, grantResults) -> {
        heardCount++;
        heardAccess = access;
        heardPermissions = permissions;
        heardResults = grantResults;
    };

    @Before
    public void setUp() {
        // Static state outlives a single test in the same run, so each field is reset to keep one
        // test's result from leaking into the next.
        AccessPermission.caller = null;
        AccessPermission.permissions = null;
        AccessPermission.grantResults = null;
        AccessPermission.access = false;
        AccessPermission.onPermmissionResult = null;
        activity = Robolectric.buildActivity(Caller.class).setup().get();
    }

    /** Plays the system's part: starts the helper activity that getPermmission asked for. */
    mActivityResultSubscriber startHelper() {
        // The first call returns the result of no earlier request: false.
        assertFalse(AccessPermission.getPermmission(activity));
        // Robolectric records started activities instead of launching them, so the intent has to
        // be taken from the shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A non-null match shows the intent targets an activity that the manifest declares.
        assertNotNull(activity.getPackageManager().resolveActivity(intent, 0));
        // Built with the captured intent so that the helper sees what getPermmission put in it.
        helperController = Robolectric.buildActivity(mActivityResultSubscriber.class, intent).setup();
        return helperController.get();
    }

    @Test
    public void listsTheManifestPermissionsInOrder() {
        assertEquals(CAMERA + "\n" + RECORD_AUDIO + "\n" + READ_CONTACTS + "\n",
                AccessPermission.getListOfPermissions(activity));
    }

    @Test
    public void requestWithOneDenialReportsFalse() {
        // As for an app that targets API 32 or lower: component callbacks go to the application.
        AppCompatCallbacks.install(new long[] {193247900L}, new long[0]);
        Application application = activity.getApplication();
        // CAMERA is already granted before the request and RECORD_AUDIO only after it, like a user
        // accepting one more in the dialog.
        shadowOf(application).grantPermissions(CAMERA);
        AccessPermission.setOnPermmissionResult(listener);
        mActivityResultSubscriber helper = startHelper();

        // CAMERA is requested even though it is already granted, so the helper asks for every
        // listed permission.
        String[] requested = shadowOf(helper).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {CAMERA, RECORD_AUDIO, READ_CONTACTS}, requested);
        shadowOf(application).grantPermissions(RECORD_AUDIO);
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED};
        helper.onRequestPermissionsResult(1, requested, results);

        // One DENIED among three results is enough to make the reported access false.
        assertFalse(heardAccess);
        // Same instances, not copies: the helper forwards the system's arrays unchanged.
        assertSame(requested, heardPermissions);
        assertSame(results, heardResults);
        assertTrue(helper.isFinishing());

        // The caller hears the application's callbacks only while the helper lives.
        application.onLowMemory();
        helperController.pause().stop().destroy();
        // The first call reaches the caller; after the helper is destroyed the second does not, so
        // the count stays at 1.
        application.onLowMemory();
        assertEquals(1, activity.lowMemoryCalls);
    }

    @Test
    public void cancelledRequestReportsFalse() {
        AccessPermission.setOnPermmissionResult(listener);
        // Empty arrays stand for an interaction the user cancelled.
        startHelper().onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(heardAccess);
    }

    @Test
    public void allGrantedAsksNothingAndReportsTrue() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA, RECORD_AUDIO, READ_CONTACTS);
        AccessPermission.setOnPermmissionResult(listener);
        // Setting the listener already calls it once with the stored state, so the count is reset
        // to see only the helper's report.
        heardCount = 0;
        mActivityResultSubscriber helper = startHelper();

        // Null means the helper made no permission request at all.
        assertNull(shadowOf(helper).getLastRequestedPermission());
        assertEquals(1, heardCount);
        assertTrue(heardAccess);
        assertTrue(helper.isFinishing());
        // A second call now returns the stored result of the first request.
        assertTrue(AccessPermission.getPermmission(activity));
    }

    @Test
    public void settingAListenerTellsItTheStoredStateAtOnce() {
        AccessPermission.access = true;
        AccessPermission.permissions = new String[] {CAMERA};
        AccessPermission.grantResults = new int[] {PackageManager.PERMISSION_GRANTED};
        AccessPermission.setOnPermmissionResult(listener);
        assertEquals(1, heardCount);
        assertTrue(heardAccess);
        assertSame(AccessPermission.permissions, heardPermissions);
        assertSame(AccessPermission.grantResults, heardResults);

        // Clearing the listener stores null and does not call anything, so the count stays at 1.
        AccessPermission.setOnPermmissionResult(null);
        assertEquals(1, heardCount);
        assertNull(AccessPermission.onPermmissionResult);
    }
}
