// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer, a small replacement written from this
// app's callers: a FrameLayout with a cover (thumb) layout and a title. startPlayLogic makes it
// the manager's playing item and reports states 1 then 2; nothing is decoded or shown.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;

import java.io.File;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {
    private final FrameLayout thumbLayout;
    private final TextView titleTextView;
    private GSYStateUiListener stateUiListener;
    private String playTag = "";
    private int playPosition = -1;
    protected String mUrl;
    protected String mTitle;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbLayout = new FrameLayout(context);
        addView(thumbLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleTextView = new TextView(context);
        addView(titleTextView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setThumbImageView(View view) {
        thumbLayout.removeAllViews();
        thumbLayout.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public FrameLayout getThumbImageViewLayout() {
        return thumbLayout;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setGSYStateUiListener(GSYStateUiListener listener) {
        this.stateUiListener = listener;
    }

    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        mUrl = url;
        mTitle = title;
        titleTextView.setText(title);
        return true;
    }

    /** Becomes the playing item (releasing the one before) and reports states 1 then 2. */
    public void startPlayLogic() {
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.getPlayer() != null && manager.getPlayer() != this) {
            GSYVideoManager.releaseAllVideos();
        }
        manager.setPlayer(this);
        manager.setPlayTag(playTag);
        manager.setPlayPosition(playPosition);
        thumbLayout.setVisibility(View.GONE);
        setState(1);
        setState(2);
    }

    /** Called by the manager on release: shows the cover again and reports state 0. */
    public void onVideoReset() {
        thumbLayout.setVisibility(View.VISIBLE);
        setState(0);
    }

    private void setState(int state) {
        if (stateUiListener != null) stateUiListener.onStateChanged(state);
    }
}
