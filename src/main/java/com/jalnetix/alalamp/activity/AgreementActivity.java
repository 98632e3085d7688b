/*
 * Shows one of two bundled HTML pages in a WebView, with a progress bar, choosing the page by the
 * "class_type" intent extra. BaseActivity.onCreate runs initView before setListener, so the views
 * and class_type are set before the clients are attached and the page is loaded.
 */
package com.jalnetix.alalamp.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalnetix.alalamp.R;

public class AgreementActivity extends BaseActivity {
    private WebView webView;
    private String title;
    private int class_type;
    private ProgressBar bar;
 @Override
    public void initView() {
        // The default of 1 selects the user agreement when the extra is absent; any other value
        // selects the privacy page.
        class_type = getIntent().getIntExtra("class_type",1);
        bar = findViewById(R.id.bar);
        webView =  findViewById(R.id.text_agreement);
    }

    @Override
    protected void setListener() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100. Any lower value shows it again if it was hidden, so a
                // later load, such as a followed link, shows progress again.
                if (newProgress == 100) {
                    bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same WebView and returns true, so navigation stays
                // inside this screen instead of going to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the WebView load the page rather than reuse a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(class_type == 1){
            webView.loadUrl("file:///android_asset/agreement.htm");//用户协议
            showTitle(true, "用户协议",null);
        }else{
            webView.loadUrl("file:///android_asset/bz_privacy.htm");//隐私政策
            showTitle(true, "隐私政策",null);
        }


    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agreement;
    }
}
