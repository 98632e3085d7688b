/*
 * Tests the settings screen, reached from MainActivity's toolbar avatar, with sign-in and typing
 * helpers shared from AccountTest. One test goes from a stored user through phone number, cache
 * size, the confirmed call, cache clearing and logout, which clears saved data and ends the token
 * on the server. The other sends feedback, then logs out with the server stopped.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.utils.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.jalnetix.alalamp.AppTestSupport.launch;
import static com.jalnetix.alalamp.activity.AccountTest.click;
import static com.jalnetix.alalamp.activity.AccountTest.opened;
import static com.jalnetix.alalamp.activity.AccountTest.prefs;
import static com.jalnetix.alalamp.activity.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and feedback, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settings() throws Exception {
        // With no saved user the screen closes during launch; "Token" is read right after login so
        // its end can be checked after logout.
        assertTrue("no stored user: closes", launch(SettingActivity.class, new Intent()).isFinishing());
        String m = "13910000007";
        AppTestSupport.newUser(m);
        AccountTest.login(m, "123456");
        toast("登录成功");
        String token = prefs().getString("Token", null);
        MainActivity main = launch(MainActivity.class, new Intent());
        // A 2048-byte file in the video cache shows as "2.0KB" (2048 / 1024).
        File video = new File(main.getCacheDir(), "video-cache");
        video.mkdirs();
        Files.write(new File(video, "1.mp4").toPath(), new byte[2048]);
        click(main, R.id.toolbar_rounded_view);
        SettingActivity s = launch(SettingActivity.class, opened(main, SettingActivity.class));
        assertEquals(m, text(s, R.id.tv_mobile));
        assertEquals("2.0KB", text(s, R.id.tv_mm));

        click(s, R.id.rl_call);
        // The call first asks for CALL_PHONE; the test grants it and reports the result itself,
        // then confirms the dialog, which starts ACTION_CALL for the number.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        s.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = AppTestSupport.nextStarted(s);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());

        click(s, R.id.clear);
        // Advances the clock two seconds so delayed work from the clear runs; the label then reads
        // "0M" and the cache folder is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0M", text(s, R.id.tv_mm));
        assertFalse(video.exists());

        // Logout finishes the screen and removes Token, Icon and User; the old token sent to the
        // server's profile endpoint now gets a reply containing "101", and the avatar then leads
        // to LoginActivity.
        click(s, R.id.me_esc);
        toast("退出登录成功！");
        assertTrue(s.isFinishing());
        assertNull(prefs().getString("Token", null));
        assertNull(prefs().getString("Icon", null));
        assertNull(prefs().getObj("User"));
        assertTrue(AppTestSupport.get("profile.php?user_token=" + token).contains("101"));
        click(main, R.id.toolbar_rounded_view);
        opened(main, LoginActivity.class);
    }

    @Test
    public void feedbackFromSettingsAndLogoutOffline() throws Exception {
        // Only a saved User, no token, is enough to keep the settings screen open.
        prefs().saveObj("User", GsonUtil.parseJsonToBean("{\"suc\":1,\"mobile\":\"13910000008\"}", UserBean.class));
        SettingActivity s = launch(SettingActivity.class, new Intent());
        click(s, R.id.rl_feed);
        FeedbackActivity f = launch(FeedbackActivity.class, opened(s, FeedbackActivity.class));
        AccountTest.type(f, R.id.ed_feedback, "希望多些课程");
        click(f, R.id.bt_commit);
        toast("提交成功");
        assertTrue(f.isFinishing());

        // With the server stopped, logout shows the network error, closes its waiting dialog and
        // leaves the screen open.
        AppTestSupport.stopServer();
        click(s, R.id.me_esc);
        toast("网络错误");
        assertFalse(AppTestSupport.latestDialog().isShowing());
        assertFalse(s.isFinishing());
    }

    private static String text(SettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }
}
