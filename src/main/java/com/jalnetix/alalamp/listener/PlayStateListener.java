/*
 * Has one method; the caller chooses the type strings, and none are defined here.
 */
package com.jalnetix.alalamp.listener;

/**
 * 列表条目的操作回调:type为操作代码,position为条目位置
 */
public interface PlayStateListener {
    void playStart(String type, int position);
}
