/*
 * Shows a recorded video for preview, collects a title and an optional price, then re-encodes the
 * video and uploads it. startActivity passes the path, thumbnail and aspect ratio as extras; init
 * reads them, initView sizes and starts the VideoView, and setListener wires the free/paid toggle
 * and the price filter. Pressing commit pauses playback and calls executeScaleVideo, which writes
 * a re-encoded copy to filePath on a worker thread before putData sends it with the thumbnail as a
 * multipart POST. A successful response clears the output directory, optionally registers the
 * source video in MediaStore, and opens MainActivity.
 */
package com.jalnetix.alalamp.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.bean.PublicBean;
import com.jalnetix.alalamp.filter2.VideoUtil;
import com.jalnetix.alalamp.global.Api;
import com.jalnetix.alalamp.global.MyApplication;
import com.jalnetix.alalamp.utils.GsonUtil;
import com.jalnetix.alalamp.utils.ToastUtil;
import com.hw.videoprocessor.VideoProcessor;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPreviewActivity extends BaseActivity {
    private static final String TAG = "VideoPreviewActivity";
    private String mVideoPath;
    private String mVideoThumb;
    /**
     * Width divided by height, as supplied by the caller; a value above 1 selects the width-fitted
     * layout in onPrepared.
     */
    private float videoProportion;
    @BindView(R.id.videoView)
    VideoView mVideoView;
    @BindView(R.id.iv_thumb)
    ImageView mIvThumb;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.fl)
    LinearLayout mFlVideo;
    @BindView(R.id.ed_video_title)
    EditText ed_video_title;
    @BindView(R.id.tv_pay_m)
    TextView tv_pay_m;
    @BindView(R.id.ed_video_price)
    EditText ed_video_price;
    @BindView(R.id.tv_bill)
    TextView tv_bill;
    @BindView(R.id.check)
    CheckBox check;
    @BindView(R.id.check_pay)
    CheckBox check_pay;
    @BindView(R.id.bt_commit)
    Button bt_commit;
    /**
     * The extra keys here must match the ones init reads: path, thumb and videoProportion.
     */
    public static void startActivity(Context context, String uri, String thumb, float videoProportion) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("path", uri);
        intent.putExtra("thumb", thumb);
        intent.putExtra("videoProportion", videoProportion);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void init() {
        mVideoPath = getIntent().getStringExtra("path");
        mVideoThumb = getIntent().getStringExtra("thumb");
        // 1.77777 is used when the caller sent no ratio.
        videoProportion = getIntent().getFloatExtra("videoProportion", 1.77777F);
        Log.d(TAG, "init:mVideoPath " + mVideoPath + " mVideoThumb " + mVideoThumb);
    }

    @Override
    protected void initView() {
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The view is sized from the passed ratio; the player's own dimensions are only
                // logged. In landscape it fills the container width, so ratio 1.77777 in a
                // 1080-pixel container gives height (int)(1080 / 1.77777) = 607. Otherwise the
                // height is fixed at 720, so ratio 0.5625 gives width (int)(0.5625 * 720) = 405.
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                int videoViewWidth = mFlVideo.getWidth();
                if (videoProportion > 1) {
                    lp.width = videoViewWidth;
                    lp.height = (int) (videoViewWidth / videoProportion);
                } else {
                    lp.height = 720;
                    lp.width = (int) (videoProportion * 720.0F);
                }
                mVideoView.setLayoutParams(lp);
                Log.e("videoView", "videoWidth:" + videoWidth + ", videoHeight:" + videoHeight + videoProportion + " lp.height" + lp.height);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the thumbnail covers the last frame and the play icon
                // reappears; tapping the icon runs the iv_play branch of onClick.
                mIvPlay.setVisibility(View.VISIBLE);
                mIvThumb.setVisibility(View.VISIBLE);
                Glide.with(MyApplication.getContext()).load(mVideoThumb).into(mIvThumb);
            }
        });
        videoStart();
    }

    @Override
    protected void setListener() {
        setLoadingCancelable(true);
        check_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means free: the price field is hidden and emptied, so putData sends an
                // empty price.
                if (isChecked) {
                    tv_pay_m.setText("免费");
                    tv_bill.setVisibility(View.GONE);
                    ed_video_price.setVisibility(View.GONE);
                    ed_video_price.setText("");
                } else {
                    tv_pay_m.setText("收费");
                    tv_bill.setVisibility(View.VISIBLE);
                    ed_video_price.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyboard allows only digits and a decimal point; the watcher below also limits the
        // length and the number of decimals.
        ed_video_price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ed_video_price.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept so that afterTextChanged can test the length of the whole text.
                temp = s;
                Log.d(TAG, "onTextChanged: " + s + " " + start + " " + count + " " + before);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged: " + s + " " + start + " " + count + " " + after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = ed_video_price.getSelectionStart();
                selectionEnd = ed_video_price.getSelectionEnd();
                Log.d(TAG, "afterTextChanged: " + s);
                // Too long or more than two decimals: drop the character just typed
                // A deletion that leaves the cursor at 0 typed nothing, so nothing is dropped.
                if (selectionStart > 0 && (temp.length() > 9 || !isOnlyPointNumber(ed_video_price.getText().toString()))) {
                    // Removes the character before the cursor. Typing 3 at the end of 12.34 gives
                    // 12.343 with the cursor at 6; the pattern fails, delete(5, 6) restores 12.34,
                    // and the cursor is clamped to min(6, 5) = 5. A tenth character is rejected
                    // the same way.
                    s.delete(selectionStart - 1, selectionEnd);

                    int tempSelection = selectionEnd;
                    // tempSelection holds the end position from before setText, so the cursor can
                    // be restored afterwards; setText runs this watcher again on the shortened
                    // text.
                    ed_video_price.setText(s);
                    ed_video_price.setSelection(Math.min(tempSelection, ed_video_price.getText().length()));
                }
            }
        });
    }

    /**
     * 验证金额最多小数两位
     */
    public static boolean isOnlyPointNumber(String amount) {
        // Empty text counts as valid so that the field can be cleared.
        if (TextUtils.isEmpty(amount)) {
            return true;
        }
        // One or more digits, an optional point, then up to two digits: 12, 12. and 12.34 pass,
        // while 12.345 and .5 fail.
        String regExp = "^\\d+\\.?\\d{0,2}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(amount);
        return m.matches();
    }

    @Override
    protected void initData() {
        showTitle(true, "视频发布", "");
    }

    @OnClick({R.id.iv_play, R.id.bt_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play: {
                mIvThumb.setVisibility(View.GONE);
                mIvPlay.setVisibility(View.GONE);
                videoStart();
                break;
            }
            case R.id.bt_commit: {
                // Only the title is required; the price may be empty.
                String video_title = ed_video_title.getText().toString().trim();
                String video_price = ed_video_price.getText().toString().trim();
                Log.d(TAG, "onClick:video_price " + video_price);
                if (video_title.isEmpty()) {
                    ToastUtil.showToast("请添加标题");
                } else {
                    // Without a token no upload starts, and myStartActivity(true) is called
                    // instead.
                    if (getToken() == null) {
                        myStartActivity(true);
                    } else {
                        // Loading shown here is ended by executeScaleVideo on failure, or by
                        // putData's callbacks.
                        showLoading("正在加载...");
                        videoPause();
                        executeScaleVideo(video_title, video_price);
                    }
                }
                break;
            }
        }
    }

    private void executeScaleVideo(String video_title, String video_price) {
        // Output goes into the small_video directory, which putData deletes as a whole on success.
        // Names include the time to the second, so they differ only when commits are at least a
        // second apart.
        final String dir = VideoUtil.getTrimmedVideoDir(this, "small_video");
        String fileNameData = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "VIDEO_" + fileNameData + ".mp4");
        // Stored in a field because putData() uploads whatever file this points to.
        filePath = file.getAbsolutePath();
        // Re-encoding runs off the UI thread; putData starts only after process() returns, because
        // it uploads the finished file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuc = true;
                try {
                    // Re-encodes the source into filePath at a target bitrate of 1,500,000 bits
                    // per second.
                    VideoProcessor.processor(mActivity)
                            .input(mVideoPath)
                            .output(filePath)
                            .bitrate(1500000)
                            .process();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure no upload is attempted, and the loading indicator is ended here
                    // instead of in putData.
                    isSuc = false;
                    endLoading();
                    ToastUtil.showToast("失败");
                }
                if (isSuc) {
                    putData(video_title, video_price);
                }
            }
        }).start();
    }

    /**
     * Path of the re-encoded output; set in executeScaleVideo and read by the worker thread and by
     * putData.
     */
    private String filePath;

    public void videoStart() {
        mVideoView.start();
    }

    public void videoPause() {
        // Pauses only while playing; the null check covers the field being cleared by the
        // binding's unbind().
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    public void videoDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    private void putData(String video_title, String video_price) {
        Log.d(TAG, "putData: " + getToken());
        // In this multipart POST, columns, tag and content are fixed values. cover is the
        // thumbnail file passed in at start, and voice_file is the re-encoded video rather than
        // the source.
        PostRequest<String> request = OkGo.<String>post(Api.UPLOAD_VIDEO)
                .isMultipart(true)
                .params("user_token", getToken())
                .params("title", video_title)
                .params("columns", "我的第一支视频")
                .params("tag", "A")
                .params("price", video_price)//价格
                .params("content", "我的第一支视频")
                .params("cover", new File(mVideoThumb))
                .params("voice_file", new File(filePath));
        request.execute(new StringCallback() {
                         @Override
                         public void onSuccess(Response<String> response) {
                             PublicBean bean = GsonUtil.parseJsonToBean(response.body(), PublicBean.class);
                             endLoading();
                             // Only status 20001 counts as success. Otherwise, suc 101 leads to
                             // myStartActivity(true), and any other response shows the server's
                             // message.
                             if (bean.getStatus() == 20001) {
                                 final String dir = VideoUtil.getTrimmedVideoDir(mActivity, "small_video");
                                 if (!TextUtils.isEmpty(dir)) {
                                     // Deletes the whole output directory, including the file just
                                     // uploaded.
                                     VideoUtil.deleteFile(new File(dir));
                                 }
                                 if (check.isChecked()) {
                                     // When the box is checked, the original source file, not the
                                     // re-encoded copy, is registered in the media library.
                                     addLocalVideo();
                                 }
                                 Intent intent = new Intent();
                                 intent.setClass(VideoPreviewActivity.this, MainActivity.class);
                                 // Passes isFreshen = true to MainActivity; finish() closes the
                                 // preview so that going back does not return to it.
                                 intent.putExtra("isFreshen", true);
                                 startActivity(intent);
                                 finish();
                             } else if (bean.getSuc() == 101) {
                                 myStartActivity(true);
                             } else {
                                 ToastUtil.showToast(bean.getMsg());
                             }
                         }

                         @Override
                         public void onError(Response<String> response) {
                             endLoading();
                             ToastUtil.showToast("网络错误");
                         }
                     }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview when the screen is left; onResume does not restart it, so playback
        // resumes only through the play button.
        videoPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base class's teardown.
        videoDestroy();
    }
    protected void addLocalVideo() {
        ContentResolver cr = mActivity.getContentResolver();
        final File file = new File(mVideoPath);
        // The current time stamps the row; getVideoContentValues converts it to the units each
        // column needs.
        final ContentValues values = getVideoContentValues(mActivity, file, System.currentTimeMillis());
        Uri newUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Asks the media scanner to process the Uri of the inserted row.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    }
    /**
     * Builds MediaStore rows by literal column name. datetaken is in milliseconds, date_modified
     * and date_added in seconds. _size is the length at call time, and 0 if the file does not exist.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", time);
        values.put("date_modified", time / 1000);
        values.put("date_added", time / 1000);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }
}
