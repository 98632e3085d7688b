/*
 * Robolectric tests drive SplashActivity through the first-launch guide pager and its privacy
 * dialog, the agreement links, the later-launch version check, and the update dialog. The update
 * cases cover cancel, storage-permission denial, download, install, the unknown-sources settings
 * round trip, a failed download and deep links. Whether the guide shows depends on the "FIRST"
 * shared preference, which tests set or clear before launching. The update path depends on the
 * version and message given to AppTestSupport.server(), which are reset after every test. Helpers
 * build on one another: download clears FileProvider's cache and calls updateOffered, which stores
 * the preference, launches and waits for the update dialog. grantAndConfirm then prepares storage
 * and presses the positive button through button, which idles the main looper.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Compared with the component class name of each started intent to prove the splash handed
     * over to MainActivity.
     */
    private static final String MAIN = MainActivity.class.getName();

    /**
     * The server is reached statically, so without this reset a version set by one test would
     * carry into the next.
     */
    @After
    public void restoreVersion() throws Exception {
        AppTestSupport.server().setVersion("1", "发现新版本，请更新");
    }

    @Test
    public void firstLaunchShowsGuideAndPrivacyDialog() throws Exception {
        // No test has stored the FIRST preference before this launch, so the guide pager and the
        // privacy dialog both appear.
        SplashActivity splash = AppTestSupport.launch(SplashActivity.class, new Intent());
        ViewPager pager = splash.findViewById(R.id.vp_page);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.isShown() && splash.findViewById(R.id.ll_dot).isShown());
        TextView ty = splash.findViewById(R.id.id_ty);
        int[] dots = {R.id.image1, R.id.image2, R.id.image3};
        // Walking down from 2 makes every setCurrentItem a real change from the initial page 0, so
        // ViewPager fires onPageSelected each time. Only the current page's dot is gray and the
        // others are red; for example, page 1 gives gray for image2 and red for image1 and image3.
        // id_ty is visible only on the last page.
        for (int page = 2; page >= 0; page--) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                int bg = shadowOf(splash.findViewById(dots[i]).getBackground()).getCreatedFromResId();
                assertEquals(i == page ? R.drawable.shape_weet_gray : R.drawable.shape_weet_red, bg);
            }
            assertEquals(page == 2, ty.isShown());
        }
        Dialog dialog = AppTestSupport.latestDialog();
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText();
        // Each key phrase, found at its first occurrence, must carry exactly one colour span.
        for (String key : new String[]{splash.getString(R.string.privacy_tips_key1), splash.getString(R.string.privacy_tips_key2)}) {
            int at = tips.toString().indexOf(key);
            assertEquals(1, tips.getSpans(at, at + key.length(), ForegroundColorSpan.class).length);
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        // Pressing enter stores the same value that laterLaunch and deepLinkOpensMain store to
        // skip the guide.
        assertEquals("FIRST", SharePrefUtil.create(splash).getString("FIRST", null));
        pager.setCurrentItem(2);
        ty.performClick();
        assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Clearing the preference brings the privacy dialog back, and its exit button finishes the
        // activity.
        SharePrefUtil.create(splash).saveString("FIRST", null);
        SplashActivity again = AppTestSupport.launch(SplashActivity.class, new Intent());
        AppTestSupport.latestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void privacyLinksOpenAgreementPages() throws Exception {
        SplashActivity splash = AppTestSupport.launch(SplashActivity.class, new Intent());
        TextView tips = AppTestSupport.latestDialog().findViewById(R.id.tv_privacy_tips);
        // Link 0 is expected to open class_type 1 with agreement.htm, and link 1 class_type 2 with
        // bz_privacy.htm, each with its own toolbar title.
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        String[][] pages = {{"agreement.htm", "用户协议"}, {"bz_privacy.htm", "隐私政策"}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(tips);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(i + 1, next.getIntExtra("class_type", 0));
            AgreementActivity page = AppTestSupport.launch(AgreementActivity.class, next);
            WebView web = page.findViewById(R.id.text_agreement);
            assertEquals("file:///android_asset/" + pages[i][0], shadowOf(web).getLastLoadedUrl());
            // The WebView shadow only records the URL, so opening the asset proves the page file
            // really exists.
            page.getAssets().open(pages[i][0]).close();
            assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
            page.findViewById(R.id.toolbar_back).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void versionNotNewerOpensMainAndCancelOrStorageDenialOpensMain() throws Exception {
        // With version "1" there is no update to offer, so the later launch goes straight to
        // MainActivity.
        AppTestSupport.server().setVersion("1", "x");
        assertEquals(MAIN, AppTestSupport.nextStarted(laterLaunch()).getComponent().getClassName());
        SplashActivity splash = updateOffered();
        TextView message = AppTestSupport.latestDialog().findViewById(android.R.id.message);
        assertEquals("修复了问题", message.getText().toString());
        // button2 is the negative button; declining the update still opens MainActivity.
        button(android.R.id.button2);
        assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash = updateOffered();
        // The positive button asks for storage permission. The test replays the answer with
        // request code 1 and a single denied result, which must also lead to MainActivity.
        button(android.R.id.button1);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // With installs allowed, the install intent is started directly instead of the settings
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        final SplashActivity splash = download();
        // The last progress post is queued before the success callback on the same main handler,
        // so once the install intent exists the labels hold the final sizes. Current equals total,
        // so the whole file was read.
        Intent install = AppTestSupport.nextStarted(splash);
        assertEquals("4.0KB", text(R.id.tv_current));
        assertEquals("/4.0KB", text(R.id.tv_duration));
        assertInstall(install);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void installNotAllowedGoesToSettingsAndBack() throws Exception {
        final SplashActivity splash = download();
        // Without install permission, a framework android.app.AlertDialog appears, not the
        // androidx one the update offer uses.
        waitDialog(android.app.AlertDialog.class);
        button(android.R.id.button1);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(10086, settings.requestCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Even with result code 0 (RESULT_CANCELED), the install intent follows once installs are
        // allowed.
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        assertInstall(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void downloadErrorShowsFailureAndOpensMain() throws Exception {
        SplashActivity splash = updateOffered();
        // The server is stopped after the update is offered, so only the download fails; a failure
        // toast is expected and MainActivity still opens.
        AppTestSupport.stopServer();
        grantAndConfirm();
        assertEquals(MAIN, AppTestSupport.nextStarted(splash).getComponent().getClassName());
        assertEquals("更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkOpensMain() {
        // Storing FIRST keeps the guide away, so each deep link must go straight to MainActivity
        // and finish the splash.
        SharePrefUtil.create(RuntimeEnvironment.getApplication()).saveString("FIRST", "FIRST");
        for (String uri : new String[]{"alalamp://open?type=1", "alalamp://open?type=2", "alalamp://open?uid=5"}) {
            SplashActivity splash = AppTestSupport.launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            assertEquals(MAIN, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    /**
     * The stored preference makes the launch skip the guide and run the version check.
     */
    private static SplashActivity laterLaunch() {
        SharePrefUtil.create(RuntimeEnvironment.getApplication()).saveString("FIRST", "FIRST");
        return AppTestSupport.launch(SplashActivity.class, new Intent());
    }

    /**
     * Version "2" with this message makes the launch offer an update; the message is checked
     * against the dialog text.
     */
    private static SplashActivity updateOffered() throws Exception {
        AppTestSupport.server().setVersion("2", "修复了问题");
        SplashActivity splash = laterLaunch();
        waitDialog(AlertDialog.class);
        return splash;
    }

    /**
     * Polls through AppTestSupport.waitFor until the latest dialog is of the given class, which
     * tells the androidx update dialog from the framework install-permission dialog.
     */
    private static void waitDialog(final Class<?> type) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(AppTestSupport.latestDialog());
            }
        });
    }

    private static SplashActivity download() throws Exception {
        // FileProvider caches its roots statically; Robolectric gives each test new storage dirs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        SplashActivity splash = updateOffered();
        grantAndConfirm();
        return splash;
    }

    /**
     * Mounted external storage and a granted write permission let the positive button go on to the
     * download without a permission request.
     */
    private static void grantAndConfirm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button(android.R.id.button1);
    }

    /**
     * Idling the main looper runs the work posted by the click, such as callbacks and new dialogs,
     * before the caller asserts.
     */
    private static void button(int id) {
        AppTestSupport.latestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a label of the latest dialog, which after download is the progress dialog.
     */
    private static String text(int id) {
        return ((TextView) AppTestSupport.latestDialog().findViewById(id)).getText().toString();
    }

    /**
     * The APK must be offered as a content URI from the app's FileProvider authority with the
     * package-archive MIME type.
     */
    private static void assertInstall(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.jalnetix.alalamp.FileProvider", install.getData().getAuthority());
    }
}
