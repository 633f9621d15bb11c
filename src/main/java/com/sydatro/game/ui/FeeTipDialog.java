/*
 * Shows a full-screen, non-cancelable dialog with an action button that starts a default billing
 * request and a close button that closes it and runs the confirm callback. Both listeners share
 * the enabled flag and the canClick throttle. The action path disables the dialog until
 * SdkCallbackAdapter reports back; it is re-enabled on failure or cancel and closed on success
 * through onActivated. Views are built in onCreate from 800x480 design coordinates scaled by
 * ScreenConfig.
 */
package com.sydatro.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.cynos.zwfjz.R;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;

import org.cocos2d.opengl.GLSurfaceView;

public class FeeTipDialog extends Dialog {

    private LogicalHandleCallBack confirmCallBack;

    private LogicalHandleCallBack cancelCallBack;

    private int type;

    private AbsoluteLayout layout;

    private Button actionButton;

    private Button closeButton;

    /**
     * Cleared while a billing request runs or after cancel; both listeners ignore clicks while it
     * is false.
     */
    private boolean enabled = true;

    private long lastClickTime = 0;

    /**
     * Minimum gap in seconds between accepted clicks; canClick turns it into milliseconds, 1.5
     * giving 1500.
     */
    private float clickInterval = 1.5f;

    private FeeTipDialog(Context context, int type) {
        super(context, R.style.Dialog_Fullscreen1);
        this.setType(type);
    }

    public static FeeTipDialog create(Context context, int type) {
        return new FeeTipDialog(context, type);
    }

    /**
     * Scales design-space coordinates to the screen and truncates them to ints, e.g. the action
     * button at left 365 with scaleX 1.5 lands at x 547. Both layout params and an immediate
     * layout are set.
     */
    private void layoutView(View view, float left, float top, float width, float hight) {
        if (view != null) {
            float x = left * ScreenConfig.scaleX;
            float y = top * ScreenConfig.scaleY;
            float w = width * ScreenConfig.scaleX;
            float h = hight * ScreenConfig.scaleY;
            view.setLayoutParams(new AbsoluteLayout.LayoutParams((int) w, (int) h, (int) x, (int) y));
            view.layout((int) x, (int) y, (int) (x + w), (int) (y + h));
        }
    }

    /**
     * Runs the callback's onHandle and then handleWith with this dialog and the params; does
     * nothing when no confirm callback is set.
     */
    void notifyConfirm(Object... params) {
        if (confirmCallBack != null) {
            confirmCallBack.onHandle();
            confirmCallBack.handleWith(this, params);
        }
    }

    private Bitmap loadBitmap(int id) {
        Bitmap bitmap = null;
        try {
            Resources resources = getContext().getResources();
            bitmap = BitmapFactory.decodeResource(resources, id);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return bitmap;
    }

    private void createLayout() {
        layout = new AbsoluteLayout(getContext());
    }

    final void registerSdkListener() {
        ThirdSdkDelegate.getInstance().payDefault(new SdkCallbackAdapter(this));
    }

    /**
     * Called on billing success: sets GLSurfaceView.noPause, records the activation tag as 1 in
     * UserStateManager, then closes the dialog; any exception is logged rather than thrown.
     */
    final void onActivated() {
        try {
            GLSurfaceView.noPause = true;
            UserStateManager.getInstance().setActivateGameTag(1);
            cancel();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    private int getBackgroundRes() {
        return R.drawable.ui_dialog_box_feetip;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Adds the view only when it is not already a child of parent; a null parent or view is
     * ignored.
     */
    public void addViewIfAbsent(ViewGroup parent, View view) {
        if (parent != null && view != null) {
            ViewParent currentParent = view.getParent();
            if (!parent.equals(currentParent)) {
                parent.addView(view);
            }
        }

    }

    public void setCancelCallBack(LogicalHandleCallBack cancelCallBack) {
        this.cancelCallBack = cancelCallBack;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void initViews() {
        createLayout();
        createActionButton();
        createCloseButton();
        addViewIfAbsent(layout, actionButton);
        addViewIfAbsent(layout, closeButton);
        setContentView(layout);
        adjustWindow();
    }

    public void setConfirmCallBack(LogicalHandleCallBack confirmCallBack) {
        this.confirmCallBack = confirmCallBack;
    }

    public void disable() {
        this.enabled = false;
    }

    @Override
    public void cancel() {
        if (this.isShowing()) {
            super.cancel();
            disable();
        }
    }

    public void adjustWindow() {
        try {
            Window window = this.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Sizes the window to the 800x480 design size scaled and rounded, e.g. scaleX 1.5
            // gives width 1200.
            wlp.width = Math.round(800 * ScreenConfig.scaleX);
            wlp.height = Math.round(480 * ScreenConfig.scaleY);
            LogUtil.logInfo("Test", "wlp.x = " + wlp.x);
            LogUtil.logInfo("Test", "wlp.y = " + wlp.y);
            window.setBackgroundDrawable(new BitmapDrawable(loadBitmap(getBackgroundRes())));
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public void createCloseButton() {
        closeButton = new Button(getContext());
        closeButton.setBackgroundResource(R.drawable.btn_onclick_status_x_2);
        layoutView(closeButton, 0, 2, 51, 49);
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    public void createActionButton() {
        actionButton = new Button(getContext());
        actionButton.setBackgroundResource(R.drawable.btn_onclick_status_x_3);
        layoutView(actionButton, 365, 130, 144, 58);
        actionButton.setOnClickListener(new ActionClickListener(this));
    }

    // throttles clicks to one per clickInterval seconds
    public boolean canClick() {
        boolean result = false;
        long intervalTime = (long) (clickInterval * 1000);
        // lastClickTime is updated only on success, so rejected clicks don't extend the wait; e.g.
        // accepted at t, a click at t+1000 is rejected and one at t+1500 is accepted.
        if (System.currentTimeMillis() - lastClickTime >= intervalTime) {
            lastClickTime = System.currentTimeMillis();
            result = true;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses cannot dismiss the dialog; it closes only through the close button or on
        // billing success.
        this.setCancelable(false);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the search key so it does not reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        // Skips show when already showing, so repeated calls do not show it again.
        if (!this.isShowing()) {
            super.show();
        }
    }

}
