/*
 * Draws a full-screen tinted overlay with a centered LoadingView by adding a view straight to the
 * WindowManager rather than using a Dialog. show builds the overlay on first use and attaches it.
 * hide detaches it and drops it, so the next show builds a fresh one. The cancelable and focusable
 * flags decide whether a tap or the back key can remove it.
 */
package com.zaldanix.flynife.common.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 通过 WindowManager 添加的全屏加载遮罩
 */
public class LoadingDialog {
  private int backgroundColor = 0x55000000;
  private boolean cancelable = true;
  private boolean focusable = true;
  private OverlayView overlayView;
  private LoadingView loadingView;
  private Context context;

  private class OverlayView extends LinearLayout {

    public OverlayView(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      // The back key hides the overlay whatever cancelable says, but the key only reaches this
      // view when the window is focusable.
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        hide();
      }
      return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

      if (cancelable && event.getAction() == MotionEvent.ACTION_UP) {
        hide();
      }

      // Returning true consumes every touch, so views under the overlay never receive one.
      return true;
    }
  }

  public LoadingDialog(Context context) {
    this.context = context;
    loadingView = new LoadingView(context);
  }

  public void show() {
    try {
      if (overlayView == null) {
        overlayView = new OverlayView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        overlayView.setLayoutParams(params);
        overlayView.setGravity(Gravity.CENTER);
        overlayView.setBackgroundColor(backgroundColor);
        overlayView.addView(loadingView);
      }

      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
      layoutParams.format = PixelFormat.RGBA_8888;
      // FLAG_NOT_FOCUSABLE keeps key events away from this window, so with focusable false the
      // back-key handler above never runs.
      if (!focusable) {
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      }

      windowManager.addView(overlayView, layoutParams);
      loadingView.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void hide() {
    try {
      // Returns early when nothing is shown, so calling hide twice is harmless.
      if (overlayView == null) return;
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      windowManager.removeView(overlayView);
      // loadingView is reused across shows, so it is removed from the old overlay before a new one
      // adopts it, since a view can have only one parent.
      overlayView.removeView(loadingView);
      overlayView = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setMessage(String message) {
    loadingView.setText(message);
  }

  public void setIcon(int iconRes) {
    loadingView.setIcon(iconRes);
  }

  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
  }

  public void setFocusable(boolean focusable) {
    this.focusable = focusable;
  }
}
