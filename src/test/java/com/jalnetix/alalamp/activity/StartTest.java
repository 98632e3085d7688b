/*
 * Robolectric test of a later launch while AppTestSupport's server is stopped: SplashActivity must
 * show a network-error toast and still start MainActivity. That MainActivity, launched with the
 * same intent, must show the app name and the expected menu title in its toolbar.
 */
package com.jalnetix.alalamp.activity;

import android.content.Intent;
import android.widget.TextView;

import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.utils.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void laterLaunchWithoutServerShowsNetworkErrorAndOpensMain() throws Exception {
        // With the server stopped the version check fails, and storing FIRST makes the launch take
        // the later-launch path that runs this check.
        AppTestSupport.stopServer();
        SharePrefUtil.create(RuntimeEnvironment.getApplication()).saveString("FIRST", "FIRST");
        SplashActivity splash = AppTestSupport.launch(SplashActivity.class, new Intent());
        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is reused to launch MainActivity, so its toolbar is
        // checked as the splash would open it.
        MainActivity main = AppTestSupport.launch(MainActivity.class, next);
        assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("发布", ((TextView) main.findViewById(R.id.toolbar_menu_title)).getText().toString());
    }
}
