/*
 * A transparent dialog with a loading layout, a tips line and an optional title; each constructor
 * goes through init, which sets the layout and fills the views.
 */
package com.jalnetix.alalamp.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnetix.alalamp.R;

/**
 * 加载中对话框:转圈加一行提示,可带标题
 */
public class LoadingDialog extends Dialog {
    private TextView tv_tips;
    private boolean withTitle;

    /**
     * Defaults to empty tips, no title, cancelable.
     */
    public LoadingDialog(Context context) {
        this(context, "", true);
    }

    public LoadingDialog(Context context, String tips, boolean canCancel) {
        super(context, R.style.transparent_dialog);
        init(null, tips);
        setCancelable(canCancel);
    }

    /**
     * This constructor leaves cancelability at the Dialog default.
     */
    public LoadingDialog(Context context, String title, String tips) {
        super(context, R.style.transparent_dialog);
        init(title, tips);
    }

    private void init(String title, String tips) {
        // setContentView must come before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        tv_tips = findViewById(R.id.tv_loading_tips);
        tv_tips.setText(tips);
        withTitle = !TextUtils.isEmpty(title);
        TextView tv_title = findViewById(R.id.tv_loading_title);
        // Without a title, the title view keeps the visibility set in the layout.
        if (withTitle) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

    public void setTips(String tips) {
        tv_tips.setText(tips);
    }

    public boolean isWithTitle() {
        return withTitle;
    }
}
