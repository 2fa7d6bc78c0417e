/*
 * Builds a plain dialog in code: a vertical white layout with a title line, a message line and a
 * row of two buttons, all centred TextViews. Use it as new AlertDialog(context).builder(), then
 * the setters, then show(). Every setter writes into views that builder() creates, so calling one
 * first throws NullPointerException. Each button starts hidden and becomes visible only when its
 * setter runs.
 */
package com.renterix.dotop.ddkz.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框: 标题、内容、确定/取消
 */
public class AlertDialog {

    private final Context context;
    private Dialog dialog;
    private TextView txt_title, txt_msg, btn_neg, btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(40, 40, 40, 20);
        txt_title = text(18, Color.parseColor("#333333"));
        txt_msg = text(15, Color.parseColor("#666666"));
        layout.addView(txt_title);
        layout.addView(txt_msg);
        LinearLayout buttons = new LinearLayout(context);
        btn_neg = text(16, Color.parseColor("#666666"));
        btn_pos = text(16, Color.parseColor("#FF514E"));
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        // Both buttons have zero width and weight 1, so two visible buttons split the row evenly.
        // A single visible button fills the row, because the hidden one is GONE and takes no
        // space. The 120 height is in raw pixels.
        buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, 120, 1));
        buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, 120, 1));
        layout.addView(buttons);
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        return this;
    }

    /**
     * setTextSize(float) treats sp as scaled pixels, while the padding values here and in builder
     * are raw pixels, not dp.
     */
    private TextView text(int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        return button(btn_pos, text, listener);
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        return button(btn_neg, text, listener);
    }

    private AlertDialog button(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Runs the caller's listener first, if there is one, and then dismisses, so every click
        // closes the dialog even with a null listener. Calling the setter again replaces the text
        // and the listener.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
