/*
 * Registers a new account from a phone number, a password and an SMS code, after the user ticks
 * the agreement box. Tapping get_code sends the number to sendSms and locks the button. A
 * successful send starts countDown, which shows a 60-second countdown before the button unlocks
 * again. Tapping bt_register runs the local checks in checkInput and then the agreement check.
 * Only then does executeRegister post the form. On success the returned token is stored under
 * "Token" and the screen closes. The two agreement links open AgreementActivity with a different
 * class_type each.
 */
package com.jalnetix.alalamp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.LoginBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.PhoneUtil;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.StatusBarUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RegisterActivity";
    private AutoCompleteTextView etPhone;
    private EditText etPassword;
    private Button bt_register;
    private TextView get_code;
    private AutoCompleteTextView etCode;
    private CheckBox checkBox;
    private TextView agreement;
    private TextView text_yinsi;
    /**
     * Kept as a field so onDestroy can cancel the countdown; it stays null until an SMS send first
     * succeeds.
     */
    private ValueAnimator animator;


    @Override
    public void initView() {
        StatusBarUtil.setStatusBarDarkTheme(mActivity, true);
        StatusBarUtil.setStatusBarColor(mActivity, getColor(R.color.color_white));

        //初始化各个控件
        etPhone = findViewById(R.id.phone);
        get_code = findViewById(R.id.get_code);
        bt_register = findViewById(R.id.bt_register);
        etCode = findViewById(R.id.code);
        etPassword = findViewById(R.id.password);
        checkBox = findViewById(R.id.check);
        agreement = findViewById(R.id.text_agreement);
        text_yinsi = findViewById(R.id.text_yinsi);

    }

    @Override
    protected void setListener() {
        get_code.setOnClickListener(this);
        bt_register.setOnClickListener(this);
        agreement.setOnClickListener(this);
        text_yinsi.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Recolours the inherited toolbar with a gray back icon, a white background and a black
        // title, matching the white status bar set in initView.
        toolbar_back.setImageResource(R.drawable.back_gray);
        toolbar.setBackgroundColor(getColor(R.color.color_white));
        toolbar_title.setTextColor(getColor(R.color.text_black));

        showTitle(true, "注册", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register:
                // Input validation runs first and the agreement checkbox second; both must pass
                // before any network call is made.
                if (!checkInput()) {
                    break;
                }
                if (checkBox.isChecked()) {
                    executeRegister();
                } else {
                    ToastUtil.showToast("请勾选用户协议");
                }
                break;
            case R.id.get_code:
                // Only emptiness is checked before sending the code; the phone format check runs
                // only when registering.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("手机号不能为空");
                } else {
                    sendSms(phone);
                    // The button is locked before the reply arrives so repeated taps cannot
                    // request more codes. sendSms's failure branches unlock it, and countDown
                    // takes over on success.
                    get_code.setEnabled(false);
                    get_code.setText("正在发送");
                }
                break;
            case R.id.text_agreement:
                Intent intent = new Intent(this, AgreementActivity.class);
                // Both links open AgreementActivity and differ only in class_type: 1 for the user
                // agreement link, 2 for the privacy link.
                intent.putExtra("class_type", 1);
                startActivity(intent);

                break;
            case R.id.text_yinsi:
                Intent intent2 = new Intent(this, AgreementActivity.class);
                intent2.putExtra("class_type", 2);
                startActivity(intent2);
                break;
        }
    }


    /**
     * 联网注册
     */
    private void executeRegister() {
        DialogUtil.showVProgressDialog(this, "register", "正在注册");

        final String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        // The form is posted with status 1, the same status value the SMS request uses.
        OkGo.<String>post(Api.REGISTER)
                .tag(this)
                .cacheKey("register")
                .cacheMode(CacheMode.DEFAULT)
                .params("mobile_number", phone)
                .params("sms_code", code)
                .params("status", 1)
                .params("password", password)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LoginBean loginBean = GsonUtil.parseJsonToBean(response.body(), LoginBean.class);
                        // Suc 1 stores the token and closes the screen. Suc 1001, 1002 and 1003
                        // map to fixed messages, and any other code is shown as its raw number,
                        // for example "1004".
                        if (1 == loginBean.getSuc()) {
                            Log.d(TAG, "onSuccess: " + loginBean.getSuc());
                            SharePrefUtil.create(RegisterActivity.this).saveString("Token", loginBean.getToken());
                            ToastUtil.showToast("注册成功");
                            finish();
                        } else if (1001 == loginBean.getSuc()) {
                            ToastUtil.showToast("手机号已被注册");
                        } else if (1002 == loginBean.getSuc()) {
                            ToastUtil.showToast("用户已存在");
                        } else if (1003 == loginBean.getSuc()) {
                            ToastUtil.showToast("验证码错误");
                        } else {
                            ToastUtil.showToast(loginBean.getSuc() + "");
                        }
                        // This runs after every branch, including after finish() on success, so
                        // the "register" spinner is always closed.
                        DialogUtil.dismissDialog("register");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast("请求失败");
                        DialogUtil.dismissDialog("register");
                    }
                });

    }

    private boolean isRightInput(String password) {
        // Whole-string match of 6 to 12 ASCII letters or digits: "abc123" passes, "abc12" (5
        // characters) fails, and "abc_123" fails because of the underscore.
        String regExp = "^[a-zA-Z0-9]{6,12}$";
        return password.matches(regExp);
    }


    private boolean checkInput() {
        // Checks run in order and stop at the first failure. checkUsernameAndPassword already runs
        // checkPhone, checkPhone then runs again here, and the SMS code is checked last.
        if (!checkUsernameAndPassword(etPhone, etPassword)) {
            return false;
        }
        //判读手机号是否正确
        if (!checkPhone()) {
            return false;
        }

        //判断验证码
        if (TextUtils.isEmpty(etCode.getText().toString())) {
            ToastUtil.showToast("验证码不能为空！");
            return false;
        }
        return true;
    }

    private boolean checkUsernameAndPassword(AutoCompleteTextView etPhone, EditText etPassword) {

        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();


        if (TextUtils.isEmpty(phone)) {
            etPhone.setError("用户名不能为空！");
            return false;
        }

        // checkPhone sets its own error first, which this setError then replaces, so the user sees
        // "用户名只能是手机号码" for a badly formatted number.
        if (!checkPhone()) {
            etPhone.setError("用户名只能是手机号码");
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            etPassword.setError("密码不能为空！");
            return false;
        }
        if (!isRightInput(password)) {
            etPassword.setError("密码必须是6-12位数字或字母");
            return false;
        }

        return true;
    }

    private boolean checkPhone() {
        String account = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            etPhone.setError("手机号码不能为空！");
            return false;
        }
        //手机号是否正确
        if (!PhoneUtil.isPhoneNumber(account)) {
            etPhone.setError("手机号不正确！");
            return false;
        }
        return true;
    }


    /**
     * 联网发送验证码
     *
     * @param phone 手机号
     */
    private void sendSms(String phone) {
        OkGo.<String>get(Api.REGISTER_SMS)
                .tag(this)
                .params("mobile_number", phone)
                .params("status", 1)

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LoginBean sendBean = GsonUtil.parseJsonToBean(response.body(), LoginBean.class);
                        // Only suc 1 starts the countdown. Every other code and a network error
                        // unlock the button with "重新发送" so the user can ask again.
                        if (sendBean.getSuc() == 1) {
                            ToastUtil.showToast("发送成功!");
                            countDown();
                        } else if (sendBean.getSuc() == 1001) {
                            ToastUtil.showToast("手机号已被注册");
                            get_code.setEnabled(true);
                            get_code.setText("重新发送");
                        } else {
                            ToastUtil.showToast(sendBean.getSuc() + "");
                            get_code.setEnabled(true);
                            get_code.setText("重新发送");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtil.showToast("验证码发送失败");
                        get_code.setEnabled(true);
                        get_code.setText("重新发送");
                    }
                });

    }


    /***
     * 倒数
     */
    private void countDown() {
        // The count runs from 60 to 0 over 60000 ms with linear timing, so the value is roughly
        // the seconds left: after 15000 ms it shows 45. Updates come every frame, but the integer
        // text changes about once a second.
        animator = ValueAnimator.ofInt(60, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                get_code.setText(value + "");
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The button unlocks when the countdown ends, and cancel() in onDestroy also ends
                // the animation the same way.
                get_code.setEnabled(true);
                get_code.setText("重新发送");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                get_code.setEnabled(false);
            }
        });
        animator.setDuration(60000).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the update listener from writing to get_code after the screen is
        // destroyed; animator is null when no code was ever sent.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }
}
