/*
 * Builds the privacy dialog with its layout already set, and makes it not cancelable so back
 * cannot dismiss it.
 */
package com.jalnetix.alalamp.view;

import android.app.Dialog;
import android.content.Context;

import com.jalnetix.alalamp.R;

/**
 * 首次启动的隐私政策对话框,布局在构造时设置,调用方在show()之前即可查找
 * tv_privacy_tips、btn_exit、btn_enter
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.transparent_dialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
