// Stand-in for GSYVideoPlayer's GSYStateUiListener, a small replacement written from this app's
// callers. States: 0 normal, 1 preparing, 2 playing.
package com.shuyu.gsyvideoplayer.listener;

public interface GSYStateUiListener {
    void onStateChanged(int state);
}
