/*
 * A text button whose label follows the play state and fades in over the set duration on each
 * change.
 */
package com.valnevan.mac.sjhtbook.widget.media.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 播放/暂停按钮：播放中显示“暂停”，暂停时显示“播放”，切换时淡入
 */
public class ENPlayView extends TextView {
    /**
     * Zero until setDuration is called, so early switches, including the one in the constructor,
     * show without a visible fade.
     */
    private int duration;

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setPadding(24, 12, 24, 12);
        pause();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void play() {
        show("暂停");
    }

    public void pause() {
        show("播放");
    }

    private void show(String word) {
        setText(word);
        // Set to transparent on every call, so each label change fades in from nothing, even if a
        // fade is still running.
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration);
    }
}
