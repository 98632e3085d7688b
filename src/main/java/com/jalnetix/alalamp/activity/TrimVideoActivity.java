/*
 * Lets the user cut a time range out of one local video and hands the result to the preview
 * screen. The path comes in through the "videoPath" extra. initView reads the duration and frame
 * size from the file's metadata and starts playback. initData turns both seek bars into
 * millisecond pickers from 0 to that duration, so it must run after initView. The trim button
 * checks the range; trim then cuts the clip off the main thread, saveCover writes the cover, and
 * the UI thread opens VideoPreviewActivity.
 */
package com.jalnetix.alalamp.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.hw.videoprocessor.VideoProcessor;
import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.filter2.VideoUtil;
import com.jalnetix.alalamp.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频裁剪:选开始和结束时间,裁出这一段到trimmed_video目录,保存封面后进入发布预览
 */
public class TrimVideoActivity extends BaseActivity {
    private static final String TAG = "TrimVideoActivity";
    private String mVideoPath;
    /**
     * Length in milliseconds; it becomes the max of both seek bars, which makes every progress
     * value a time in milliseconds.
     */
    private int duration;
    /**
     * Frame size in pixels, used only for the aspect ratio handed to the preview.
     */
    private int width;
    private int height;
    private VideoView mVideoView;
    private TextView tv_duration, tv_start, tv_end;
    private SeekBar sb_start, sb_end;
    private Button bt_trim;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trim_video;
    }

    @Override
    protected void init() {
        mVideoPath = getIntent().getStringExtra("videoPath");
    }

    @Override
    protected void initView() {
        mVideoView = findViewById(R.id.video_view);
        tv_duration = findViewById(R.id.tv_duration);
        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        bt_trim = findViewById(R.id.bt_trim);
        // A value the retriever cannot give stays 0.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            // extractMetadata gives null for a missing key and parseInt then throws; the jump to
            // catch also skips the lines below, so a failed duration leaves width and height at 0
            // too.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retriever.release();
        } catch (Exception e) {
            Log.e(TAG, "initView: metadata of " + mVideoPath, e);
        }
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void setListener() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
                // Only user drags seek the video; the setProgress calls in initData also reach
                // this listener but must not move playback.
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sb_start.setOnSeekBarChangeListener(listener);
        sb_end.setOnSeekBarChangeListener(listener);
        bt_trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = sb_start.getProgress();
                int end = sb_end.getProgress();
                // Equal values are refused too, e.g. start 5000 and end 5000; when duration is 0
                // both bars are stuck at 0 and trimming is never allowed.
                if (end <= start) {
                    ToastUtil.showToast("结束时间必须大于开始时间");
                } else {
                    trim(start, end);
                }
            }
        });
    }

    @Override
    protected void initData() {
        showTitle(true, "裁剪视频", "");
        tv_duration.setText("时长 " + VideoAlbumActivity.formatTime(duration));
        // Max is set before progress, or setProgress(duration) would be clamped to the SeekBar's
        // default max of 100.
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        sb_start.setProgress(0);
        sb_end.setProgress(duration);
        showRange();
    }

    private void showRange() {
        tv_start.setText("开始 " + VideoAlbumActivity.formatTime(sb_start.getProgress()));
        tv_end.setText("结束 " + VideoAlbumActivity.formatTime(sb_end.getProgress()));
    }

    /**
     * Cuts [start, end] ms on a background thread, saves the frame at start as the cover, then
     * opens the preview.
     */
    private void trim(final int start, final int end) {
        showLoading("正在裁剪...");
        mVideoView.pause();
        final String dir = VideoUtil.getTrimmedVideoDir(this, "trimmed_video");
        // One timestamp T names both files, so the clip trim_T.mp4 and its cover cover_T.jpg form
        // a pair.
        final long time = System.currentTimeMillis();
        final String outPath = new File(dir, "trim_" + time + ".mp4").getPath();
        final String coverPath = new File(dir, "cover_" + time + ".jpg").getPath();
        // Cutting and frame grabbing block, so they run on a new thread; every UI change goes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Writes the [start, end] millisecond range of the source to outPath; a
                    // failure throws and lands in the catch below.
                    VideoProcessor.processor(mActivity)
                            .input(mVideoPath)
                            .output(outPath)
                            .startTimeMs(start)
                            .endTimeMs(end)
                            .process();
                    // Runs only after the cut succeeded; an exception here also takes the failure
                    // path, even though the clip file was already written.
                    saveCover(start, coverPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endLoading();
                            // Width over height: 1920x1080 gives 1.7778 and 720x1280 gives 0.5625;
                            // a height of 0 from failed metadata falls back to 1.77777, a 16:9
                            // frame.
                            float proportion = height == 0 ? 1.77777F : width / (float) height;
                            VideoPreviewActivity.startActivity(mActivity, outPath, coverPath, proportion);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "trim: ", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            endLoading();
                            ToastUtil.showToast("裁剪失败");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The frame at startMs as a JPEG; a small black picture when no frame can be read.
     */
    private void saveCover(int startMs, String coverPath) throws Exception {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoPath);
            // getFrameAtTime takes microseconds; the long multiplier keeps the product from
            // overflowing int, which would happen beyond 2,147,483 ms (about 35.8 minutes).
            frame = retriever.getFrameAtTime(startMs * 1000L);
        } catch (Exception e) {
            Log.e(TAG, "saveCover: ", e);
        } finally {
            retriever.release();
        }
        // A null frame, from a failed read or a time with no frame, is replaced by a 16x9 black
        // bitmap so the preview still gets a cover file.
        if (frame == null) {
            frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        // Opening or writing the file can throw; the exception goes up to trim, which shows the
        // failure toast.
        FileOutputStream fos = new FileOutputStream(coverPath);
        frame.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
