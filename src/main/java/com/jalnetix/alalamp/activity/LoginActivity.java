/*
 * Signs a user in either with a phone number and password or with a WeChat authorization code,
 * then fetches and stores the user's profile. The phone path runs through onClick,
 * checkUsernameAndPassword (which fills the username and password fields) and executeLogin. On
 * success, executeLogin saves the token and calls updateUser, which stores the profile and closes
 * the screen. When the activity is started with the wxLogin extra, initData sends the code extra
 * to getWXcode. That call either opens BindActivity or follows the same token-saving path through
 * updateUser. Both paths open one progress dialog tagged "sign", and only the callbacks dismiss
 * it.
 */
package com.jalnetix.alalamp.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.LoginBean;
import com.jalnetix.alalamp.bean.PublicBean;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.PackageInfoUtils;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.StatusBarUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private Button phone_sign_in_button;
    private Button phone_register;
    private IWXAPI msgApi;
    private static final String TAG = "LoginActivity";
    private TextView phone_pwd_button;
    private EditText phone;
    private EditText pwd;
    private LinearLayout weixin_login;
    private String finvite;
    private String fuid;
    /**
     * Filled only by checkUsernameAndPassword and read by executeLogin, so validation must run
     * before each login request.
     */
    private String username;
    private String password;
    /**
     * Read from the launching intent; false unless the extra is present, in which case wxCode is
     * ignored.
     */
    private boolean wxLogin = false;
    private String wxCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarDarkTheme(mActivity, true);
        StatusBarUtil.setStatusBarColor(mActivity, getColor(R.color.color_white));
        // A missing extra gives false, so a normal launch shows only the form and starts no
        // request.
        wxLogin = getIntent().getBooleanExtra("wxLogin", false);
        wxCode = getIntent().getStringExtra("code");
        phone_sign_in_button = findViewById(R.id.phone_sign_in_button);
        phone_register = findViewById(R.id.phone_Register_button);
        phone = findViewById(R.id.phone);
        phone_pwd_button = findViewById(R.id.phone_pwd_button);
        weixin_login = findViewById(R.id.weixin_login);
        pwd = findViewById(R.id.password);
    }

    @Override
    protected void setListener() {
        // The two input fields are registered too, but onClick has no case for their ids, so
        // tapping them does nothing.
        phone.setOnClickListener(this);
        pwd.setOnClickListener(this);
        phone_register.setOnClickListener(this);
        phone_sign_in_button.setOnClickListener(this);
        phone_pwd_button.setOnClickListener(this);
        weixin_login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Starts the code exchange at once, with no user action, and shows the "sign" dialog
        // before the toolbar is styled.
        if(wxLogin) getWXcode(wxCode);

        showTitle(true, "登录", "");
        toolbar_back.setImageResource(R.drawable.back_gray);
        toolbar.setBackgroundColor(getColor(R.color.color_white));
        toolbar_title.setTextColor(getColor(R.color.text_black));
    }

    public void onClick(View view) {
        // One Intent serves all cases; only the register and password cases use it.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.phone_Register_button:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.weixin_login:{
                Log.d(TAG, "onClick: weixingdenglu");
                // This call also creates and registers msgApi, which is null until then, so it
                // must run before msgApi.sendReq.
                if (isWXAppInstalledAndSupported()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "sdd_sample_state";
                    // Produces "login" followed by the current millisecond count, so each request
                    // gets a distinct transaction.
                    req.transaction = buildTransaction("login");
                    msgApi.sendReq(req);
                    // The activity closes right after sending the request, so this screen never
                    // handles the authorization result.
                    finish();
                }else{
                    ToastUtil.showToast("请先安装微信!!!");
                }
            }
            break;
            case R.id.phone_pwd_button:
                intent.setClass(this, SetPwdActivity.class);
                // Type 1 tells SetPwdActivity which mode to open in.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.phone_sign_in_button:
                // Only the first empty field gets an error; with both fields empty, only the phone
                // field is marked.
                if (checkUsernameAndPassword(phone,pwd)){
                    executeLogin();
                }
                break;
        }
    }

    private String buildTransaction(String type) {
        // A null type yields the bare timestamp; otherwise the type is used as a prefix.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private boolean isWXAppInstalledAndSupported() {
        // A new API instance is created and registered on every tap.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        return msgApi.isWXAppInstalled();
    }

    private boolean checkUsernameAndPassword(EditText user,EditText word) {
        username = user.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty, so "   " is rejected.
        password = word.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            user.setError("用户名不能为空！");
            return false;
        }else if(TextUtils.isEmpty(password)){
            word.setError("密码不能为空！");
            return false;
        }
        return true;
    }

    public static boolean isMobileNum(String mobileNums) {
        // 判断字符串是否符合手机号码格式：13、15（除154）、180/185-189 开头，后面8位数字
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

        // For example, 13812345678 matches, 15412345678 fails on its third digit, and a 10-digit
        // number fails the \d{8} tail.
        return Pattern.compile(telRegex).matcher(mobileNums).matches();
    }

    /**
     * 验证是否是6位数字
     */
    private boolean isRightInput(String isRight) {
        // For example, "012345" passes, while "12345" and "12a456" fail.
        return isRight.matches("^[0-9]{6}$");
    }

    private void executeLogin() {
        // The dialog tag must match every dismissDialog call. On code 1 the dialog stays open
        // until updateUser's callback closes it.
        DialogUtil.showVProgressDialog(this, "sign", "正在登录");

        // Sends the trimmed credentials along with the device's Android ID as device_token and a
        // fixed status of 1.
        OkGo.<String>post(Api.LOGIN)
                .tag(this)
                .cacheKey("login")
                .params("mobile_number",username)
                .params("device_token", PackageInfoUtils.getAndroidID(mActivity))
                .params("password",password)
                .params("status",1)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LoginBean loginBean = GsonUtil.parseJsonToBean(response.body(), LoginBean.class);

                        // Code 1 is success, 102 an unknown user and 103 a wrong password. Any
                        // other value closes the dialog with no message.
                        int suc = loginBean.getSuc();
                        switch (suc) {
                            case 1:
                                // The token is saved before the profile request, so it stays
                                // stored even if updateUser later fails.
                                SharePrefUtil.create(mActivity).saveString("Token", loginBean.getUser_token());
                                updateUser(loginBean.getUser_token());
                                Log.d(TAG, "onSuccess: App.token received");
                                break;
                            case 102:
                                DialogUtil.dismissDialog("sign");
                                ToastUtil.showToast("用户名不存在");
                                break;
                            case 103:
                                DialogUtil.dismissDialog("sign");
                                ToastUtil.showToast("密码错误");
                                break;
                            default:
                                DialogUtil.dismissDialog("sign");
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Unlike the other requests, a network failure here closes the dialog
                        // without a toast.
                        DialogUtil.dismissDialog("sign");
                    }
                });
    }

    /**
     * Shared by both login paths, and always given a token that was just saved.
     */
    public void updateUser(String newToken) {
        //update user info
        OkGo.<String>get(Api.USER_INFO)
                .tag(this)
                .cacheKey("USER_INFO")
                .params("user_token", newToken)
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog closes on any reply, so suc values other than 1 and 101 end
                        // silently with the screen left open.
                        DialogUtil.dismissDialog("sign");
                        //请求成功回调
                        UserBean userInfo = GsonUtil.parseJsonToBean(response.body(), UserBean.class);
                        if (1==userInfo.getSuc()) {
                            // The whole parsed bean is stored under "User", and the icon is also
                            // stored separately under "Icon".
                            SharePrefUtil.create(mActivity).saveObj("User", userInfo);
                            SharePrefUtil.create(mActivity).saveString("Icon",userInfo.getIcon());
                            ToastUtil.showToast("登录成功");
                            finish();
                        } else if (101 == userInfo.getSuc()){
                            // Code 101 hands control to showNeedLogin instead of finishing.
                            showNeedLogin();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.dismissDialog("sign");
                        ToastUtil.showToast("网络错误");
                    }
                });
    }

    private void getWXcode(String code) {
        // Uses the same "sign" tag, so updateUser can close this dialog when bind is "1".
        DialogUtil.showVProgressDialog(this, "sign", "正在登录");

        OkGo.<String>get(Api.WX_LOGIN)
                .tag(this)
                .cacheKey("WX_LONGIN")
                .params("code",code)
                .params("device_token", PackageInfoUtils.getAndroidID(mActivity))
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        PublicBean wxLogin = GsonUtil.parseJsonToBean(response.body(), PublicBean.class);
                        // A suc of 1 is then split by the bind string: "0" opens BindActivity and
                        // closes this screen, while "1" saves the token and calls updateUser.
                        if (wxLogin.getSuc() == 1) {
                            Intent intent = new Intent();
                            if ("0".equals(wxLogin.getBind())){
                                intent.setClass(mActivity, BindActivity.class);
                                // openid and unionid are passed on so that BindActivity can link
                                // the WeChat account.
                                intent.putExtra("openid", wxLogin.getOpenid());
                                intent.putExtra("unionid", wxLogin.getUnionid());
                                startActivity(intent);
                                finish();
                            } else if ("1".equals(wxLogin.getBind())){
                                SharePrefUtil.create(mActivity).saveString("Token",wxLogin.getUser_token());
                                updateUser(wxLogin.getUser_token());
                            }
                        } else {
                            DialogUtil.dismissDialog("sign");
                            // The server's msg is appended to the fixed error text.
                            ToastUtil.showToast("错误" + wxLogin.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures close the dialog and show a generic error.
                        DialogUtil.dismissDialog("sign");
                        ToastUtil.showToast("网络错误");
                    }
                });
    }
}
