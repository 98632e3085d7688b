/*
 * Runs MainActivity's video feed under Robolectric against a server reseeded before every test,
 * then checks what each row's buttons do through toasts, started intents, dialogs and the server's
 * own data. open() sets the shared fields main and lv and waits for the first page, so row(),
 * texts() and rows() only work after it. Time on the main looper is moved by hand: until()
 * advances the clock while it polls, because the refresh layout animates and finishes after a
 * delay. Tests that need a signed-in user call login() before the action that checks the token.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.listener.PlayStateListener;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video feed of MainActivity and what its rows offer. Seed: 12 articles, newest (cid 12) first. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * Set by open(); row, texts and rows read it and lv, so they fail if called before open().
     */
    private MainActivity main;
    private ListView lv;

    /**
     * JUnit runs this before each test, so every test starts from the same seeded articles
     * whatever earlier tests added, ordered or commented.
     */
    @Before
    public void seed() throws Exception {
        AppTestSupport.freshServer();
    }

    /** Runs the main looper with its clock moving (SmartRefreshLayout animates) until c holds. */
    static void until(final Callable<Boolean> c) throws Exception {
        // Each check first advances the main looper by 50 ms of virtual time, so delayed posts and
        // animations make progress; idle() alone runs only tasks that are already due.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return c.call();
            }
        });
    }

    /** Registers a number through the stand-in's endpoints and stores its token as a login would. */
    static void login(String mobile) throws Exception {
        // The token goes under the "Token" key, so the app's later requests run as this user, with
        // no pass through the login screen.
        SharePrefUtil.create(RuntimeEnvironment.getApplication()).saveString("Token", AppTestSupport.newUser(mobile));
    }

    /** Opens MainActivity and waits for its first page. */
    private void open() throws Exception {
        // The feed is the launched activity's list; ten rows is the first page even when more
        // articles exist.
        main = AppTestSupport.launch(MainActivity.class, new Intent());
        lv = main.findViewById(R.id.ry_listview);
        rows(10, null);
        // Drops intents started during launch, so each later getNextStartedActivity() returns only
        // what a tap started.
        shadowOf(main).clearNextStartedActivities();
    }

    /** Waits until the feed holds n rows (the first titled first, when given), laid out and at rest. */
    private void rows(final int n, final String first) throws Exception {
        // Each condition must hold at once; waiting for RefreshState.None matters because
        // autoRefresh or autoLoadMore is not acted on while a previous refresh is still closing.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return main.list.size() == n && lv.getChildCount() > 0 && (first == null || first.equals(main.list.get(0).getTitle()))
                        && ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).getState() == RefreshState.None;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the listeners' finishRefresh/LoadMore(2000)
    }

    /**
     * ListView keeps child views only for visible rows, so adapter position i maps to child i
     * minus the first visible position; with row 5 at the top, position 7 is child 2, and an
     * off-screen row has no view.
     */
    private View row(int i, int id) {
        return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(id);
    }

    /** The texts of row i, scrolled into view. */
    private List<String> texts(int i) {
        // setSelection scrolls row i into view, and idle() lays it out before its child view is
        // read.
        lv.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        return AppTestSupport.texts(lv.getChildAt(i - lv.getFirstVisiblePosition()));
    }

    private void tap(View v) throws Exception {
        // idle() runs the work the click posted, such as showing a dialog or toast, before the
        // test asserts.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedLoadsRowsRefreshesAndPagesToTheEnd() throws Exception {
        // Signing in before open() lets the launch load this user's profile; the wait on "Icon"
        // below sees the saved head-image path.
        login("13920000001");
        // A free ("0.00") article becomes the newest, so it is row 0 and cid 12 moves to row 1;
        // the two text lists differ by the paid row's extra badge text and its last text.
        AppTestSupport.server().addArticle("13800000000", "新课", "0.00");
        open();
        assertEquals(Arrays.asList("新课", "0次播放", "小鹿老师", "播放", "评论"), texts(0));
        assertEquals(Arrays.asList("第12课 台灯小课堂", "204次播放", "付费", "小鹿老师", "播放", "1"), texts(1));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return SharePrefUtil.create(main).getString("Icon", "").matches("upload/head/\\d+\\.png");
            }
        });

        final SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // Refresh reloads page one, still 10 rows: the second added article is on top and the
        // first one moves to row 1.
        AppTestSupport.server().addArticle("13800000000", "新课2", "0.00");
        refresh.autoRefresh();
        rows(10, "新课2");
        assertEquals("新课", texts(1).get(0));
        // With 14 articles in all (12 seeded plus 2 added), the next page brings the last 4, so
        // the oldest, cid 1, lands at index 13.
        refresh.autoLoadMore();
        rows(14, null);
        assertEquals("第1课 台灯小课堂", texts(13).get(0));
        // A further load finds nothing; the footer shows its no-more-data text and the list stays
        // at 14.
        refresh.autoLoadMore();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return AppTestSupport.texts(refresh.getRefreshFooter().getView()).contains("No More Data");
            }
        });
        assertEquals(14, main.list.size());
    }

    @Test
    public void playingARowCountsTheReadShowsCommentsAndScrollingAwayReleasesIt() throws Exception {
        open();
        // Kept before playback so its visibility can be checked after the row has scrolled away.
        View barrage = row(0, R.id.barrageView);
        // Starts row 0 (cid 12, 204 plays); the barrage is read right away, before the looper
        // runs.
        row(0, R.id.ll_play).performClick();
        // a blank barrage, then one per comment (read before the looper runs their animations)
        assertEquals(Arrays.asList(" ", "讲得真好 12-1"), AppTestSupport.texts(barrage));
        // Play position 0 names row 0 as the playing row; the play count and paid badge hide while
        // it plays.
        assertEquals(0, GSYVideoManager.instance().getPlayPosition());
        assertEquals(View.GONE, row(0, R.id.tv_play_num).getVisibility());
        assertEquals(View.GONE, row(0, R.id.tv_play_pay).getVisibility());
        // The read count goes up on the server asynchronously, 204 to 205, so page one is polled
        // until it shows.
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppTestSupport.get("bz_article_list_cn.php?page=1").contains("\"readnum\":\"205\"");
            }
        });

        // Scrolling to row 5 moves row 0 off screen, which releases the player (position -1) and
        // hides its barrage.
        lv.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, GSYVideoManager.instance().getPlayPosition());
        assertEquals(View.GONE, barrage.getVisibility());
    }

    @Test
    public void shareSheetOffersWeChatAndReportsItMissing() throws Exception {
        open();
        // The share button opens a dialog; its decor view holds a heading, two share items and a
        // cancel text.
        tap(row(0, R.id.img_play_share));
        Dialog sheet = AppTestSupport.latestDialog();
        ViewGroup items = sheet.findViewById(R.id.rv_share);
        assertEquals(Arrays.asList("分享到", "微信好友", "朋友圈", "取消"), AppTestSupport.texts(sheet.getWindow().getDecorView()));
        // Tapping the second item in rv_share, with no matching client app installed in the test,
        // shows the not-installed toast and closes the sheet.
        tap(items.getChildAt(1));
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void commentsListSendAndReply() throws Exception {
        open();
        // The adapter's private listener is called directly, as a row would call it, to open the
        // comment dialog; with these arguments it shows the comments of article 11, which is what
        // the server query at the end reads.
        PlayStateListener listener = ReflectionHelpers.getField(lv.getAdapter(), "playStateListener");
        listener.playStart("2", 1);
        Dialog dialog = AppTestSupport.latestDialog();
        final ListView elv = dialog.findViewById(R.id.elv_comment);
        EditText et = dialog.findViewById(R.id.et_comment);
        View send = dialog.findViewById(R.id.bt_comment_send);
        // The comment list loads asynchronously; 6 entries is the seeded count for this article,
        // replies included.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return elv.getAdapter().getCount() == 6;
            }
        });
        // populateItems() makes the ListView build its child views so their texts can be read.
        shadowOf(elv).populateItems();
        List<String> shown = AppTestSupport.texts(elv);
        assertTrue(shown.contains("讲得真好 11-3") && shown.contains("小鹿老师 : 谢谢支持"));

        // Three sends in order: empty text gives a toast, text with no token starts LoginActivity,
        // and text after login posts the comment.
        tap(send);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        et.setText("好课");
        tap(send);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login("13920000004");
        tap(send);
        // The new comment raises the count from 6 to 7 and is shown first, at child 0.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return elv.getAdapter().getCount() == 7;
            }
        });
        shadowOf(elv).populateItems();
        assertEquals("好课", ((TextView) elv.getChildAt(0).findViewById(R.id.comment_item_content)).getText().toString());
        // Tapping the comment button on the top comment makes it the reply target, so the next
        // send posts a reply to it rather than a new comment.
        tap(elv.getChildAt(0).findViewById(R.id.comment_item_comment));
        et.setText("同感");
        tap(send);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return elv.getAdapter().getCount() == 8;
            }
        });
        shadowOf(elv).populateItems();
        // The reply is shown under the comment at child 1; the name ends with the last four digits
        // of the signed-in number 13920000004.
        assertEquals("用户0004 : 同感", ((TextView) elv.getChildAt(1).findViewById(R.id.reply_item_users)).getText().toString());
        // Checks the server too: the newest comment of article 11 holds the text and its first
        // answer holds the reply.
        JsonObject top = JsonParser.parseString(AppTestSupport.get("bz_article_comment_list.php?article_id=11")).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("好课", top.get("content").getAsString());
        assertEquals("同感", top.getAsJsonArray("answer").get(0).getAsJsonObject().get("content").getAsString());
        dialog.dismiss(); // DialogUtil keeps it (static) under the tag the share sheet reuses
    }

    @Test
    public void copyPutsTheAccountOnTheClipboardAndCallNeedsThePermission() throws Exception {
        open();
        // Copies the row's account text to the system clipboard and confirms with a toast.
        tap(row(0, R.id.bt_copy));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("sample-account-1", ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // Without CALL_PHONE nothing starts; once the permission is granted the same tap starts
        // ACTION_CALL for the row's number.
        tap(row(0, R.id.bt_call));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(row(0, R.id.bt_call));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000000", call.getDataString());
    }

    @Test
    public void buyingOpensPayAndCreatesAnUnpaidOrder() throws Exception {
        open();
        // Both buttons on the paid row 0 start PayActivity; the second intent is launched to use
        // the screen.
        tap(row(0, R.id.rl_comment_num));
        assertEquals(PayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(row(0, R.id.rl_bt_detail));
        final PayActivity pay = AppTestSupport.launch(PayActivity.class, shadowOf(main).getNextStartedActivity());
        List<String> shown = AppTestSupport.texts(pay.findViewById(android.R.id.content));
        // The pay screen shows the article title, its price and the same amount as the total.
        assertTrue(shown.containsAll(Arrays.asList("第12课 台灯小课堂", "¥9.90", "实付: ¥9.90")));

        // With no token, paying sends the user to LoginActivity first.
        tap(pay.findViewById(R.id.tv_recharge));
        assertEquals(LoginActivity.class.getName(), AppTestSupport.nextStarted(pay).getComponent().getClassName());

        login("13920000006");
        tap(pay.findViewById(R.id.tv_recharge));
        // After login the tap shows a waiting dialog; its closing marks the end of the order
        // request.
        final Dialog wait = AppTestSupport.latestDialog();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !wait.isShowing();
            }
        });
        // The server's private order map, read by reflection, holds exactly one order, and it is
        // not marked paid.
        Map<String, Object> orders = ReflectionHelpers.getField(AppTestSupport.server(), "orders");
        assertEquals(1, orders.size());
        assertFalse((Boolean) ReflectionHelpers.getField(orders.values().iterator().next(), "paid"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        open();
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Sleeps just over two real seconds so the next press falls outside the exit window and
        // counts as a first press again; the reset keeps the earlier toast from passing the next
        // check.
        Thread.sleep(2100);
        ShadowToast.reset();
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // This press follows within the window, so the activity finishes.
        back();
        assertTrue(main.isFinishing());
    }

    private void back() {
        // Sends down then up, a full key press, as the system would.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
