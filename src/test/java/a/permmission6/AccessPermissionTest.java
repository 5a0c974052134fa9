package a.permmission6;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessPermissionTest {

    @Test
    public void listsTheManifestPermissionsInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("android.permission.CAMERA\nandroid.permission.RECORD_AUDIO\n"
                        + "android.permission.READ_CONTACTS\n",
                AccessPermission.getListOfPermissions(activity));
    }
}
