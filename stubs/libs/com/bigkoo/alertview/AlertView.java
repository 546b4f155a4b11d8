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
        public Context 驶;
        public String 式;
        public String 示;
        public String 士;
        public String[] 藞;
        public OnItemClickListener 藟;
        Style style = Style.Alert;

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public AlertView 驶() {
            return new AlertView(this);
        }
    }

    private final Dialog dialog;
    private final Builder builder;
    private final LinearLayout box;

    AlertView(Builder builder) {
        this.builder = builder;
        dialog = new Dialog(builder.驶);
        dialog.setCancelable(false);
        box = new LinearLayout(builder.驶);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(32, 32, 32, 32);
        TextView title = new TextView(builder.驶);
        title.setText(builder.式);
        box.addView(title);
        TextView message = new TextView(builder.驶);
        message.setText(builder.示);
        box.addView(message);
        if (builder.藞 != null) {
            for (int i = 0; i < builder.藞.length; i++) {
                addButton(builder.藞[i], i);
            }
        }
        if (builder.士 != null) {
            addButton(builder.士, -1);
        }
        dialog.setContentView(box);
    }

    private void addButton(String text, final int position) {
        Button button = new Button(builder.驶);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (builder.藟 != null) {
                    builder.藟.驶(position);
                }
            }
        });
        box.addView(button);
    }

    /** Shows the dialog. */
    public void 驶() {
        dialog.show();
    }

    /** Whether the dialog is showing. */
    public boolean 始() {
        return dialog.isShowing();
    }
}
