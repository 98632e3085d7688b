/*
 * Drives the account screens through Robolectric against the test API server, which is reset
 * before each test so its seed account 13800000000 with password 123456 is known. Helpers type
 * into and click views, wait for toasts and started intents through AppTestSupport, and read what
 * login stores through SharePrefUtil. Each test checks client-side validation messages first, then
 * the server's error answers, then the success path and what it saved.
 */
package com.jalnetix.alalamp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetix.alalamp.AppTestSupport;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.jalnetix.alalamp.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs (login, register, forgot/reset password, WeChat, bind) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void seed() throws Exception {
        // Restarting the server drops users and codes made by earlier tests, so the numbers used
        // here start unregistered.
        AppTestSupport.freshServer();
    }

    @Test
    public void loginWithPhoneAndPassword() throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        click(a, R.id.phone_sign_in_button);
        // An empty phone is flagged on the field itself, before the password is checked.
        assertEquals("用户名不能为空！", ((EditText) a.findViewById(R.id.phone)).getError().toString());
        type(a, R.id.phone, "13910000000");
        click(a, R.id.phone_sign_in_button);
        assertEquals("密码不能为空！", ((EditText) a.findViewById(R.id.password)).getError().toString());
        // No dialog so far shows that the empty-field checks stopped before anything displayed
        // one.
        assertNull("no request", AppTestSupport.latestDialog());
        type(a, R.id.password, "123456");
        click(a, R.id.phone_sign_in_button);
        // 13910000000 is not a seeded user.
        toast("用户名不存在");
        login("13800000000", "654321");
        toast("密码错误");
        a = login("13800000000", "123456");
        toast("登录成功");
        assertTrue(a.isFinishing());
        // A successful login stores the token, the serialized user under User and the head icon
        // path under Icon.
        assertNotNull(prefs().getString("Token", null));
        assertEquals("13800000000", user().getMobile());
        assertEquals("upload/head/1.png", prefs().getString("Icon", null));
    }

    @Test
    public void register() throws Exception {
        String m = "13910000001";
        RegisterActivity a = launch(RegisterActivity.class, new Intent());
        click(a, R.id.text_agreement);
        // The agreement link opens AgreementActivity with class_type 1 and the privacy link with
        // 2.
        assertEquals(1, opened(a, AgreementActivity.class).getIntExtra("class_type", 0));
        click(a, R.id.text_yinsi);
        assertEquals(2, opened(a, AgreementActivity.class).getIntExtra("class_type", 0));
        type(a, R.id.phone, m);
        // Records every text the code button shows, so the countdown sequence can be checked after
        // it finishes.
        final List<String> shown = new ArrayList<>();
        ((TextView) a.findViewById(R.id.get_code)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        click(a, R.id.get_code);
        toast("发送成功!"); // the looper runs the whole countdown animation
        // The button first reads 正在发送, then counts down from 60, and ends on 重新发送.
        assertEquals(Arrays.asList("正在发送", "60"), shown.subList(0, 2));
        assertTrue(shown.contains("30"));
        assertEquals("重新发送", shown.get(shown.size() - 1));
        type(a, R.id.password, "abc123");
        // Appending 9 makes the code wrong while the real one stays available for later.
        type(a, R.id.code, code(m) + "9");
        click(a, R.id.bt_register);
        // The agreement checkbox is checked before the code, since the wrong code is not reported
        // yet.
        toast("请勾选用户协议");
        click(a, R.id.check);
        click(a, R.id.bt_register);
        toast("验证码错误");
        type(a, R.id.phone, "13800000000");
        click(a, R.id.bt_register);
        // With the code still wrong, the taken number is reported instead, so that check comes
        // first.
        toast("手机号已被注册");
        type(a, R.id.phone, m);
        type(a, R.id.code, code(m));
        click(a, R.id.bt_register);
        toast("注册成功");
        assertTrue(a.isFinishing());
        assertNotNull(prefs().getString("Token", null));
        // The new account logs in with the password it registered with.
        login(m, "abc123");
        toast("登录成功");
    }

    @Test
    public void forgotPassword() throws Exception {
        String m = "13910000003";
        // Creates the account with password 123456 so the reset has something to change.
        AppTestSupport.newUser(m);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        click(login, R.id.phone_pwd_button);
        Intent i = opened(login, SetPwdActivity.class);
        // type 1 marks the forgot-password entry.
        assertEquals(1, i.getIntExtra("type", 0));
        SetPwdActivity a = launch(SetPwdActivity.class, i);
        click(a, R.id.bt_setpwd);
        toast("不能为空");
        type(a, R.id.ed_phone, m);
        click(a, R.id.get_code);
        toast("发送成功!");
        type(a, R.id.ed_code, code(m));
        type(a, R.id.password, "abc12");
        click(a, R.id.bt_setpwd);
        // Five characters are refused; six are accepted below.
        toast("密码由6-12个字符组成");
        type(a, R.id.password, "abc123");
        click(a, R.id.bt_setpwd);
        toast("设置成功");
        assertTrue(a.isFinishing());
        // Logging in with the new password shows the server stored it.
        login(m, "abc123");
        toast("登录成功");
    }

    @Test
    public void resetPasswordFromSettings() throws Exception {
        String m = "13910000004";
        AppTestSupport.newUser(m);
        login(m, "123456");
        toast("登录成功");
        SettingActivity s = launch(SettingActivity.class, new Intent());
        click(s, R.id.setpwd);
        SetPwdActivity a = launch(SetPwdActivity.class, opened(s, SetPwdActivity.class));
        // Opened from settings, the logged-in user's number is filled in and cannot take focus for
        // editing.
        EditText phone = a.findViewById(R.id.ed_phone);
        assertEquals(m, phone.getText().toString());
        assertFalse(phone.isFocusable());
        click(a, R.id.get_code);
        toast("发送成功!");
        type(a, R.id.password, "abc123");
        type(a, R.id.ed_code, code(m) + "9");
        click(a, R.id.bt_setpwd);
        toast("验证码不正确");
        type(a, R.id.ed_code, code(m));
        click(a, R.id.bt_setpwd);
        toast("修改成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatLogin() throws Exception {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        click(a, R.id.weixin_login);
        // No WeChat app exists under Robolectric, so the button only shows this toast.
        toast("请先安装微信!!!");

        // WeChat's login answer as the SDK reads it: the Resp bundle, WeChat's token and the checksum
        // that IWXAPI.handleIntent verifies.
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 is ERR_OK, the only case WXEntryActivity forwards.
        resp.errCode = 0;
        // The server gives this code the openid oid_c5 and unionid uid_c5 checked below.
        resp.code = "c5";
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent fromWx = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        WXEntryActivity wx = launch(WXEntryActivity.class, fromWx);
        Intent i = opened(wx, LoginActivity.class);
        assertTrue(wx.isFinishing());
        assertTrue(i.getBooleanExtra("wxLogin", false));
        assertEquals("c5", i.getStringExtra("code"));

        // With no number bound to oid_c5 yet, the wxLogin intent leads to BindActivity carrying
        // the WeChat ids.
        Intent bind = opened(launch(LoginActivity.class, i), BindActivity.class);
        assertEquals("oid_c5", bind.getStringExtra("openid"));
        assertEquals("uid_c5", bind.getStringExtra("unionid"));

        String m = "13910000005";
        // Binds a number to oid_c5 through direct server calls, so relaunching with the same
        // intent now logs in.
        AppTestSupport.get("register_wx_code_get.php?mobile_number=" + m + "&openid=oid_c5");
        AppTestSupport.get("bind_mobile.php?mobile_number=" + m + "&openid=oid_c5&reg_code=" + code(m));
        a = launch(LoginActivity.class, i);
        toast("登录成功");
        assertTrue(a.isFinishing());
        assertEquals(m, user().getMobile());

        // With the server gone the request fails, the network error toast shows and the loading
        // dialog is dismissed.
        AppTestSupport.stopServer();
        launch(LoginActivity.class, i);
        toast("网络错误");
        assertFalse(AppTestSupport.latestDialog().isShowing());
    }

    @Test
    public void bindPhoneToWechat() throws Exception {
        String m = "13910000006";
        Intent i = new Intent().putExtra("openid", "oid_c6").putExtra("unionid", "uid_c6");
        BindActivity a = launch(BindActivity.class, i);
        click(a, R.id.bt_bind_mobile);
        toast("手机号不能为空");
        type(a, R.id.phone, m);
        click(a, R.id.bt_bind_mobile);
        toast("验证码不能为空");
        click(a, R.id.get_code);
        toast("发送成功!");
        type(a, R.id.code, code(m));
        click(a, R.id.bt_bind_mobile);
        // Binding logs in and opens MainActivity with isFreshen set.
        assertTrue(opened(a, MainActivity.class).getBooleanExtra("isFreshen", false));
        toast("登录成功");
        assertNotNull(prefs().getString("Token", null));
        assertEquals(m, user().getMobile());

        // A second bind of the same openid to another number is refused already at the code
        // request.
        a = launch(BindActivity.class, i);
        type(a, R.id.phone, "13910000016");
        click(a, R.id.get_code);
        toast("您登录的当前微信账号已经绑定了其他手机账号，请更换登录微信号绑定！");

        // With the server stopped, a failed code request re-enables the button so the user can
        // retry.
        AppTestSupport.stopServer();
        click(a, R.id.get_code);
        toast("验证码发送失败");
        assertTrue(a.findViewById(R.id.get_code).isEnabled());
        type(a, R.id.code, "123456");
        click(a, R.id.bt_bind_mobile);
        toast("网络错误");
        assertFalse(AppTestSupport.latestDialog().isShowing());
    }

    /**
     * The same preference file the app writes, opened through the test application.
     */
    static SharePrefUtil prefs() {
        return SharePrefUtil.create(RuntimeEnvironment.getApplication());
    }

    static UserBean user() {
        return (UserBean) prefs().getObj("User");
    }

    /**
     * The last SMS code the server issued for this number.
     */
    static String code(String mobile) throws Exception {
        return AppTestSupport.server().lastCode(mobile);
    }

    /**
     * Does not wait; callers follow with toast() to see the outcome.
     */
    static LoginActivity login(String m, String pwd) {
        LoginActivity a = launch(LoginActivity.class, new Intent());
        type(a, R.id.phone, m);
        type(a, R.id.password, pwd);
        click(a, R.id.phone_sign_in_button);
        return a;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the click listener at once; work it posts runs later, when waitFor idles
     * the looper.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits for the next started intent and asserts that it targets the given class.
     */
    static Intent opened(Activity from, Class<?> to) throws Exception {
        Intent i = AppTestSupport.nextStarted(from);
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits for the toast, then forgets the toasts so far. */
    static void toast(final String text) throws Exception {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Resetting keeps a later toast() call from matching a toast with the same text left from
        // an earlier step.
        ShadowToast.reset();
    }
}
