/*
 * Binds a phone number to the account given by the "openid" and "unionid" extras. Tapping get_code
 * calls sendSms, and a successful send starts a 60-second countdown that keeps the button
 * disabled. Tapping bind opens the "bind" progress dialog and calls bindMobile. On success it
 * saves Token and calls updateUser with the returned user_token, which saves User and Icon, opens
 * MainActivity and finishes. Every failure path closes the dialog and shows a toast.
 */
package com.jalnetix.alalamp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.LoginBean;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class BindActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BindActivity";
    private AutoCompleteTextView phone;
    private AutoCompleteTextView smscode;
    private TextView get_code;
    Button bt_bind_mobile;
    private String openid,unionid;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private ValueAnimator animator;

   @Override
    public void initView() {
        openid = getIntent().getStringExtra("openid");
        unionid = getIntent().getStringExtra("unionid");
        phone = findViewById(R.id.phone);
        smscode = findViewById(R.id.code);
        get_code =  findViewById(R.id.get_code);
        bt_bind_mobile =  findViewById(R.id.bt_bind_mobile);
    }

    @Override
    protected void setListener() {
        get_code.setOnClickListener(this);
        bt_bind_mobile.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showTitle(true, "绑定手机", null);

        // When a saved user has a mobile number, it is filled in and made non-focusable so it
        // cannot be changed. Otherwise the field stays editable.
        UserBean obj = (UserBean)SharePrefUtil.create(this).getObj("User");
        if(obj!=null && obj.getMobile()!=null){
            phone.setText(obj.getMobile());
            phone.setFocusable(false);
        }
    }

    // 发送短信
    private void sendSms(String mobile) {
        // tag(this) lets BaseActivity.onDestroy cancel this request. Every request in this class
        // also sends status 1.
        GetRequest<String> request = OkGo.<String>get(Api.WX_LONGIN_SMS)
                .tag(this)
                .cacheKey("WX_LONGIN_SMS")// 设置当前请求的缓存key,建议每个不同功能的请求设置一个
                .params("mobile_number", mobile)
                .params("openid", openid)
                .params("status", 1);
        request.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                LoginBean jsonBean = GsonUtil.parseJsonToBean(result.body(), LoginBean.class);
                // suc 1 means sent, unless bind is "3", the case of this WeChat account already
                // bound to another number. Any other code, or a network error, re-enables the
                // button.
                if (jsonBean.getSuc() == 1) {
                    if("3".equals(jsonBean.getBind())){
                        ToastUtil.showToast("您登录的当前微信账号已经绑定了其他手机账号，请更换登录微信号绑定！");
                        get_code.setEnabled(true);
                        get_code.setText("重新发送");
                    }else {
                        ToastUtil.showToast("发送成功!");
                        //倒计时
                        countDown();
                    }
                } else if (jsonBean.getSuc() == 0) {
                    ToastUtil.showToast("发送失败!");
                    get_code.setEnabled(true);
                    get_code.setText("重新发送");
                } else{
                    ToastUtil.showToast(jsonBean.getSuc()+"发送失败!");
                    get_code.setEnabled(true);
                    get_code.setText("重新发送");
                }
            }

            @Override
            public void onError(Response<String> result) {
                ToastUtil.showToast("验证码发送失败");
                get_code.setEnabled(true);
                get_code.setText("重新发送");
            }
        });

    }

    private void countDown() {
        // Counts from 60 to 0 over 60000 ms with a linear interpolator, so the value drops about
        // one per second; 30 s in, the button reads 30.
        animator = ValueAnimator.ofInt(60,0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int cur = (int) animation.getAnimatedValue();
                get_code.setText(cur+"");
            }
        });
        // The start callback disables the button and the end callback enables it with the resend
        // text. ValueAnimator.cancel also triggers onAnimationEnd, so the cancel in onDestroy runs
        // that end callback too.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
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
        if (animator != null) {
            // Stops the updates that write to get_code after the screen is destroyed.
            animator.cancel();
        }
    }

    private void bindMobile(String mobile,String code) {
        GetRequest<String> request = OkGo.<String>get(Api.WX_BIND_MOBILE)
                .tag(this)
                .cacheKey("WX_BIND_MOBILE")// 设置当前请求的缓存key,建议每个不同功能的请求设置一个
                .params("mobile_number", mobile)
                .params("wx_unionid", unionid)
                .params("openid", openid)
                .params("reg_code", code)
                .params("status", 1);
        request.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {

                LoginBean jsonBean = GsonUtil.parseJsonToBean(result.body(), LoginBean.class);
                if (jsonBean.getSuc() == 1) {
                    // Token is saved before user info is fetched, so it stays stored even if
                    // updateUser then fails.
                    SharePrefUtil.create(mActivity).saveString("Token", jsonBean.getToken());
                    // The user_token from the bind reply is a separate value from Token and is
                    // used here only to fetch user info.
                    updateUser(jsonBean.getUser_token());
                } else {
                    // The "bind" dialog opened in onClick is closed here or in onError on
                    // failure, or in updateUser on success.
                    DialogUtil.dismissDialog("bind");
                    ToastUtil.showToast("错误 "+jsonBean.getSuc());
                }
            }

            @Override
            public void onError(Response<String> result) {
                DialogUtil.dismissDialog("bind");
                ToastUtil.showToast("网络错误");
            }
        });

    }

    public void updateUser(String user_token) {
        GetRequest<String> request = OkGo.<String>get(Api.USER_INFO)
                .tag(this)
                .cacheKey("USER_INFO")
                .params("status", 1)
                .params("user_token", user_token);
        request.cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> result) {
                // Closes the dialog first, whatever suc the reply carries.
                DialogUtil.dismissDialog("bind");
                UserBean jsonBean = GsonUtil.parseJsonToBean(result.body(), UserBean.class);
                // On suc 1 it saves the user and icon, opens MainActivity with isFreshen true, and
                // finishes so back does not return here. On 101 it clears the stored login through
                // showNeedLogin and stays on this screen. Other codes do nothing more.
                if (1 == jsonBean.getSuc()) {
                    SharePrefUtil.create(mActivity).saveObj("User", jsonBean);
                    SharePrefUtil.create(mActivity).saveString("Icon", jsonBean.getIcon());
                    Intent intent = new Intent();
                    intent.putExtra("isFreshen",true);
                    intent.setClass(mActivity, MainActivity.class);
                    startActivity(intent);
                    ToastUtil.showToast("登录成功");
                    finish();
                } else if (101 == jsonBean.getSuc()) {
                    showNeedLogin();
                }
            }

            @Override
            public void onError(Response<String> result) {
                DialogUtil.dismissDialog("bind");
                ToastUtil.showToast("网络错误");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both fields are read for either button, trimmed, so input made only of spaces counts as
        // empty.
        String phone_str = phone.getText().toString().trim();
        String code= smscode.getText().toString().trim();
        switch (view.getId()) {
            case R.id.bt_bind_mobile:
                if (TextUtils.isEmpty(phone_str)) {
                    ToastUtil.showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("验证码不能为空");
                } else {
                    // The "bind" key must match the dismissDialog calls in the bind and user-info
                    // callbacks.
                    DialogUtil.showVProgressDialog(this, "bind", "正在登录");
                    bindMobile(phone_str, code);
                }
                break;
            case R.id.get_code:
                if (TextUtils.isEmpty(phone_str)) {
                    ToastUtil.showToast("手机号不能为空");
                } else {
                    sendSms(phone_str);
                    // The button is disabled and shows the sending text before the reply arrives,
                    // so repeated taps do not send again. Only the sendSms callbacks and the
                    // countdown end enable it again.
                    smscode.setFocusable(true);
                    get_code.setEnabled(false);
                    get_code.setText("正在发送");
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind;
    }
}
