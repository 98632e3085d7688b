/*
 * Screen for changing or recovering an account password with an SMS code. The integer extra "type"
 * picks the mode: 0, which is also the value when the extra is absent, prefills the stored phone
 * and posts to the change endpoint with the user token, while 1 posts to the recovery endpoint
 * without a token. The code button checks the phone and posts an SMS request. Once the server
 * answers with a non-empty body, a 60-second animator counts down on the button and then
 * re-enables it. The submit button checks the three fields and the password rule, then shows a
 * progress dialog tagged "setpwd" that the request callbacks close.
 */
package com.jalnetix.alalamp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.PublicBean;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.PhoneUtil;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SetPwdActivity";
    private EditText etPhone;
    private String url;

    private int type; //type :0 重置密码 1 找回密码

    private Button get_code;
    private EditText ed_code;
    private EditText edpassword;
    private Button bt_setpwd;
    /**
     * Kept in a field so onDestroy can cancel a running countdown; it stays null until the first
     * successful SMS send.
     */
    private ValueAnimator animator;

    @Override
    public void initView() {
        // A missing extra yields 0, so callers that pass nothing, such as the settings screen, get
        // the reset mode.
        type=getIntent().getIntExtra("type",0);
        etPhone = findViewById(R.id.ed_phone);
        get_code = findViewById(R.id.get_code);
        bt_setpwd = findViewById(R.id.bt_setpwd);
        ed_code = findViewById(R.id.ed_code);
        edpassword = findViewById(R.id.password);

    }

    @Override

    protected void setListener() {
        get_code.setOnClickListener(this);
        bt_setpwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        if(type==0){
            UserBean userBean = (UserBean) SharePrefUtil.create(this).getObj("User");
            if (userBean != null) {
                if (!TextUtils.isEmpty(userBean.getMobile())) {
                    etPhone.setText(userBean.getMobile());
                    // Locks the prefilled number so the SMS code and the change request use the
                    // stored mobile; when no user or mobile is stored the field stays empty and
                    // editable.
                    etPhone.setFocusable(false);
                }
            }
            showTitle(true, "重置密码", "");
        }else{

            showTitle(true, "找回密码", "");
        }

    }


    /**
     * Sets an inline error on the phone field and returns false when the text is blank or fails
     * PhoneUtil's format check; otherwise returns true.
     */
    private boolean checkPhone() {
        String tel = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            etPhone.setError("手机号码不能为空！");
            return false;
        }
        if (!PhoneUtil.isPhoneNumber(tel)) {
            etPhone.setError("手机号不正确！");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // Read before validation; it is only used when checkPhone, which trims the same
                // text, succeeds.
                String telephone = etPhone.getText().toString().trim();
            if (checkPhone()) {
                sendSms(telephone);
                // Disabled at once so repeated taps cannot fire several SMS requests; sendSms
                // re-enables it on an error or an empty reply, and countDown re-enables it when
                // the 60 seconds end.
                get_code.setEnabled(false);
                get_code.setText("正在发送");
            }
            break;
            case R.id.bt_setpwd:
                String tellname = etPhone.getText().toString().trim();
            String tellcode = ed_code.getText().toString().trim();
            String pwd = edpassword.getText().toString().trim();
            // Emptiness is checked first, so a form with any blank field gets the empty-field
            // toast and the password rule only runs when all three fields are filled.
            if (!TextUtils.isEmpty(tellname) && !TextUtils.isEmpty(tellcode) && !TextUtils.isEmpty(pwd)){
                if (!isRightInput(pwd)){
                    ToastUtil.showToast("密码由6-12个字符组成");
                } else {

                    // The tag must match the dismissDialog("setpwd") calls in setPwd and
                    // reCallPwd, which close it on both success and network error.
                    DialogUtil.showVProgressDialog(mActivity,"setpwd","正在设置");
                    if(type==0){
                        setPwd(tellname,tellcode,pwd);
                    }else if(type==1){
                        reCallPwd(tellname,tellcode,pwd);
                    }

                }
            } else {
                ToastUtil.showToast("不能为空");
            }
            break;
        }
    }

    /**
     * Checks the new password. It must be 6 to 12 ASCII letters or digits: "abc123" passes, while
     * "abc12" (5 chars) and "abc 12" fail.
     */
    private boolean isRightInput(String password) {
        String regex = "^[a-zA-Z0-9]{6,12}$";
        if (password.matches(regex)) {
            return true;
        }
        return false;
    }


    private void setPwd(String mobile,String code,String password) {
        // Posts the change with the stored token and type 1. An empty body shows a failure toast.
        // Result code 1 shows success and closes the screen; 102, 103 and 1003 show
        // user-not-found, wrong-password and wrong-code toasts; 101 asks the user to log in; any
        // other code shows the failure toast.
        OkGo.<String>post(Api.PWD_CHANGE)
                .tag(this)
                .params("user_token",getToken())
                .params("mobile_number",mobile)
                .params("sms_code",code)
                .params("password",password)
                .params("type",1)
                .params("status",1)
                .cacheKey("PWD_CHANGE")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DialogUtil.dismissDialog("setpwd");
                        Log.d(TAG, "onSuccess: "+response.body());

                        // An empty body is treated as a failure before any JSON parsing is tried.
                        if(TextUtils.isEmpty(response.body())){
                            ToastUtil.showToast("修改失败");
                        }else{
                            PublicBean re = GsonUtil.parseJsonToBean(response.body(), PublicBean.class);
                            if(1==re.getSuc()){
                                ToastUtil.showToast("修改成功");
                                finish();
                            }else if (102==re.getSuc()){
                                ToastUtil.showToast("用户不存在");
                            }else if (103==re.getSuc()){
                                ToastUtil.showToast("密码错误");
                            }else if (1003==re.getSuc()){
                                ToastUtil.showToast("验证码不正确");
                            }else if(101==re.getSuc()) {
                                // Confirming only starts LoginActivity; this screen is not
                                // finished and stays underneath.
                                DialogUtil.showConfirmDialog(mActivity, "ExpertsActivity", "提示", "你还没有登录请去登录", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(mActivity, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }else{
                                ToastUtil.showToast("修改失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showToast("网络错误");
                        DialogUtil.dismissDialog("setpwd");
                    }
                });

    }

    private void reCallPwd(String mobile,String code,String password) {
        // The recovery request has no user token and sends type 2. Codes 1 and 102 have their own
        // message; other codes and network errors show a failure.
        OkGo.<String>post(Api.PWD_RECLL)
                .tag(this)
                .params("mobile_number",mobile)
                .params("sms_code",code)
                .params("password",password)
                .params("type",2)
                .params("status",1)
                .cacheKey("PWD_CHANGE")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        DialogUtil.dismissDialog("setpwd");
                        if(TextUtils.isEmpty(response.body())){
                            ToastUtil.showToast("修改失败");
                        }else{
                            PublicBean re = GsonUtil.parseJsonToBean(response.body(), PublicBean.class);
                            if(1==re.getSuc()){
                                ToastUtil.showToast("设置成功");
                                finish();
                            }else if (102==re.getSuc()){
                                ToastUtil.showToast("用户不存在");
                            }else{
                                ToastUtil.showToast("设置失败");
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.dismissDialog("setpwd");
                        ToastUtil.showToast("网络错误");
                    }
                });

    }


    private void sendSms(String mobile_number) {
        // Sent as a multipart form with the number and status 1. The response content is not
        // checked beyond being non-empty.
        OkGo.<String>post(Api.SENDMSG)
                .tag(this)
                .isMultipart(true)
                .params("mobile_number",mobile_number)
                .params("status", 1)


                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Any non-empty body counts as sent. An empty body restores the button
                        // with resend text, with no toast.
                        if (!response.body().isEmpty()){

                            ToastUtil.showToast("发送成功!");
                            countDown();
                        }else {
                            get_code.setEnabled(true);
                            get_code.setText("重新发送");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.showToast("验证码发送失败");
                        get_code.setEnabled(true);
                        get_code.setText("重新发送");
                    }
                });

    }


    private void countDown() {
        // Counts from 60 down to 0 over 60,000 ms with a linear interpolator, so the value drops
        // by one per second. For example, 15 seconds in, the button reads 45.
        animator = ValueAnimator.ofInt(60 , 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is an Integer because the animator was built with ofInt.
                int textProgress = (int) animation.getAnimatedValue();

                get_code.setText(textProgress+"");
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restores the button and its resend text when the count reaches 0. This also runs
                // when onDestroy cancels the animator, because cancel ends the animation.
                get_code.setEnabled(true);
                get_code.setText("重新发送");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Disables the button at start so it stays locked for the whole countdown.
                get_code.setEnabled(false);
            }
        });
        animator.setDuration(60 * 1000).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            // Stops the countdown so it no longer writes to the button after the screen is
            // destroyed.
            animator.cancel();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

}
