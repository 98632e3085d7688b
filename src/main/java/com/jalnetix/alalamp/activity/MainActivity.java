/*
 * Home screen that lists server videos in a ListView inside a pull-to-refresh layout, and offers
 * recording or album picking from a popup on the title bar's right side. init asks for runtime
 * permissions and reads the isFreshen extra. initView creates the shared list and binds views.
 * setListener wires the refresh callbacks, adapter and scroll handling to that list. initData
 * starts the first refresh and fetches the user profile. getData appends each page to the list and
 * advances the page counter, recorded videos go on to TrimVideoActivity, and GSY player state is
 * released when the playing row leaves the screen or the activity is destroyed.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.bumptech.glide.Glide;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.adapter.HomeRecyclerAdapter;
import com.jalnetix.alalamp.bean.UserBean;
import com.jalnetix.alalamp.bean.VideoListBean;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.listener.PlayStateListener;
import com.jalnetix.alalamp.utils.DialogUtil;
import com.jalnetix.alalamp.utils.FileUtil;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.TimeFormatUtils;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Backing list shared with the adapter built in setListener; rows change by clear/addAll on
     * this same object followed by notifyDataSetChanged, so reassigning it after setListener would
     * detach the adapter from later data.
     */
    List<VideoListBean.ListBean> list;

    HomeRecyclerAdapter listNormalAdapter;

    ListView videoList;
    private SmartRefreshLayout refreshLayout;

    private LinearLayout ll_right_title;
    private final static int VIDEO_PERMISSIONS_CODE = 1;
    /**
     * Requested together under VIDEO_PERMISSIONS_CODE; onRequestPermissionsResult compares the
     * result count against this array's length, so adding or removing an entry changes which
     * branch runs.
     */
    private final static String[] VIDEO_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    };


    File photoFile=null;
    /**
     * Next page number to request: starts at 1, is reset to 1 by a pull-to-refresh, and is
     * incremented after every successful list response.
     */
    int page = 1;
    private static final int CAMERA_REQUEST_CODE = 8;
    /**
     * Maximum recording length, handed both to the capture library's builder and to the system
     * capture intent's duration extra.
     */
    private static final int maxTime = 7200;

    /**
     * Computed once when the activity object is created, so file_name below is fixed for this
     * instance; reassigning imageName later does not rebuild file_name.
     */
    private String imageName = TimeFormatUtils.getDateNumber();
    private String file_name = "tax_" + imageName+".mp4";

    @Override
    protected void init() {
        // Permissions are requested first; the isFreshen flag is then read from the launch intent.
        requestPermission();
        getIntentData();
    }


    @Override
    public void initView() {
        list = new ArrayList<VideoListBean.ListBean>();
        videoList = findViewById(R.id.ry_listview);
        refreshLayout = findViewById(R.id.refreshLayout);
        ll_right_title = findViewById(R.id.ll_right_title);
    }

    /**
     * Only the first three entries are checked; when any of them is missing, the whole array,
     * CALL_PHONE included, is requested in one dialog under VIDEO_PERMISSIONS_CODE. Below API 23
     * nothing is requested because install-time grants apply.
     */
    private void requestPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 缺少权限时申请权限
            if (ContextCompat.checkSelfPermission(this, VIDEO_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, VIDEO_PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, VIDEO_PERMISSIONS[2]) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, VIDEO_PERMISSIONS_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VIDEO_PERMISSIONS_CODE) {
            // With a full set of results, the first denial shows the settings dialog plus a long
            // toast and stops; when every result is granted nothing is shown. A result array of
            // any other length, for example an empty one from an interrupted request, takes the
            // else branch.
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showDialog();
                        Toast.makeText(mActivity, "请求权限被拒绝,可能有些功能不能正常使用", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else {
                Toast.makeText(mActivity, "已授权", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showDialog() {
        // Not cancelable and has only a positive button, so back presses and outside touches
        // cannot close it; the button is the only way out.
        new AlertDialog.Builder(this)
                .setMessage("录像需要相机、录音和读写权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI with this app's own package name makes the settings screen open on this
        // app's details page.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected  void initData() {
        // autoRefresh fires the OnRefreshListener registered in setListener, which loads page 1;
        // that listener must already be set.
        refreshLayout.autoRefresh();
        showTitle(false, getString(R.string.app_name), "发布");
        updateUser();
    }

    public void setHeadIcon(String iconPath) {

        // The stored icon value is a relative path appended to a fixed base address. The default
        // head image shows while loading and also on failure, so a bad path leaves the placeholder
        // visible.
        Glide
                .with(mActivity)
                .load("https://www.app-host.example/"+iconPath)
                .centerCrop()
                .placeholder(R.mipmap.head)
                .error(R.mipmap.head)
                .into(toolbar_rounded_view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the original launch intent and
        // getIntentData would read a stale isFreshen.
        setIntent(intent);
        getIntentData();
    }

    private boolean isFreshen;

    private void getIntentData() {

        // Absent extra means false; the flag changes only here, so it stays true across later
        // onStart calls until an intent without it arrives.
        isFreshen = getIntent().getBooleanExtra("isFreshen", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The icon comes from preferences written by updateUser, which does not itself update the
        // view, so a freshly fetched icon appears on a later onStart.
        if (!TextUtils.isEmpty(SharePrefUtil.create(mActivity).getString("Icon",""))){
            setHeadIcon(SharePrefUtil.create(mActivity).getString("Icon",""));
        }
        Log.d("MainActivity", "init: isFreshen" + isFreshen);
        // Each onStart while isFreshen is true triggers another refresh, e.g. when returning from
        // another screen.
        if (isFreshen) {
            Log.d("MainActivity", "onStart:1 " + isFreshen);
            refreshLayout.autoRefresh();
        }
        Log.d("MainActivity", "onStart:2 " + isFreshen);
    }

    @Override
    protected void onLeftBtnClick(View view) {
        Log.d(TAG, "onLeftBtnClick: hasToken="+!TextUtils.isEmpty(getToken()));
        // The flag passed to myStartActivity is true exactly when no token is stored.
        if(TextUtils.isEmpty(getToken())){
            myStartActivity(true);
        }else{
            myStartActivity(false);
        }
    }

    @Override
    protected void onRightTitleClick(View mView) {
        showPopupWindow(mView);
    }

    /**
     * The popup is focusable (last constructor argument true) and wraps its content; the first
     * option records with the capture library, the second opens the album screen, and each closes
     * the popup after starting its screen.
     */
    private void showPopupWindow(View mView) {

        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.pop_window, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView button1 = popupView.findViewById(R.id.button1);
        TextView button2= popupView.findViewById(R.id.button2);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera2();
                popupWindow.dismiss();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this,VideoAlbumActivity.class);
                startActivityForResult(intent,100);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("devlog", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_shape));
        // Below API 24 the popup drops down from the tapped view offset by 10 px; from API 24 it
        // is placed at the window's top-end corner, 10 px from the edge and toolbar height plus
        // 100 px from the top.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
            popupWindow.showAsDropDown(mView,10,10);
            Log.d("MainActivity", "showPopupWindow: 1");
        }else {
            popupWindow.showAtLocation(popupView, Gravity.END|Gravity.TOP, 10, toolbar.getHeight()+100);
            Log.d("MainActivity", "showPopupWindow: ");
        }
    }

    /**
     * The chosen resolution and quality, plus the fixed file_name, go to the library's capture
     * screen; its result returns through onActivityResult under CAMERA_REQUEST_CODE.
     */
    private void openCamera2() {
        CaptureConfiguration captureConfiguration = createCaptureConfiguration();
        Intent intent = new Intent(mActivity, VideoCaptureActivity.class);
        intent.putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION,captureConfiguration);
        intent.putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME,  file_name);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Index 0 gives HIGH, 1 MEDIUM and 2 LOW; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private PredefinedCaptureConfigurations.CaptureQuality getQuality(int pos) {
        PredefinedCaptureConfigurations.CaptureQuality[] qualities = new PredefinedCaptureConfigurations.CaptureQuality[]{PredefinedCaptureConfigurations.CaptureQuality.HIGH,PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, PredefinedCaptureConfigurations.CaptureQuality.LOW};
        return qualities[pos];
    }

    /**
     * Index 0 gives 1080p, 1 gives 720p and 2 gives 480p; other indices throw
     * ArrayIndexOutOfBoundsException.
     */
    private PredefinedCaptureConfigurations.CaptureResolution getResolution(int pos) {
        PredefinedCaptureConfigurations.CaptureResolution[] resolutions = new PredefinedCaptureConfigurations.CaptureResolution[]{PredefinedCaptureConfigurations.CaptureResolution.RES_1080P, PredefinedCaptureConfigurations.CaptureResolution.RES_720P, PredefinedCaptureConfigurations.CaptureResolution.RES_480P };
        return resolutions[pos];
    }

    private CaptureConfiguration createCaptureConfiguration() {
        // Index 1 in both lookups yields 720p at medium quality.
        PredefinedCaptureConfigurations.CaptureResolution captureResolution = getResolution(1);
        PredefinedCaptureConfigurations.CaptureQuality captureQuality = getQuality(1);
        CaptureConfiguration.Builder builder = new CaptureConfiguration.Builder(captureResolution, captureQuality);

        // If maxDuration throws, the exception is dropped and the configuration is built without
        // the duration limit.
        try {
            builder.maxDuration(maxTime);
        } catch (Exception e) {
        }

        builder.showRecordingTime();
        return builder.build();
    }

    /**
     * The request is tagged with this activity so onDestroy's cancelTag stops it, and is cached
     * under a fixed key with the library's default cache mode. Only the success callback is
     * overridden, so network errors produce no visible effect. A suc of 1 stores the user object
     * and icon path; 101 prompts for login; any other value is ignored.
     */
    public void updateUser() {
        GetRequest<String> request = OkGo.<String>get(Api.USER_INFO)//
                .tag(this)//
                .cacheKey("USER_INFO")//
                .params("user_token", getToken())
                .cacheMode(CacheMode.DEFAULT);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UserBean userBean = GsonUtil.parseJsonToBean(response.body(), UserBean.class);
                if (1 == userBean.getSuc()) {
                    SharePrefUtil.create(mActivity).saveObj("User",userBean);
                    SharePrefUtil.create(mActivity).saveString("Icon",userBean.getIcon());
                } else if (101 == userBean.getSuc()) {

                    showNeedLogin();
                }
            }
        });
    }

    /**
     * The requested page is compared with the page the server echoes back. Trace: page 1 appends
     * and closes the refresh; page 3 echoed as 3 appends and closes load-more; page 3 echoed as 2
     * appends nothing and marks no more data. page advances after every response, and a status of
     * 20000 shows the login prompt without skipping the list handling.
     */
    private void getData(){
        GetRequest<String> request = OkGo.<String>get(Api.VIDEO_LIST)
                .params("page", page)
                .params("user_token", getToken());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                VideoListBean videoListBean = GsonUtil.parseJsonToBean(response.body(), VideoListBean.class);
                if(videoListBean.getStatus()==20000){
                    showNeedLogin();
                }
                if (page == 1) {
                    list.addAll(videoListBean.getList());
                    refreshLayout.finishRefresh();
                } else {
                    if (page == videoListBean.getPage()) {
                        list.addAll(videoListBean.getList());
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                page++;
                listNormalAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sends the video's id to the detail endpoint when playback starts; the response body is not
     * read.
     */
    private void addReadNum(String cid){
        GetRequest<String> request = OkGo.<String>get(Api.VIDEO_DETAIL)
                .params("article_id", cid);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

            }
        });

    }

    @Override
    protected void setListener() {
        ll_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightTitleClick(view);
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting page and clearing the list before the fetch makes page 1 replace the
                // old rows rather than append to them; the ListView only redraws once the response
                // arrives.
                page = 1;
                list.clear();
                getData();
                // The indicator closes after 2000 ms whether or not a response arrives, since
                // getData only handles success.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more reuses the current page value, already advanced by the previous
                // response, and like refresh closes its footer after 2000 ms regardless of the
                // response.
                getData();
                refreshLayout.finishLoadMore(2000);
            }
        });
        // The adapter is created here with the list from initView, so initView must have run first
        // or the adapter would get null.
        listNormalAdapter = new HomeRecyclerAdapter(mActivity, list);
        videoList.setAdapter(listNormalAdapter);
        listNormalAdapter.setPlayStateListener(new PlayStateListener() {
            @Override
            public void playStart(String type, int p) {
                Log.d(TAG, "playStart: "+type+"p"+p);

                // type selects the row action and p indexes into list: "0" reports a view, "1" and
                // "2" open the share and comment dialogs with SHARE_URL plus the row's cid and
                // title, "3" copies text and "4" places a call; any other type does nothing.
                switch (type){
                    case "0":
                        addReadNum(list.get(p).getCid());
                        break;
                    case "1":

                        DialogUtil.showSharebottomDialog(mActivity,TAG,Api.SHARE_URL+list.get(p).getCid(),list.get(p).getTitle());
                        break;
                    case "2":
                        DialogUtil.showCommentListDialog(mActivity,TAG,Api.SHARE_URL+list.get(p).getCid(),list.get(p).getTitle());
                        break;
                    case "3":
                        onClickCopy();
                        break;
                    case "4":
                        callPhone();
                        break;
                }
            }
        });

        videoList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This value is first plus count, one past the last visible index. Example:
                // first=3 and count=4 give 7, while rows 3..6 are on screen. A player at 7 is
                // therefore off screen and released.
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                //大于等于0说明有播放
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().getPlayTag().equals("SwitchListVideoAdapter")
                            && (position < firstVisibleItem || position >= lastVisibleItem)) {
                        //滑出可见区域时释放播放
                        //是否旋转了或者全屏了
                        if (GSYVideoManager.isFullState(mActivity)) {
                            return;
                        }

                        // Releasing stops the off-screen player; notifying the adapter makes
                        // visible rows rebind without it.
                        GSYVideoManager.releaseAllVideos();
                        listNormalAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    private void openCamera() {

        imageName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri imageUri = null;//uri
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {

            if (isAndroidQ) {
                // 适配android 10
                imageUri = createImageUri();
            } else {
                try {
                    photoFile = createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (photoFile != null) {
                    mCameraImagePath = photoFile.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", photoFile);
                    } else {
                        imageUri = Uri.fromFile(photoFile);
                    }
                }
            }

            mCameraUri = imageUri;
            if (mCameraUri != null) {
                Log.d(TAG, "openCamera: "+mCameraUri+"  "+mCameraImagePath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // EXTRA_DURATION_LIMIT is in seconds, so maxTime (7200) is two hours. EXTRA_SIZE_LIMIT
                // is in bytes, so 200000000L is about 200 MB.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxTime);
                intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,200000000L);//long sizeLimit
                // Lets the camera app write into the content Uri this app created.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
            }

        }
    }

    /**
     * Set only on the pre-API-29 path of openCamera; onCameraResult reads it back there instead of
     * the returned Uri.
     */
    private String mCameraImagePath;
    private Uri mCameraUri;
    /**
     * Evaluated once per instance from the running SDK level.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;// 是否为Android 10 以上手机

    // 适配android 10 。创建一个图片的uri
    private Uri createImageUri() {
        // Inserts an empty row on external storage when it is mounted, otherwise on internal
        // storage; a null return leaves openCamera without a Uri, so it skips the launch.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
            return mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return mActivity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Creates only the last directory level if missing and always uses file_name, so repeated
     * captures in one instance target the same file. Returns null when that file's storage is not
     * mounted, which openCamera handles like a failed file creation.
     */
    private File createImageFile() throws IOException {
        File storageDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tempFile = new File(storageDir, file_name);
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }

    /**
     * Places a fixed string on the clipboard and confirms with a toast.
     */
    public void onClickCopy() {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);

        cmb.setText("sample-account-1"); // 设置内容到剪贴板
        ToastUtil.showToast("复制成功");
    }

    public void callPhone() {

        // ACTION_CALL places the call without a dialer confirmation and needs CALL_PHONE; without
        // that grant the method returns silently and nothing happens.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:13800000000");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mActivity.startActivity(intent);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {

        // When the player leaves full screen it consumes the press, so the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog is dismissed so its window does not outlive the activity; cancelTag
        // then cancels only requests tagged with this activity, such as updateUser's.
        if (loading != null) {
            loading.dismiss();
        }
        unsubscribe();
        GSYVideoManager.releaseAllVideos();
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture under CAMERA_REQUEST_CODE is forwarded; a cancelled capture or
        // another request code is ignored here.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            onCamera2Result(data);
        }
    }

    /**
     * The capture screen returns the output filename as an extra, which is passed on unchanged as
     * the trim screen's videoPath. data must be non-null, which holds for a RESULT_OK from the
     * capture screen.
     */
    private void onCamera2Result(Intent data) {
        String fileName = data.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
        Log.d(TAG, "onActivityResult: "+fileName);
        Intent intent = new Intent(mActivity, TrimVideoActivity.class);
        intent.putExtra("videoPath", fileName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * From API 29 the video path is resolved from the Uri in the result; below it, the path stored
     * by openCamera is used. Both branches dereference data, so it must be non-null.
     */
    private void onCameraResult(Intent data) {
        if (isAndroidQ) {
            Log.d(TAG, "onActivityResult: 1" + data.getData());
            Intent intent = new Intent(mActivity, TrimVideoActivity.class);
            intent.putExtra("videoPath", FileUtil.getFilePathByUri(mActivity, data.getData()));
            startActivity(intent);
            // 此处时API29或以上 用uri查新至对应的路径
        } else {
            Log.d(TAG, "onActivityResult: 2" + data.getData());
            //此处的API29以下 ，用对应的路径
            String imagePath = mCameraImagePath;
            Intent intent = new Intent(mActivity, TrimVideoActivity.class);
            intent.putExtra("videoPath", imagePath);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses more than 2000 ms apart only show the hint and reset exitTime; a press
        // within 2000 ms reaches the default handling. Trace: press at 10000 ms shows the hint,
        // press at 11500 ms (1500 elapsed) goes to super, press at 12500 ms (2500 elapsed) shows
        // it again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


}
