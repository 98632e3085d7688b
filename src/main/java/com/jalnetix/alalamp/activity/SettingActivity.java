/*
 * Settings screen for a logged-in user. It shows the stored mobile number and the app's cache
 * size, and sends taps to password reset, feedback, cache clearing, logout or a phone call. The
 * call path checks the CALL_PHONE runtime permission first. Once it is granted, either already or
 * through onRequestPermissionsResult, callNumber asks for confirmation before calling the number
 * shown in tv_call_num. Logout and cache clearing each show a progress dialog under their own tag.
 * Logout closes its dialog when the request returns, and cache clearing closes its dialog after a
 * fixed delay.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.LoginBean;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.filter2.VideoUtil;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.CacheUtil;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener  {

    private static final String TAG = "SettingActivity";
    private Button bt_setpwd;
    private RelativeLayout rl_clear;
    private RelativeLayout rl_call;
    private Button bt_esc;
    private TextView tv_mobile;
    private TextView tv_mm;
    private TextView tv_call_num;
    private RelativeLayout rl_feed;
    private ImageButton ib_back;

    @Override
    public void initView() {
        bt_setpwd = findViewById(R.id.setpwd);
        rl_clear = findViewById(R.id.clear);
        rl_call = findViewById(R.id.rl_call);
        bt_esc = findViewById(R.id.me_esc);
        tv_mobile = findViewById(R.id.tv_mobile);
        tv_mm = findViewById(R.id.tv_mm);
        tv_call_num = findViewById(R.id.tv_call_num);
        rl_feed =  findViewById(R.id.rl_feed);
    }

    @Override
    protected void setListener() {
        bt_setpwd.setOnClickListener(this);
        rl_clear.setOnClickListener(this);
        rl_feed.setOnClickListener(this);
        bt_esc.setOnClickListener(this);
        rl_call.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        showTitle(true, "设置", "");

        UserBean userBean = (UserBean) SharePrefUtil.create(mActivity).getObj("User");

        // Without a stored user or mobile number the screen finishes. finish() does not return
        // from this method, so the cache size below is still read.
        if (userBean == null || TextUtils.isEmpty(userBean.getMobile())){
            finish();
        } else {
            tv_mobile.setText(userBean.getMobile());
        }

        // If reading the cache size throws, the error is only printed and tv_mm keeps the text it
        // had.
        try {
            String totalCacheSize = CacheUtil.getTotalCacheSize(getBaseContext());
            tv_mm.setText(totalCacheSize);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.setpwd :
                // No "type" extra is set, so SetPwdActivity opens in its reset mode (type 0).
                Intent intent =new Intent();
                intent.setClass(this,SetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_feed:
                Intent feed =new Intent();
                feed.setClass(this,FeedbackActivity.class);
                startActivity(feed);
                break;
            case R.id.clear :
                // clear declares InterruptedException, but here it is only printed.
                try {
                    clear();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.me_esc :
                logout();
                break;
            case R.id.rl_call:
                callKeFu();
                break;
        }
    }
    public void callPhone(){
        String number= tv_call_num.getText().toString();
        // Opens the dialer only when the shown number is empty, and then with a fixed number
        // instead of the shown one; a non-empty number is only logged.
        if (TextUtils.isEmpty(number)){
            Intent myIntentDial = new Intent("android.intent.action.DIAL");
            myIntentDial.setData(Uri.parse("tel:110"));
            myIntentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(myIntentDial);

        }
        Log.d(TAG, "callPhone: "+number);
    }

    private void callKeFu() {
        // The ACTION_CALL intent in callNumber needs CALL_PHONE at runtime. When the permission is
        // missing it is requested, and the call continues in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else {
            callNumber();
        }
    }

    /**
     * Request code passed with the CALL_PHONE request and matched in onRequestPermissionsResult to
     * recognise its answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=1;
    private void callNumber() {
        // Declared final so the dialog listener can capture it. The number is read when this
        // method runs, not when the user confirms.
        final String number= tv_call_num.getText().toString();
        if (TextUtils.isEmpty(number)){
            Toast.makeText(mActivity, "号码不能为空！", Toast.LENGTH_SHORT).show();
        }else{
            DialogUtil.showConfirmDialog(mActivity,"SettingActivity","提示", "您将拨打电话 ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:"+number));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Make sure it's our original CALL_PHONE request
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // An empty result array, which the platform returns when the request is interrupted,
            // counts as a denial and shows the failure toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callNumber();
            }
            else {
                Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void logout() {
        DialogUtil.showVProgressDialog(mActivity,"logout","正在退出登录");
        OkGo.<String>post(Api.LOGOUT)
                .tag(this)
                .params("user_token",getToken())
                .params("status",1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        DialogUtil.dismissDialog("logout");
                        LoginBean re = GsonUtil.parseJsonToBean(response.body(), LoginBean.class);
                        // Only code 1 closes the screen after showNeedLogin. Code 101 shows a
                        // toast but leaves the screen open, and any other code only dismisses the
                        // progress dialog.
                        if (1 == re.getSuc()) {
                            showNeedLogin();
                            ToastUtil.showToast("退出登录成功！");
                            finish();
                        } else if (101 == re.getSuc()) {
                            ToastUtil.showToast("注销成功！");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        DialogUtil.dismissDialog("logout");
                        ToastUtil.showToast("网络错误");
                    }
                });
    }

    private void clear() throws InterruptedException {
        DialogUtil.showVProgressDialog(mActivity,"clear","正在清理");
        // The video-cache directory under the app cache dir is deleted first, then CacheUtil
        // clears the remaining cache.
        String path = mActivity.getCacheDir()+File.separator+"video-cache";
        Log.d(TAG, "clear: getCacheDir().getPath()2"+ path);
        if(!TextUtils.isEmpty(path)){
            VideoUtil.deleteFile(new File(path));
        }
        CacheUtil.clearAllCache(mActivity);

        // The deletions above run synchronously. The dialog then stays up for a fixed 2,000 ms
        // however long they took, and the size label is set to "0M" without being recomputed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DialogUtil.dismissDialog("clear");
                ToastUtil.showToast("已经非常干净了");
                tv_mm.setText("0M");
            }
        },2000);

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
}
