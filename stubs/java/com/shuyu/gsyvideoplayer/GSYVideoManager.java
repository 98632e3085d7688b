// Stand-in for GSYVideoPlayer's GSYVideoManager, a small replacement written from this app's
// callers: it only remembers which list item (tag, position, player) is "playing". No decoding.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private String playTag = "";
    private int playPosition = -1;
    private StandardGSYVideoPlayer player;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public StandardGSYVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(StandardGSYVideoPlayer player) {
        this.player = player;
    }

    /** No full-screen mode in the stand-in. */
    public static boolean isFullState(Activity activity) {
        return false;
    }

    public static boolean backFromWindowFull(Context context) {
        return false;
    }

    /** Forgets the playing item and resets its player to state 0. */
    public static void releaseAllVideos() {
        StandardGSYVideoPlayer old = INSTANCE.player;
        INSTANCE.player = null;
        INSTANCE.playTag = "";
        INSTANCE.playPosition = -1;
        if (old != null) old.onVideoReset();
    }
}
