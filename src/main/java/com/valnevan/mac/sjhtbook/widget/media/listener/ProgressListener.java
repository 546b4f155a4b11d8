/*
 * Single-method callback that a player calls to report playback position.
 */
package com.valnevan.mac.sjhtbook.widget.media.listener;

/**
 * 每秒报告一次播放位置（秒）
 */
public interface ProgressListener {
    void onProgress(int position);
}
