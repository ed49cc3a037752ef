/*
 * The message and listener come through the constructor, and optional button labels through
 * setters. The view is built in onCreate, which runs on the first show. The listener must be
 * non-null, because both buttons call it without a check. Both buttons call the listener first, so
 * it sees the dialog still open.
 */
package com.zaldanix.flynife.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.R;

/**
 * A message with an OK and a cancel button. OK reports confirm true and then closes the dialog;
 * cancel reports confirm false and leaves closing to the listener.
 */
public class CommonDialog extends Dialog {
    private String content;
    private String okText;
    private String cancelText;
    private ResultListener listener;

    public CommonDialog(@NonNull Context context, int themeResId, String content, ResultListener listener) {
        super(context, themeResId);
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        ((TextView) findViewById(R.id.dialog_common_content)).setText(content);

        TextView okButton = (TextView) findViewById(R.id.dialog_common_ok);
        TextView cancelButton = (TextView) findViewById(R.id.dialog_common_cancel);
        // Labels set before show() replace the layout's default ones; an empty one keeps the default word.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so a dialog it opens still appears. If the
                // listener has already closed this dialog, dismissing it again here does nothing.
                listener.onClick(CommonDialog.this, true);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no dismiss here, so the dialog stays open until the listener closes it
                // or the user presses back.
                listener.onClick(CommonDialog.this, false);
            }
        });
    }

    /**
     * The label is read only in onCreate, so a call made after the first show changes nothing on
     * screen.
     */
    public void setOkText(String text) {
        okText = text;
    }

    public void setCancelText(String text) {
        cancelText = text;
    }

    public interface ResultListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
