/*
 * Starts the test API server, resolves the launcher activity from the manifest, then builds each
 * activity in turn from the intent the previous one started, for up to five hops. After the chain
 * stops it prints the last activity's class, its visible texts and those of a showing dialog, then
 * stops the server.
 */
package com.jalnetix.alalamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the API stand-in, opens the launcher activity that the
 * manifest declares and follows the screens it opens, then prints the screen it reaches. Not a
 * test: Surefire runs it only when named with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // The first launcher match is used; with none, get(0) throws.
        Intent intent = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = null;
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Each screen gets three seconds of looper time to start the next one; if none is
            // started, intent stays null and the loop ends.
            long end = System.currentTimeMillis() + 3000;
            intent = null;
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                // getNextStartedActivity takes the recorded intent off the queue, so each started
                // intent is followed once.
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(10);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("Texts: " + AppTestSupport.texts(activity.getWindow().getDecorView()));
        Dialog dialog = AppTestSupport.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppTestSupport.texts(dialog.getWindow().getDecorView()));
        }
        AppTestSupport.stopServer();
    }
}
