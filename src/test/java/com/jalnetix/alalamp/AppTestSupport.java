package com.jalnetix.alalamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apistub.ApiServer;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command: runs the API stand-in on the port the build points
 * Api.SERVER_URL at, lets OkGo callbacks reach the main looper, and reads what a screen shows.
 */
public class AppTestSupport {
    public static final int PORT = Integer.getInteger("api.port", 18555);
    private static ApiServer server;

    public static ApiServer server() throws Exception {
        if (server == null) {
            server = ApiServer.start(PORT);
        }
        return server;
    }

    /** A server with only the seed data, for a test that needs known state. */
    public static ApiServer freshServer() throws Exception {
        stopServer();
        return server();
    }

    public static void stopServer() {
        if (server != null) {
            ApiServer.stop();
            server = null;
        }
    }

    /** A GET to the stand-in, for state that the job under test does not make itself. */
    public static String get(String path) throws Exception {
        return new Scanner(new URL(server().url() + "app/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Registers a number with password 123456 through the stand-in's endpoints; returns its token. */
    public static String newUser(String mobile) throws Exception {
        get("register_code_get.php?mobile_number=" + mobile);
        FormBody form = new FormBody.Builder().add("password", "123456").add("mobile_number", mobile)
                .add("sms_code", server().lastCode(mobile)).build();
        Request register = new Request.Builder().url(server().url() + "app/register.php").post(form).build();
        return JsonParser.parseString(new OkHttpClient().newCall(register).execute().body().string())
                .getAsJsonObject().get("token").getAsString();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
