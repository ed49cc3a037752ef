/*
 * Wires its two buttons in onCreate, which runs on the first show. Each button calls one listener
 * method and then closes the dialog itself, so the caller never has to dismiss it.
 */
package com.zaldanix.flynife.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zaldanix.flynife.R;

/**
 * Offers a red packet that is opened by watching a video. The open button calls onConfirm and the
 * close button onCancel; either one then closes the dialog.
 */
public class RedPackageDialog extends Dialog {
    private RedPackageListener listener;

    public RedPackageDialog(@NonNull Context context, int themeResId, RedPackageListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_red_package);

        findViewById(R.id.dialog_red_package_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, so anything it starts, such as the video, begins while
                // the dialog is still on screen. The listener must be non-null.
                listener.onConfirm();
                dismiss();
            }
        });
        findViewById(R.id.dialog_red_package_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the dialog through the back key or a tap outside skips onCancel, because
                // only this button calls it.
                listener.onCancel();
                dismiss();
            }
        });
    }

    public interface RedPackageListener {
        void onConfirm();

        void onCancel();
    }
}
