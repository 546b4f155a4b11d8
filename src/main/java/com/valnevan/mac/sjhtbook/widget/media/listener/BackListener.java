/*
 * Callback for the player's back button, taking no arguments.
 */
package com.valnevan.mac.sjhtbook.widget.media.listener;

/**
 * 播放器返回按钮事件
 */
public interface BackListener {
    void onBack();
}
