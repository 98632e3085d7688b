/*
 * Base class for the app's screens, with a fixed startup order in onCreate: the init hook, the
 * subclass layout, ButterKnife binding, toolbar lookup, status bar styling, then the initView,
 * setListener and initData hooks. It holds shared state: one LoadingDialog reference that the
 * showLoading variants reuse or replace, and a CompositeDisposable of Rx subscriptions. onDestroy
 * releases the dialog, disposes the subscriptions and cancels OkGo requests tagged with the
 * activity. Helpers read and clear the login values stored through SharePrefUtil under "Token",
 * "Icon" and "User".
 */
package com.jalnetix.alalamp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.utils.SharePrefUtil;
import com.jalnetix.alalamp.utils.StatusBarUtil;
import com.jalnetix.alalamp.view.LoadingDialog;
import com.jalnetix.alalamp.view.RoundImageView;
import com.lzy.okgo.OkGo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Same object as this, kept so anonymous listeners and callbacks in subclasses can pass the
     * activity as a Context.
     */
    public Activity mActivity; // 引用
    public LoadingDialog loading;
    ImageView toolbar_back;
    RoundImageView toolbar_rounded_view;
    TextView toolbar_title, toolbar_menu_title;
    Toolbar toolbar;

    private CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Runs before setContentView, so an init override cannot look up views yet.
        init();
        setContentView(getLayoutId());
        ButterKnife.bind(this); // ButterKnife bind时放在setContentView与initView之间。
        // Must follow setContentView because findViewById searches the inflated layout. Ids
        // missing from a subclass layout leave the matching toolbar fields null.
        initToolbar();//标题栏
        //设置状态栏主题为白色
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(mActivity, false);
        StatusBarUtil.setStatusBarColor(mActivity, getColor(R.color.home_color));
        initView();
        setListener();
        initData();
    }

    public void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_rounded_view = findViewById(R.id.toolbar_rounded_view);
        toolbar_menu_title = findViewById(R.id.toolbar_menu_title);
        toolbar_title = findViewById(R.id.toolbar_title);
    }

    protected abstract int getLayoutId();

    protected void init() {

    }

    protected void initView() {

    }

    protected void setListener() {

    }

    protected void initData() {

    }

    /**
     * With isBack true, only the back arrow gets a click listener. With false, the round image is
     * shown and the arrow hidden. Both paths route to onLeftBtnClick. Title and menu text are
     * applied only when non-empty, so null keeps the layout's text. The right-title listener is
     * attached only when menu text is given.
     */
    protected void showTitle(boolean isBack, String title, String menuTitle) {
        if(isBack){
            toolbar_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftBtnClick(v);
                }
            });

        } else {
            toolbar_rounded_view.setVisibility(View.VISIBLE);
            toolbar_back.setVisibility(View.GONE);
            toolbar_rounded_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLeftBtnClick(v);
                }
            });
        }
        if (toolbar_title != null && !TextUtils.isEmpty(title)) {
            toolbar_title.setText(title);
        }
        if (menuTitle != null && !TextUtils.isEmpty(menuTitle)) {
            toolbar_menu_title.setText(menuTitle);
            toolbar_menu_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightTitleClick(v);
                }
            });
        }
    }

    /**
     * Finishes the screen by default; subclasses override this for other back behaviour.
     */
    protected void onLeftBtnClick(View v) {
        finish();
    }

    protected void onRightTitleClick(View v) {
    }

    /**
     * Returns null when no token has been saved.
     */
    public String getToken() {
        return SharePrefUtil.create(this).getString("Token",null);
    }

    public void subscribe(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * CompositeDisposable.dispose cancels every added subscription. The container then stays
     * disposed, so anything passed to subscribe afterwards is disposed at once.
     */
    public void unsubscribe() {
        if (mDisposables != null && !mDisposables.isDisposed()){
            mDisposables.dispose();
            mDisposables.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item pops the whole fragment back stack when it has entries. Otherwise
        // it falls back to normal back handling.
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry in one call.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.dismiss();
        }
        unsubscribe();
        // Cancels every OkGo request built with .tag(this), so their callbacks no longer reach
        // this finished screen.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * The first call creates and shows the dialog. Later calls only change its tips and do not
     * call show again.
     */
    public void setLoading(String connect) {
        if (loading == null) {
            loading = new LoadingDialog(this);
            loading.setTips(connect);
            loading.show();
        } else {
            loading.setTips(connect);
        }
    }

    public void showLoading(final String tips) {
        // Makes a new dialog when none exists or the current one was built with a title, so the
        // titled form is not reused for plain tips.
        if (loading == null || loading.isWithTitle()) {
            loading = new LoadingDialog(this);
        }
        // Dialog calls must run on the main thread; from any other thread the work is posted with
        // runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loading.setTips(tips);
            loading.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setTips(tips);
                    loading.show();
                }
            });
        }
    }

    public void showLoading(final String tips, final boolean canCancel) {
        // A dialog cannot be shown on a destroyed activity, so the call is dropped.
        if (isDestroyed()) {
            return;
        }
        // Dismisses the current dialog before the field is replaced, so the old one is not left on
        // screen with no reference to it.
        endLoading();
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loading = new LoadingDialog(this, tips, canCancel);
            loading.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = new LoadingDialog(BaseActivity.this, tips, canCancel);
                    loading.show();
                }
            });
        }
    }

    /**
     * This variant has no thread check, so callers must be on the main thread.
     */
    public void showLoading(final String title, final String tips) {
        endLoading();
        loading = new LoadingDialog(this, title, tips);
        loading.show();
    }

    public void setLoadingCancelable(final boolean cancelable) {
        if (loading != null) {
            loading.setCancelable(cancelable);
        }
    }

    public void endLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    /**
     * true opens LoginActivity; false opens SettingActivity.
     */
    public void myStartActivity(boolean isLogin){
        Intent intent = new Intent();
        if (isLogin){
            intent.setClass(mActivity,LoginActivity.class);
        }else{
            intent.setClass(mActivity, SettingActivity.class);
        }
        startActivity(intent);
    }

    public boolean isLoading() {
        // false when no dialog has been created or the last one is no longer showing.
        return loading != null && loading.isShowing();
    }

    /**
     * Clears the stored login by saving null under each of the three keys. It does not navigate
     * anywhere.
     */
    public void showNeedLogin(){
        SharePrefUtil.create(mActivity).saveString("Token",null);
        SharePrefUtil.create(mActivity).saveString("Icon",null);
        SharePrefUtil.create(mActivity).saveString("User",null);
    }
}
