/*
 * Builds an icon above a line of text in code, both centred in a vertical layout. Callers fill
 * them through setIcon and setText and reveal the view with show.
 */
package com.zaldanix.flynife.common.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The icon and message shown in the middle of the loading overlay.
 */
public class LoadingView extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    public LoadingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        // The text is white, so it needs a dark backdrop to be readable.
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void show() {
        // This only makes the view visible. No method here hides it again, so callers use
        // setVisibility for that.
        setVisibility(VISIBLE);
    }
}
