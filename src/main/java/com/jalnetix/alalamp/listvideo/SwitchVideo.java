/*
 * A StandardGSYVideoPlayer that keeps the player's behavior and adds goToDetail, which opens
 * PayActivity for one list item. The two constructors cover creation from code and inflation from
 * XML.
 */
package com.jalnetix.alalamp.listvideo;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.jalnetix.alalamp.activity.PayActivity;
import com.jalnetix.alalamp.bean.VideoListBean;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 视频列表中的播放器
 */
public class SwitchVideo extends StandardGSYVideoPlayer {

    public SwitchVideo(Context context) {
        super(context);
    }

    public SwitchVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens the pay screen for the item.
     */
    public void goToDetail(VideoListBean.ListBean bean) {
        Intent intent = new Intent(getContext(), PayActivity.class);
        // Works because ListBean is Serializable; the receiver must use the key "video_bean".
        intent.putExtra("video_bean", bean);
        getContext().startActivity(intent);
    }
}
