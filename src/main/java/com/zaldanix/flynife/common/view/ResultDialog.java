/*
 * Shows a themed dialog with a message, an optional bottom line, a background image and two text
 * buttons. The constructors only store these values. onCreate inflates the layout, applies the
 * values and wires each button to the ConfirmListener given through setListener, which decides
 * whether the dialog is dismissed.
 */
package com.zaldanix.flynife.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldanix.flynife.R;

/**
 * 显示操作结果的弹窗
 */
public class ResultDialog extends Dialog {

  private String confirmLabel;
  private String cancelLabel;
  private int backgroundRes;
  private String message;
  private String bottomMessage;
  private TextView messageText;
  private TextView bottomText;
  private RelativeLayout container;
  private TextView confirmText;
  private TextView cancelText;
  /**
   * Read at click time, so setListener has to be called before the user can tap a button; both
   * click handlers call it directly.
   */
  private ConfirmListener listener;

  /**
   * bottomMessage is optional. The six-argument constructor leaves it null, so the bottom line keeps
   * its layout default.
   */
  public ResultDialog(@NonNull Context context, int themeResId, String confirmLabel, String cancelLabel, int backgroundRes, String message, String bottomMessage) {
    super(context, themeResId);
    this.confirmLabel = confirmLabel;
    this.cancelLabel = cancelLabel;
    this.backgroundRes = backgroundRes;
    this.message = message;
    this.bottomMessage = bottomMessage;
  }

  public ResultDialog(@NonNull Context context, int themeResId, String confirmLabel, String cancelLabel, int backgroundRes, String message) {
    super(context, themeResId);
    this.confirmLabel = confirmLabel;
    this.cancelLabel = cancelLabel;
    this.backgroundRes = backgroundRes;
    this.message = message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_result_dialog);

    messageText = (TextView)findViewById(R.id.text);
    messageText.setText(message);

    container = (RelativeLayout)findViewById(R.id.container);
    // backgroundRes is a drawable id applied to the container, for example InviteCodeDialog passes
    // its success or failure image here.
    container.setBackgroundResource(backgroundRes);

    confirmText = (TextView)findViewById(R.id.confirm);
    confirmText.setText(confirmLabel);
    cancelText = (TextView)findViewById(R.id.cancel);
    cancelText.setText(cancelLabel);

    bottomText = (TextView)findViewById(R.id.text_bottom);
    // An empty string still counts as set and makes the bottom line visible; only null leaves that
    // view as the layout defines it.
    if (bottomMessage != null) {
      bottomText.setVisibility(View.VISIBLE);
      bottomText.setText(bottomMessage);
    }

    confirmText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onConfirm();
      }
    });

    cancelText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onCancel();
      }
    });
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public interface ConfirmListener {
    void onConfirm();
    void onCancel();
  }

  @Override
  public void show() {
    // Any exception from super.show() is caught and only logged, so a failed show leaves the
    // dialog hidden instead of reaching the caller.
    Log.i("thg", "show dialog");
    try {
      super.show();
    } catch (Exception e) {
      Log.i("thg", "show dialog");
    }
  }
}
