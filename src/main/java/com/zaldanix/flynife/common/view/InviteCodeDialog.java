/*
 * Lets the user type an invite code and submit it. Tapping send logs an analytics event and shows
 * a blocking LoadingDialog. It then reads the code and calls AppServerApi.inviteUser on
 * BackgroundExecutor. The boolean result is posted back to the main looper, where the overlay is
 * hidden and a ResultDialog reports the outcome. On success the session is marked active and this
 * dialog closes at once; on failure it stays open unless the user picks the result's cancel
 * button.
 */
package com.zaldanix.flynife.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaldanix.flynife.AnalyticsEvents;
import com.zaldanix.flynife.R;
import com.zaldanix.flynife.common.appserver.AppServerApi;
import com.zaldanix.flynife.common.appserver.UserSession;
import com.zaldanix.flynife.common.view.loading.LoadingDialog;
import com.dradaza.library.BackgroundExecutor;

public class InviteCodeDialog extends Dialog {
  EditText codeInput;
  Button sendButton;
  /**
   * Filled from getContext() in onCreate and used by the click handler and the posted runnables,
   * so it is null until the dialog has been created.
   */
  Context context;

  public InviteCodeDialog(@NonNull Context context) {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.invite_code_dialog);

    context = getContext();

    AnalyticsEvents.logEvent(context, AnalyticsEvents.invitecodePageOpen);

    sendButton = (Button)findViewById(R.id.send);
    codeInput = (EditText)findViewById(R.id.invite_code_input);

    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        AnalyticsEvents.logEvent(context, AnalyticsEvents.invitecodeSubmit);
        bindInviteCode();
      }
    });

    findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  /**
   * Kept in a field so the runnables posted after the invite call can hide the same overlay that
   * bindInviteCode showed.
   */
  LoadingDialog loadingOverlay;

  private void bindInviteCode() {
    loadingOverlay = new LoadingDialog(context);
    loadingOverlay.setIcon(R.drawable.ad_loading);
    loadingOverlay.setMessage("绑定中...");
    // Not cancelable and not focusable, so neither a tap nor the back key removes the overlay;
    // only the hide() calls in the result runnables do.
    loadingOverlay.setCancelable(false);
    loadingOverlay.setFocusable(false);
    loadingOverlay.show();

    // Read here on the main thread and captured as final, so the background runnable works with a
    // plain string instead of touching the view.
    final String inviteCode = codeInput.getText().toString();
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        if (AppServerApi.getInstance().inviteUser(context, inviteCode)) {
          // Posted to the main looper because the overlay and the dialogs below are views and must
          // be changed on the UI thread.
          new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              loadingOverlay.hide();
              final ResultDialog resultDialog = new ResultDialog(context, R.style.reward_dialog, "去赚更多", "确定", R.drawable.result_succ, "绑定成功");
              UserSession.setActive(true);
              resultDialog.setListener(new ResultDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                  resultDialog.dismiss();
                }

                @Override
                public void onCancel() {
                  resultDialog.dismiss();
                }
              });
              resultDialog.show();
              // Closing right after show leaves only the result dialog on screen, and both of its
              // buttons just dismiss it.
              closeDialog();
            }
          });
        } else {
          new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              loadingOverlay.hide();
              final ResultDialog resultDialog = new ResultDialog(context, R.style.reward_dialog, "确定", "取消", R.drawable.result_fail, "请检查邀请码是否正确");
              resultDialog.setListener(new ResultDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                  resultDialog.dismiss();
                }

                @Override
                public void onCancel() {
                  resultDialog.dismiss();
                  closeDialog();
                }
              });
              resultDialog.show();
            }
          });
        }
      }
    });
  }

  public void closeDialog() {
    dismiss();
  }

  @Override
  public void show() {
    try {
      super.show();
    } catch (Exception e) {

    }
  }
}
