/*
 * Stand-in for KProgressHUD (com.kaopiz.kprogresshud), which no registry serves: a small dialog
 * with a label and a progress value. At 100 it closes itself, as the library's determinate HUD does.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Extends Dialog and takes the label in its constructor, where the library wraps a dialog, is
 * built with create and sets the label with setLabel.
 */
public class KProgressHUD extends Dialog {
    private final ProgressBar progressBar;

    public KProgressHUD(Context context, String label) {
        super(context);
        setCancelable(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        box.addView(labelView);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        box.addView(progressBar);
        setContentView(box);
    }

    /** Sets the progress, 0..100; at 100 the HUD closes itself. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress == 100) {
            dismiss();
        }
    }
}
