/*
 * Callback that receives one of the play-state codes listed above.
 */
package com.valnevan.mac.sjhtbook.widget.media.listener;

/**
 * 播放状态变化：330 初始，331 出错，332 缓冲，333 准备完成，334 播放中，335 暂停，336 播放完成
 */
public interface PlayStateListener {
    void onPlayStateChanged(int state);
}
