/*
 * Runs the launch screen: on first run (no "FIRST" preference) it shows a three-page guide with a
 * privacy dialog on top. Otherwise it either routes an incoming URI or asks the server for the
 * latest version code. A newer server version leads, through the Handler, to an update dialog,
 * storage permission, an OkGo file download with a progress dialog, an unknown-sources check on
 * Android O and up, and then the system package installer. Most other outcomes (up to date, server
 * failure, cancel, denied permission, download error) end in loadMainUI, which starts MainActivity
 * with the shared intent field and finishes this activity. downloadpath is filled by the version
 * check before download reads it, and file is filled by the download before the install steps read
 * it.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.adapter.GuideAdapter;
import com.jalnetix.alalamp.bean.NewVersionBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.utils.CacheUtil;
import com.jalnetix.alalamp.utils.DensityUtils;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.PackageInfoUtils;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.jalnetix.alalamp.view.PrivacyDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    private static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult reads only grantResults and does
     * not compare the request code.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    /**
     * Message.what codes understood by handler; any other value is ignored there.
     */
    public static final int SHOW_UPDATE_DIALOG = 1;
    public static final int ERROR = 2;
    /**
     * Set from the server's new_url in checkVersionTask; download() fetches this URL, so it must
     * run after a successful version check.
     */
    private String downloadpath;
    /**
     * Created in showDialog and dismissed by the download success and error callbacks, so it is
     * null until a download starts.
     */
    private Dialog mydialog;
    /**
     * These three views live inside mydialog's layout and are assigned in showDialog before the
     * download callbacks update them.
     */
    private ProgressBar duration_progressbar;
    private TextView tv_current;
    private TextView tv_duration;
    /**
     * The downloaded APK, kept as a field so checkIsAndroidO can install it again when the
     * settings screen returns through onActivityResult.
     */
    private File file;
    /**
     * Shared by loadAnswer and loadMainUI; loadAnswer may put extras on it before it is started.
     */
    private Intent intent;
    //带回调的handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SHOW_UPDATE_DIALOG carries the server prompt text in obj; ERROR skips the update and
            // opens the main screen.
            switch (msg.what) {
                case SHOW_UPDATE_DIALOG:
                    String tishi = (String) msg.obj;
                    showUpdateDialog(tishi);
                    break;
                case ERROR:
                    loadMainUI();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash_first;
    }

    @Override
    protected void initView() {
        // Built first because loadAnswer and loadMainUI both start this same object.
        intent = new Intent();
        Uri data = getIntent().getData();
        // A null value means the user has never pressed the privacy dialog's enter button, or
        // pressed exit; only btn_enter stores "FIRST".
        String first = SharePrefUtil.create(this).getString("FIRST", null);
        if (first == null) {
            firstGo();
        } else {
            // A URI in the launch intent takes the deep-link route, which skips the version check.
            if (data != null) {
                loadAnswer(data);
            } else {
                //进入主界面,检查版本
                checkVersionTask();
            }
        }
    }

    /**
     * Reveals the guide pager and its dot row, wires the dot colours to the page index, and then
     * opens the privacy dialog over it.
     */
    private void firstGo() {
        LinearLayout ll_dot = findViewById(R.id.ll_dot);
        TextView id_ty = findViewById(R.id.id_ty);
        ImageView image1 = findViewById(R.id.image1);
        ImageView image2 = findViewById(R.id.image2);
        ImageView image3 = findViewById(R.id.image3);
        ViewPager vp_page = findViewById(R.id.vp_page);
        vp_page.setVisibility(View.VISIBLE);
        ll_dot.setVisibility(View.VISIBLE);
        GuideAdapter guideAdapter = new GuideAdapter(this);
        vp_page.setAdapter(guideAdapter);
        vp_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "firstGo: " + i);
                // The selected page's dot turns gray and the other two red; for example page 1
                // makes image2 gray and image1, image3 red. Only the last page (index 2) shows
                // id_ty, which is the way from the guide into the main screen.
                if (i == 2) {
                    image3.setBackground(getResources().getDrawable(R.drawable.shape_weet_gray));
                    image2.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    image1.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    id_ty.setVisibility(View.VISIBLE);
                    id_ty.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMainUI();
                        }
                    });
                } else if (i == 1) {
                    image3.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    image2.setBackground(getResources().getDrawable(R.drawable.shape_weet_gray));
                    image1.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    id_ty.setVisibility(View.GONE);
                } else if (i == 0) {
                    image3.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    image2.setBackground(getResources().getDrawable(R.drawable.shape_weet_red));
                    image1.setBackground(getResources().getDrawable(R.drawable.shape_weet_gray));
                    id_ty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Shown at once, so the privacy choice comes before the user can swipe the guide.
        showPrivacy();
    }

    /**
     * Builds the privacy text with two blue, 17dp, clickable key phrases that open
     * AgreementActivity, sizes the dialog to the screen and stores the user's choice in the
     * "FIRST" preference.
     */
    private void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(mActivity);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);

        dialog.show();
        String privacy_tips = getResources().getString(R.string.privacy_tips);
        String privacy_tips_key1 = getResources().getString(R.string.privacy_tips_key1);
        String privacy_tips_key2 = getResources().getString(R.string.privacy_tips_key2);

        // Each span covers [index, index + key length) of the tips text, so both key strings must
        // appear inside privacy_tips; indexOf returns -1 when one does not.
        int indexOf_key1 = privacy_tips.indexOf(privacy_tips_key1);
        int indexOf_key2 = privacy_tips.indexOf(privacy_tips_key2);

        SpannableString spannableString = new SpannableString(privacy_tips);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), indexOf_key1, indexOf_key1 + privacy_tips_key1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), indexOf_key2, indexOf_key2 + privacy_tips_key2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second argument true makes 17 a dip size, so the key phrases scale with screen
        // density.
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), indexOf_key1, indexOf_key1 + privacy_tips_key1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), indexOf_key2, indexOf_key2 + privacy_tips_key2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first key phrase opens AgreementActivity with class_type 1 and also clears "FIRST",
        // so the guide shows again on the next launch unless enter is pressed later.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mActivity, AgreementActivity.class);
                intent.putExtra("class_type", 1);
                SharePrefUtil.create(mActivity).saveString("FIRST", null);
                startActivity(intent);
            }

        }, indexOf_key1, indexOf_key1 + privacy_tips_key1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second key phrase opens AgreementActivity with class_type 2 and leaves the
        // preference unchanged.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }

            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mActivity, AgreementActivity.class);
                intent.putExtra("class_type", 2);
                startActivity(intent);
            }

        }, indexOf_key2, indexOf_key2 + privacy_tips_key2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight stops the tapped phrase from keeping a coloured background after
        // the click.
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);

        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值

        // The dialog takes 80% of the screen width, e.g. 1080 px wide gives 864 px.
        p.width = (int) (d.getWidth() * 0.8);    //宽度为屏幕宽度的0.8
        dialog.getWindow().setAttributes(p);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Exit clears the flag and closes the app, so the next launch starts the guide
                // again.
                SharePrefUtil.create(mActivity).saveString("FIRST", null);
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Enter records the flag so later launches skip the guide; the guide stays on
                // screen and id_ty on its last page leads on.
                SharePrefUtil.create(mActivity).saveString("FIRST", "FIRST");
            }
        });
    }

    /**
     * Non-cancelable, so the user must pick one button: upgrade leads to download (after storage
     * permission on 6.0+) and cancel goes to the main screen.
     */
    protected void showUpdateDialog(String tishi) {
        Builder builder = new Builder(this);
        // An empty or null prompt from the server falls back to a default upgrade message.
        if (TextUtils.isEmpty(tishi)) tishi = "发现新的版本,请升级";
        builder.setTitle("更新提醒：").
                setMessage(tishi).
                setCancelable(false).
                setPositiveButton("确定升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //6.0动态授权,写入sd卡的权限.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                //弹出权限申请的对话框
                                requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                            } else {
                                download();
                            }
                        } else {
                            download();
                        }

                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMainUI();
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result decides; an empty result array, as
        // when the request is interrupted, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            Log.d(TAG, "onRequestPermissionsResult: ");
            loadMainUI();
        }
    }

    /**
     * Downloads downloadpath with OkGo tagged to this activity, showing byte progress in mydialog,
     * then hands the file to checkIsAndroidO; failure or unmounted storage goes to the main
     * screen.
     */
    private void download() {
        //判断sd卡可用,则下载更新
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //显示下载对话框
            showDialog();
            //下载更新
            OkGo.<File>get(downloadpath).tag(this).execute(new FileCallback() {
                @Override
                public void onSuccess(Response<File> response) {
                    mydialog.dismiss();
                    Toast.makeText(SplashActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                    file = response.body();
                    // Installation is attempted only when the response body is an existing regular
                    // file.
                    if (file.isFile()) {
                        checkIsAndroidO();
                    }
                }

                // 该方法主要显示下载进度给用户看.
                @Override
                public void downloadProgress(Progress progress) {
                    //更新对于的进度条
                    super.downloadProgress(progress);
                    // Byte counts are cast to int and setMax is set from totalSize on every
                    // callback, so the bar is measured in bytes.
                    duration_progressbar.setProgress((int) progress.currentSize);
                    // 你可以从progress中获取到当前的进度,文件的全部大小,网络速度等等信息.
                    // 这些信息已经在父类中帮你计算好了
                    duration_progressbar.setMax((int) progress.totalSize);
                    // Current and total sizes are shown as formatted text, e.g. "1.2MB" beside
                    // "/5.0MB".
                    tv_current.setText(CacheUtil.getFormatSize(progress.currentSize));
                    tv_duration.setText("/" + CacheUtil.getFormatSize(progress.totalSize));
                    Log.d(TAG, "downloadProgress: currentSize:" + progress.currentSize + "totalSize" + progress.currentSize + "progress" + progress.totalSize + "networkSpeed");
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    //下载失败时,进入主界面
                    ToastUtil.showToast("更新失败");
                    loadMainUI();
                    mydialog.dismiss();
                }
            });
        } else {
            // External storage must be mounted for the file download, otherwise the update is
            // skipped.
            Toast.makeText(this, "sd卡不可用,无法自动更新", Toast.LENGTH_SHORT).show();
            loadMainUI();
        }
    }

    /**
     * From Android O the app needs the install-unknown-apps permission; without it a dialog offers
     * the settings screen, whose return through onActivityResult calls this method again to
     * recheck. Older versions install directly.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                //安装应用
                install(mActivity, file);
            } else {
                //跳转至“安装未知应用”权限界面，引导用户开启权限
                DialogUtil.showConfirmAndDialog(this, "android0", "提示", "安装应用需要打开未知来源权限，请去设置中开启权限", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Repeated version check so startInstallPermissionSettingActivity, which
                        // targets O, is only called there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startInstallPermissionSettingActivity();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the settings dialog abandons the update and opens the main
                        // screen.
                        loadMainUI();
                    }
                });
            }
        } else {
            //安装应用
            Log.d(TAG, "checkIsAndroidO: 3");
            install(mActivity, file);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        startActivityForResult(intent, 10086);
    }

    /**
     * Starts the system installer for the APK with a read grant where needed, then finishes this
     * activity.
     */
    public void install(Context context, File file) {
        Intent intent = new Intent();
        // 浏览文件意图
        intent.setAction(Intent.ACTION_VIEW);
        // 设置默认类别
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is set because the installer is started with the context passed in, which need
        // not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d(TAG, "install: 1");
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d(TAG, "install: 2");
            Log.d(TAG, "install: +" + file.getPath());
            // From Android N a content URI from FileProvider is used; the authority is the package
            // name plus ".FileProvider", so it must match the provider declared in the manifest.
            uri = FileProvider.getUriForFile(context, PackageInfoUtils.getPackageName(context) + ".FileProvider", file);
            // 授予临时读取该Uri的权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置数据类型
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Log.d(TAG, "install: 3");
            // Before Android N a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        // Finishing here means the main screen is not opened after the installer starts.
        finish();
    }

    //下载更新——显示下载进度条对话框
    private void showDialog() {
        // The progress dialog is fixed at 300dp wide with wrapped height and centred with no decor
        // padding.
        mydialog = new Dialog(mActivity, R.style.transparent_dialog);
        View layout = View.inflate(mActivity, R.layout.my_pressbar_dialog, null);
        Window window = mydialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DensityUtils.dp2px(mActivity, 300);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);//设置对话框的宽度和高度

        // Not cancelable, so Back cannot hide the progress while the download runs.
        mydialog.setCancelable(false);
        duration_progressbar = layout.findViewById(R.id.duration_progressbar);
        tv_current = layout.findViewById(R.id.tv_current);
        tv_duration = layout.findViewById(R.id.tv_duration);
        mydialog.setContentView(layout);
        mydialog.show();
    }

    //进入主界面,检查版本
    public void checkVersionTask() {
        // One Message serves both callbacks, and each request sends it at most once.
        final Message msg = Message.obtain();
        OkGo.<String>get(Api.SERVICE_VERSION).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                NewVersionBean newVersionBean = GsonUtil.parseJsonToBean(response.body(), NewVersionBean.class);
                // Only suc == 1 is treated as a valid reply; any other value goes straight to the
                // main screen.
                if (1 == newVersionBean.getSuc()) {
                    String serverVersion = newVersionBean.getAndroid_version();
                    String tishi = newVersionBean.getTishi();
                    downloadpath = newVersionBean.getNew_url();
                    Log.i(TAG, "新版本的下载路径:" + downloadpath);
                    Log.i(TAG, "服务器版本:" + serverVersion);
                    //根据版本号判断是否升级
                    int code = PackageInfoUtils.getPackageVersionCode(SplashActivity.this);
                    Log.i(TAG, "本机版本:" + code);
                    //不需要升级
                    if (code >= Integer.parseInt(serverVersion)) {
                        Log.i(TAG, "版本号一致,无需升级,进入程序主界面");
                        loadMainUI();
                    } else {
                        //需要升级(提示用户升级)
                        Log.i(TAG, "版本号不一致,提示用户升级.");
                        msg.what = SHOW_UPDATE_DIALOG;
                        msg.obj = tishi;
                        handler.sendMessage(msg);
                    }
                } else {
                    loadMainUI();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.d(TAG, "onError: " + response.body() + "  " + response.code() + "  " + response.message()
                        + "  " + response.getException());
                ToastUtil.showToast("网络错误");
                // A network error sends ERROR, which the handler turns into loadMainUI.
                msg.what = ERROR;
                handler.sendMessage(msg);
            }
        });
    }

    //进入主界面
    private void loadMainUI() {
        // setClass keeps any extras already put on the shared intent, such as the type extra from
        // loadAnswer.
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + "  " + resultCode);
        // Only 10086, the unknown-sources settings screen, is handled, by rechecking the install
        // permission.
        switch (requestCode) {
            case 10086:
                checkIsAndroidO();
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending update or error messages so the handler does not open a dialog or activity
        // after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Routes a launch URI by its type query parameter: "1" opens MainActivity with extra type 1,
     * and any other value, missing or empty, opens the main screen plainly.
     */
    private void loadAnswer(Uri data) {
        Log.d(TAG, "loadAnswer: uri" + data);
        String uid = data.getQueryParameter("uid");
        String fuid = data.getQueryParameter("fuid");
        String finvite = data.getQueryParameter("finvite");
        String type = data.getQueryParameter("type");
        if (!TextUtils.isEmpty(type)) {
            if ("1".equals(type)) {
                intent.setClass(this, MainActivity.class);
            } else {
                loadMainUI();
                return;
            }
            // Extra type is the int 1, not the string from the URI.
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        } else {
            loadMainUI();
        }
    }
}
