/*
 * Configures a list-item video player with its URL, cache flag and title, and keeps the list item
 * given to setVideoId in a static field.
 */
package com.jalnetix.alalamp.utils;

import android.content.Context;

import com.jalnetix.alalamp.bean.VideoListBean;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 列表播放器的设置,并记住当前播放的条目
 */
public class SwitchUtil {

    private static VideoListBean.ListBean sVideoBean;

    public static void optionPlayer(StandardGSYVideoPlayer player, String url, boolean cache, String title, Context context) {
        player.setUpLazy(url, cache, null, null, title);
        player.getTitleTextView().setText(title);
    }

    public static void setVideoId(VideoListBean.ListBean bean) {
        sVideoBean = bean;
    }
}
