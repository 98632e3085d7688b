/*
 * Feedback screen with a text box and a submit button. Pressing submit shows a success toast and
 * closes the screen.
 */
package com.jalnetix.alalamp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private LinearLayout ll_faq;
    private EditText ed_feedback;
    private Button bt_commit;
    private LinearLayout ll_myBack;
    private TextView tv_faq;
    private TextView tv_feed;
    private RelativeLayout rl_aq1,rl_aq2,rl_aq3;
    private List list;
 @Override
    public void initView() {
        // Creates an empty Intent and keeps it in a field.
        intent = new Intent();
        ed_feedback =  findViewById(R.id.ed_feedback);
        bt_commit =  findViewById(R.id.bt_commit);
    }
    @Override
    protected void setListener() {
        bt_commit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Sets the toolbar title with a back arrow that finishes the screen, and creates an empty
        // list.
        showTitle(true, "意见反馈",null);
        list = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
      // The only handled id is bt_commit, which shows the toast and then calls finish, returning
      // to the previous screen.
      switch (v.getId()){
          case R.id.bt_commit:
              ToastUtil.showToast("提交成功");
              finish();
              break;
      }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }
}
