/*
 * A progress bar used as a loading spinner: start switches it to indeterminate mode and reset
 * switches it back, with no other state.
 */
package com.valnevan.mac.sjhtbook.widget.media.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载指示：start 转动，reset 停下
 */
public class ENDownloadView extends ProgressBar {

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setIndeterminate(true);
    }

    public void reset() {
        setIndeterminate(false);
    }
}
