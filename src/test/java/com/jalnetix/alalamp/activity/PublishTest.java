/*
 * Tests each step of publishing a video under Robolectric: the menu popup on MainActivity leads to
 * recording or the album, either leads to TrimVideoActivity, which cuts a range and opens
 * VideoPreviewActivity, which checks its inputs and uploads. clip() makes a real short mp4 and
 * registers its length and size with ShadowMediaMetadataRetriever, since the shadow returns only
 * registered metadata. Output files are opened with mp4parser to check their real durations, and
 * the server's list and files are fetched over HTTP to check what was published. A last test
 * covers the two-page MainFragmentActivity and its denied-permission path.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.VideoListBean;
import com.jalnetix.alalamp.fragment.MainFragment1;
import com.jalnetix.alalamp.fragment.MainFragment2;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static com.jalnetix.alalamp.AppTestSupport.nextStarted;
import static com.jalnetix.alalamp.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    /**
     * Copies an mp4 bundled with the capture library into external files and registers 3000 ms,
     * 160 by 90 for it; these give the "00:03" label and the 160/90 proportion checked later.
     * REPLACE_EXISTING lets a name be reused.
     */
    private static File clip(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.copy(VideoCaptureActivity.class.getResourceAsStream("placeholder.mp4"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_VIDEO_HEIGHT, "90");
        return f;
    }

    private static MainActivity mainWithPopup() throws Exception {
        AppTestSupport.server();
        MainActivity main = AppTestSupport.launch(MainActivity.class, new Intent());
        // Opens the menu popup; tap() below finds its buttons through the latest popup window, so
        // this must come first.
        main.findViewById(R.id.toolbar_menu_title).performClick();
        return main;
    }

    private static void tap(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * getDeclaredField only sees fields declared on the object's own class, not inherited ones;
     * setAccessible lets private fields be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void recordOpensTrimWithTheRecordedClip() throws Exception {
        // Only CAMERA is granted first; the activity still asks for a set of permissions that
        // includes RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = mainWithPopup();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // The first menu button starts capture with 720p, medium quality and an output name of
        // "tax_" plus digits plus ".mp4".
        tap(R.id.button1);
        Intent capture = nextStarted(main);
        Object config = capture.getSerializableExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION);
        assertEquals(PredefinedCaptureConfigurations.CaptureResolution.RES_720P, field(config, "resolution"));
        assertEquals(PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, field(config, "quality"));
        assertTrue(capture.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME).matches("tax_\\d+\\.mp4"));

        // Created under Robolectric, the capture activity ends at once with RESULT_OK; its result
        // is sent back to MainActivity, which then opens trimming on a file of 2536 bytes.
        Activity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, capture).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        Intent trim = nextStarted(main);
        assertEquals(TrimVideoActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(2536, new File(trim.getStringExtra("videoPath")).length());
    }

    @Test
    public void albumListsMediaStoreVideosAndOpensTrim() throws Exception {
        MainActivity main = mainWithPopup();
        // The second menu button starts the album; launched against an empty media store its grid
        // has no cells.
        tap(R.id.button2);
        Intent album = nextStarted(main);
        VideoAlbumActivity empty = AppTestSupport.launch(VideoAlbumActivity.class, album);
        assertEquals(0, ((GridView) empty.findViewById(R.id.gv_video)).getCount());

        // One video row with a 65000 ms duration shows as "01:05" (65 s is 1 min 5 s); the name is
        // matched loosely because the provider may alter it, then reused as read.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "a.mp4");
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        row.put(MediaStore.Video.Media.DURATION, 65000);
        main.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        VideoAlbumActivity albumScreen = AppTestSupport.launch(VideoAlbumActivity.class, album);
        GridView grid = albumScreen.findViewById(R.id.gv_video);
        View cell = grid.getAdapter().getView(0, null, grid);
        String name = texts(cell).get(0);
        assertTrue(name.matches("a.*\\.mp4"));
        assertEquals(Arrays.asList(name, "01:05"), texts(cell));
        // Picking a cell starts trimming with a path under Movies ending in that name and closes
        // the album.
        grid.performItemClick(cell, 0, 0);
        assertTrue(nextStarted(albumScreen).getStringExtra("videoPath").endsWith("/Movies/" + name));
        assertTrue(albumScreen.isFinishing());
    }

    @Test
    public void trimCutsTheChosenRangeAndOpensPreview() throws Exception {
        File src = clip("trim.mp4");
        TrimVideoActivity trim = AppTestSupport.launch(TrimVideoActivity.class, new Intent().putExtra("videoPath", src.getPath()));
        assertTrue(texts(trim.getWindow().getDecorView()).contains("时长 00:03"));
        SeekBar start = trim.findViewById(R.id.sb_start), end = trim.findViewById(R.id.sb_end);
        // An end before the start is rejected with a toast and no activity starts.
        start.setProgress(2000);
        end.setProgress(1000);
        trim.findViewById(R.id.bt_trim).performClick();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());

        // 1000 to 2500 ms keeps 1.5 s; the preview gets the 160/90 proportion, a non-empty
        // thumbnail, and a file whose first track lasts 1.5 s, duration divided by timescale,
        // within 0.05.
        start.setProgress(1000);
        end.setProgress(2500);
        trim.findViewById(R.id.bt_trim).performClick();
        Intent preview = nextStarted(trim);
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(160 / 90f, preview.getFloatExtra("videoProportion", 0), 0.001);
        assertTrue(new File(preview.getStringExtra("thumb")).length() > 0);
        Track video = MovieCreator.build(preview.getStringExtra("path")).getTracks().get(0);
        assertEquals(1.5, video.getDuration() / (double) video.getTrackMetaData().getTimescale(), 0.05);
    }

    private static OkHttpClient http() {
        return new OkHttpClient();
    }

    /** The commit button ignores a second tap until the main looper has run. */
    private static void commit(VideoPreviewActivity preview) {
        shadowOf(Looper.getMainLooper()).idle();
        preview.bt_commit.performClick();
    }

    /**
     * Inserts one character at a time at the cursor so the field's input rules see each keystroke,
     * as typing would; setText would pass the whole string at once.
     */
    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
    }

    @Test
    public void previewChecksTitleAndPriceThenPublishes() throws Exception {
        // A fresh server makes the published video the newest article, so it is first in the list
        // read at the end.
        AppTestSupport.freshServer();
        File video = clip("orig.mp4");
        File cover = new File(video.getParent(), "cover.jpg");
        // A 3-byte cover makes the uploaded image easy to recognise: its download at the end must
        // be 3 bytes.
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class)
                .putExtra("path", video.getPath()).putExtra("thumb", cover.getPath());
        final VideoPreviewActivity preview = AppTestSupport.launch(VideoPreviewActivity.class, intent);
        commit(preview);
        assertEquals("请添加标题", ShadowToast.getTextOfLatestToast());

        // The price field keeps at most two decimals ("12.345" gives "12.34") and at most nine
        // digits ("1234567890" gives "123456789").
        type(preview.ed_video_price, "12.345");
        assertEquals("12.34", preview.ed_video_price.getText().toString());
        preview.ed_video_price.setText("");
        type(preview.ed_video_price, "1234567890");
        assertEquals("123456789", preview.ed_video_price.getText().toString());
        preview.ed_video_price.setText("1.5");
        // With the cursor after "1", deleting it is allowed and leaves ".5".
        preview.ed_video_price.setSelection(1);
        preview.ed_video_price.getText().delete(0, 1);
        assertEquals(".5", preview.ed_video_price.getText().toString());
        // Clicking the pay checkbox hides the price field and clears it, which is why the article
        // is published at "0.00".
        preview.check_pay.performClick();
        assertEquals(View.GONE, preview.ed_video_price.getVisibility());
        assertEquals("", preview.ed_video_price.getText().toString());

        preview.ed_video_title.setText("我的台灯");
        commit(preview);
        // With a title but no token, publishing starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(preview).getComponent().getClassName());

        // Any saved token with the server stopped gives the network-error toast and ends loading,
        // so the user can send again.
        SharePrefUtil.create(preview).saveString("Token", "offline");
        AppTestSupport.stopServer();
        commit(preview);
        AccountTest.toast("网络错误");
        assertFalse(preview.isLoading());

        String mobile = "13930000001";
        SharePrefUtil.create(preview).saveString("Token", AppTestSupport.newUser(mobile));
        // Robolectric's FakeMediaProvider refuses _data as scoped storage does; the app writes it as a
        // legacy-storage app (targetSdk 29) would: without the fake the insert is only recorded.
        ShadowContentResolver.registerProviderInternal("media", null);
        preview.check.setChecked(true);
        // A successful publish returns to the main screen asking it to refresh, removes the
        // small_video folder, and records the original path as _data in the media insert.
        commit(preview);
        Intent main = nextStarted(preview);
        assertTrue(main.getBooleanExtra("isFreshen", false));
        assertFalse(new File(preview.getExternalFilesDir(null), "small_video").exists());
        assertEquals(video.getPath(), shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getContentValues().get("_data"));

        // The main screen is launched with the returned intent and polled until its list is
        // non-empty.
        final MainActivity home = AppTestSupport.launch(MainActivity.class, main);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the refresh header animates before it loads
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !home.list.isEmpty();
            }
        });
        VideoListBean.ListBean first = home.list.get(0);
        assertEquals(Arrays.asList("我的台灯", "0.00"), Arrays.asList(first.getTitle(), first.getPrice()));
        // The cover and video are downloaded from the server; the video lasts 3.0 s, so the whole
        // original clip was uploaded.
        assertEquals(3, http().newCall(new Request.Builder().url(AppTestSupport.server().url() + first.getCover()).build())
                .execute().body().bytes().length);
        File uploaded = new File(video.getParent(), "up.mp4");
        Files.write(uploaded.toPath(), http().newCall(new Request.Builder().url(AppTestSupport.server().url() + first.getVideo_path()).build())
                .execute().body().bytes());
        Track track = MovieCreator.build(uploaded.getPath()).getTracks().get(0);
        assertEquals(3.0, track.getDuration() / (double) track.getTrackMetaData().getTimescale(), 0.05);
    }

    @Test
    public void spareMainScreenPagesAndSendsADenialToSettings() throws Exception {
        // The activity holds two fragment pages; moving the pager to page 1 shows the second
        // fragment.
        MainFragmentActivity activity = AppTestSupport.launch(MainFragmentActivity.class, new Intent());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertTrue(pages.get(0) instanceof MainFragment1 && pages.get(1) instanceof MainFragment2);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pages.get(1).getView().isShown());

        // Three permissions are asked for in this order; the result below denies the second,
        // RECORD_AUDIO, under request code 1.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(asked));
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1, asked, denied);
        // A denial shows a toast and a dialog whose positive button opens this app's details
        // screen in system settings.
        assertEquals("请求权限被拒绝", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
