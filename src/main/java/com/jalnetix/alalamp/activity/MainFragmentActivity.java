/*
 * Shows a two-page swipeable home screen and asks for camera, microphone and storage permissions
 * each time initView runs. initView tints the status bar and builds the fragment adapter. It then
 * attaches that adapter to the ViewPager and starts the permission request. The system answers in
 * onRequestPermissionsResult. If any permission was refused, showDialog offers a way into this
 * app's system settings page through goToAppSetting; otherwise a short toast confirms the grant.
 */
package com.jalnetix.alalamp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.fragment.MainFragment1;
import com.jalnetix.alalamp.fragment.MainFragment2;
import com.jalnetix.alalamp.utils.StatusBarUtil;

import java.util.ArrayList;

public class MainFragmentActivity extends BaseActivity {

    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private static final String TAG = "MainActivity";
    private static final int CAMERA_REQUEST_CODE = 8;
    private static final int VIDEO_PERMISSIONS_CODE = 1;
    /**
     * These three permissions are requested together under VIDEO_PERMISSIONS_CODE, and the result
     * handler compares grantResults.length with this array's length, so adding or removing an
     * entry changes which results get handled.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String mCameraImagePath;
    private Uri mCameraUri;
    private FragmentPagerAdapter mPagerAdapter;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_beitai;
    }

    @Override
    public void initView() {
        StatusBarUtil.setStatusBarDarkTheme(this, false);
        StatusBarUtil.setStatusBarColor(this, getColor(R.color.home_color));
        // initFragment must run before setAdapter because it is what assigns mPagerAdapter;
        // swapping the two lines would hand the ViewPager a null adapter.
        initFragment();
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(mPagerAdapter);
        // Permissions that are already granted come back as granted without a prompt, so asking
        // again on every initView only shows the system dialog for those still missing.
        requestPermission();
    }

    private void initFragment() {
        //fragment集合
        final ArrayList<Fragment> fgLists = new ArrayList<>(2);
        fgLists.add(new MainFragment1());
        fgLists.add(new MainFragment2());

        //new 适配器
        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                //得到集合中相应的fragmentpager
                return fgLists.get(position);
            }

            @Override
            public int getCount() {
                //返回集合的length
                return fgLists.size();
            }
        };
    }

    private void setViewPagerListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    private void requestPermission() {
        // Runtime permissions exist only from API 23 (M); on older versions they are granted at
        // install, so no request is made and no result callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, VIDEO_PERMISSIONS_CODE);
        }
    }

    /**
     * 处理权限请求结果
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == VIDEO_PERMISSIONS_CODE) {
            // Results are handled only when one result came back per requested permission; a
            // request interrupted with an empty results array falls through with no dialog and no
            // toast.
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                // The first refused permission ends the check: the settings dialog and a denial
                // toast appear, and the return skips the "已授权" toast. For example, with camera
                // granted and audio refused, the loop stops on the second entry.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showDialog();
                        Toast.makeText(this, "请求权限被拒绝", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Toast.makeText(this, "已授权", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * dialog
     */
    private void showDialog() {
        // Because setCancelable(false) is set, back or outside taps cannot close this dialog. "是"
        // dismisses it and opens the settings page, while "否" only dismisses it, leaving the
        // permissions refused until the next request.
        new AlertDialog.Builder(this)
                .setMessage("录像需要相机、录音和读写权限，是否去设置？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToAppSetting();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

    }


    /**
     * 跳转到权限设置
     */
    private void goToAppSetting() {
        // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI for this app's own package
        // opens its system details page, where the user can switch the refused permissions on.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }


}
