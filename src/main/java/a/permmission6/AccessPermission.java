/*
 * Requests at runtime every permission listed in the app's manifest and reports the outcome to a
 * listener. getPermmission stores the calling activity in a static field and starts
 * mActivityResultSubscriber. That activity reads getListOfPermissions, requests whatever is
 * missing, writes the result into these static fields and fires the listener.
 */
package a.permmission6;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccessPermission {
    /**
     * Read by mActivityResultSubscriber, so it must be set before that activity starts.
     */
    static Activity caller;
    static String[] permissions;
    static int[] grantResults;

    public static boolean getPermmission(Activity context) {

        caller = context;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent i = new Intent(caller, mActivityResultSubscriber.class);
            caller.startActivity(i);
            // The activity runs later, so this is the value left by any earlier run, false at
            // first; fresh results come only through the listener.
            return access;
        } else return true;
    }

    static boolean access = false;
    static OnPermmissionResult onPermmissionResult;

    /**
     * Registering invokes the listener at once with the current state, which is how the activity
     * delivers each result.
     */
    public static void setOnPermmissionResult(OnPermmissionResult onPermmissionResult) {
        AccessPermission.onPermmissionResult = onPermmissionResult;
        if (AccessPermission.onPermmissionResult != null) {
            AccessPermission.onPermmissionResult.OnPermmission(access, permissions, grantResults);
        }
    }


    public static String getListOfPermissions(Context context) {

        AssetManager am;
        String permissionList = "";
        try {
            am = context.createPackageContext(context.getPackageName(), 0).getAssets();
            XmlResourceParser xmlParser = am.openXmlResourceParser(
                    0, "AndroidManifest.xml");
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("uses-permission".equals(xmlParser.getName())) {
                        for (byte i = 0; i < xmlParser
                                .getAttributeCount(); i++) {
                            if (xmlParser.getAttributeName(i).equals("name")) {
                                // Each name ends with a newline, so two permissions give "A\nB\n",
                                // which the activity splits back into an array.
                                permissionList += xmlParser.getAttributeValue(i) + "\n";
                            }
                        }
                    }
                }
                eventType = xmlParser.nextToken();
            }
            xmlParser.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return permissionList;
    }
}
