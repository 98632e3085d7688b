/*
 * Shows the device's videos in a grid and passes the chosen one to TrimVideoActivity. initView
 * installs an adapter over the videos list. initData fills that list from MediaStore, newest
 * first, and then refreshes the adapter, so it needs the adapter from initView. A tap sends the
 * file path as the "videoPath" extra and closes this screen; formatTime is shared with
 * TrimVideoActivity.
 */
package com.jalnetix.alalamp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnetix.alalamp.R;
import com.jalnetix.alalamp.filter2.LocalVideoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 相册选择视频:列出MediaStore中的视频,点击后进入裁剪页并关闭本页
 */
public class VideoAlbumActivity extends BaseActivity {
    private static final String TAG = "VideoAlbumActivity";
    private GridView gv_video;
    /**
     * Backs both the adapter and the click listener; a grid position is an index into this list.
     */
    private final List<LocalVideoModel> videos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_album;
    }

    @Override
    protected void initView() {
        gv_video = findViewById(R.id.gv_video);
        gv_video.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return videos.size();
            }

            @Override
            public Object getItem(int position) {
                return videos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A non-null convertView is a recycled row, so only new rows are inflated, and
                // both texts are set again on every call.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_video_album, parent, false);
                }
                LocalVideoModel model = videos.get(position);
                ((TextView) convertView.findViewById(R.id.tv_video_name)).setText(model.getName());
                ((TextView) convertView.findViewById(R.id.tv_video_duration)).setText(formatTime(model.getDuration()));
                return convertView;
            }
        });
    }

    @Override
    protected void setListener() {
        gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, TrimVideoActivity.class);
                // The key must match the one TrimVideoActivity.init reads.
                intent.putExtra("videoPath", videos.get(position).getVideoPath());
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        showTitle(true, "选择视频", "");
        // The projection order fixes the column indexes read below: 0 is the file path, 1 the
        // duration in milliseconds.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // The resolver answers null when no media provider is there: the grid stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                videos.add(new LocalVideoModel(cursor.getString(0), cursor.getLong(1)));
            }
            cursor.close();
        }
        ((BaseAdapter) gv_video.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Milliseconds as mm:ss.
     */
    static String formatTime(long ms) {
        // Minutes are not wrapped into hours: 65000 ms gives 01:05 and 3725000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
