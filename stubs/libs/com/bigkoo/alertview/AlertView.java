/*
 * Stand-in for the AlertView library (com.bigkoo.alertview), which no registry serves: a plain
 * dialog with the title as its first line, a message, the other buttons in order and the cancel
 * button last. A tap on a button closes it and tells the listener the button's position (-1 for
 * cancel).
 */
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    public static class Builder {
        public Context context;
        public String title;
        public String msg;
        public String cancel;
        public String[] others;
        public OnItemClickListener onItemClickListener;
        /**
         * The style is stored but never read, so ActionSheet and Alert give the same plain dialog
         * here, while the library shows an ActionSheet as a sheet at the bottom of the screen.
         */
        Style style = Style.Alert;

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public AlertView build() {
            return new AlertView(this);
        }
    }

    private final Dialog dialog;
    private final Builder builder;
    private final LinearLayout box;

    AlertView(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.context);
        dialog.setCancelable(false);
        box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        box.addView(title);
        TextView message = new TextView(builder.context);
        message.setText(builder.msg);
        box.addView(message);
        if (builder.others != null) {
            for (int i = 0; i < builder.others.length; i++) {
                addButton(builder.others[i], i);
            }
        }
        if (builder.cancel != null) {
            addButton(builder.cancel, -1);
        }
        dialog.setContentView(box);
    }

    private void addButton(String text, final int position) {
        Button button = new Button(builder.context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.onItemClickListener != null) {
                    builder.onItemClickListener.onItemClick(position);
                }
            }
        });
        box.addView(button);
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }

    /** Whether the dialog is showing. */
    public boolean isShowing() {
        return dialog.isShowing();
    }
}
