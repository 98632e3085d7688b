/*
 * Connects VideoPreviewActivity's annotated fields and click handler to the views of its layout.
 * The constructor looks up each view by id, failing with the given description if a view is
 * missing or of the wrong type. It stores each view in the matching activity field and routes
 * clicks on bt_commit and iv_play through a debouncing listener to onClick. Those two views are
 * also kept here so that unbind() can remove their listeners after clearing the fields; a second
 * unbind() throws.
 */
package com.jalnetix.alalamp.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalnetix.alalamp.R;

public class VideoPreviewActivity_ViewBinding implements Unbinder {
  private VideoPreviewActivity target;

  private View viewBtCommit;

  private View viewIvPlay;

  public VideoPreviewActivity_ViewBinding(VideoPreviewActivity target) {
    // Searches the activity's whole window, starting at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VideoPreviewActivity_ViewBinding(final VideoPreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mFlVideo = Utils.findRequiredViewAsType(source, R.id.fl, "field 'mFlVideo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_commit, "field 'bt_commit' and method 'onClick'");
    target.bt_commit = Utils.castView(view, R.id.bt_commit, "field 'bt_commit'", Button.class);
    viewBtCommit = view;
    // DebouncingOnClickListener drops rapid repeat taps, which limits repeated commit presses.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'mVideoView'", VideoView.class);
    target.mIvThumb = Utils.findRequiredViewAsType(source, R.id.iv_thumb, "field 'mIvThumb'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'mIvPlay' and method 'onClick'");
    target.mIvPlay = Utils.castView(view, R.id.iv_play, "field 'mIvPlay'", ImageView.class);
    viewIvPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.ed_video_title = Utils.findRequiredViewAsType(source, R.id.ed_video_title, "field 'ed_video_title'", EditText.class);
    target.tv_pay_m = Utils.findRequiredViewAsType(source, R.id.tv_pay_m, "field 'tv_pay_m'", TextView.class);
    target.tv_bill = Utils.findRequiredViewAsType(source, R.id.tv_bill, "field 'tv_bill'", TextView.class);
    target.ed_video_price = Utils.findRequiredViewAsType(source, R.id.ed_video_price, "field 'ed_video_price'", EditText.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.check_pay = Utils.findRequiredViewAsType(source, R.id.check_pay, "field 'check_pay'", CheckBox.class);
  }

  @Override
  public void unbind() {
    VideoPreviewActivity target = this.target;
    // A cleared target marks the binding as already used, so calling unbind twice fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlVideo = null;
    target.bt_commit = null;
    target.mVideoView = null;
    target.mIvThumb = null;
    target.mIvPlay = null;
    target.ed_video_title = null;
    target.tv_pay_m = null;
    target.tv_bill = null;
    target.ed_video_price = null;
    target.check = null;
    target.check_pay = null;

    // The listeners are removed so that these views no longer reference the activity.
    viewBtCommit.setOnClickListener(null);
    viewBtCommit = null;
    viewIvPlay.setOnClickListener(null);
    viewIvPlay = null;
  }
}
