/*
 * Android dialog that collects a nickname, validates it, registers it over HTTP and reports the
 * outcome to dismiss callbacks. onCreate makes it non-cancelable and builds an absolute layout
 * whose input and buttons are sized by the screen scale factors. Both buttons pass through the
 * dismissable flag and a 1.5 s click debounce. Confirm validates the text, blocks dismissal, shows
 * loading and runs the registration one second later. Success stores the player record and cancels
 * with result 1, while a null record re-enables dismissal for a retry.
 */
package com.sydatro.game.dialog.system;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import com.cynos.zwfjz.R;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config2.KeywordFilter;
import com.sydatro.game.config.PlayerRecord;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.http.GameHttpHelper;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.util.regex.Pattern;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.GLSurfaceView;

public class NicknameRegisterDialog extends Dialog {
	EditText nicknameInput;

	private int result;							// 记录对话框选择的结果
	/**
	 * Both button listeners check this. It is cleared during registration and after cancel, and
	 * set again only on a failed registration.
	 */
	private boolean dismissable = true;			// 可动态调整，是否可取消
	private LogicalHandleCallBack[] dismissCallbacks;

	private long lastClickTime = 0;				// 上一次的点击时间
	private float clickIntervalSec = 1.5f;		// 两次点击的最小间隔（秒）

	// 按钮
	private Button closeButton;
	private Button confirmButton;
	// 布局
	private AbsoluteLayout rootLayout;

	private NicknameRegisterDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen1);
	}

	public static NicknameRegisterDialog create(Context context) {
		return new NicknameRegisterDialog(context);
	}

	/**
	 * Design coordinates are multiplied by the screen scale and truncated to int. With scaleX 2, x
	 * 38 and width 360 become 76 and 720 px.
	 */
	private void layoutView(View view, float x, float y, float width,
			float height) {
		if (view != null) {
			float xPos = ScreenConfig.scaleX * x;
			float yPos = ScreenConfig.scaleY * y;
			float toWidth = ScreenConfig.scaleX * width;
			float toHeight = ScreenConfig.scaleY * height;
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					(int) toWidth, (int) toHeight, (int) xPos, (int) yPos);
			view.setLayoutParams(layoutParams);
			view.layout((int) xPos, (int) yPos, (int) (xPos + toWidth),
					(int) (yPos + toHeight));
		}
	}

	private void createRootLayout() {
		rootLayout = new AbsoluteLayout(getContext());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// 创建用户输入昵称区
	private void createNicknameInput() {
		nicknameInput = new EditText(getContext());
		nicknameInput.setHint("请输入昵称");
		nicknameInput.setSingleLine(true);
		nicknameInput.setTextSize(18);
		nicknameInput.setTypeface(Typeface.DEFAULT_BOLD);
		nicknameInput.setGravity(Gravity.LEFT);
		// Caps input at 6 characters, matching the length stated in the validation toast.
		nicknameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		layoutView(nicknameInput, 38, 101, 360, 60);
	}

	private boolean isNicknameValid() {
		// Allows only a range of CJK ideographs, ASCII letters, digits and underscore. The + makes
		// empty text fail.
		String regex = "^[一-龥a-zA-Z0-9_]+$";
		return Pattern.matches(regex, nicknameInput.getText().toString());
	}

	// 检测是否填写了昵称
	private boolean checkNickname() {
		boolean pass = false;

		if (!isNicknameValid()) {
			SpriteHelper.showCenterToast("昵称可以由英文字母,中文,数字,下划线组成,长度不超过6个字符.!!!");
		} else {
			if (KeywordFilter.getInstance().containsKeyword(
					nicknameInput.getText().toString())) {
				// A banned word clears the field so the user has to type a new name.
				nicknameInput.setText("");
				SpriteHelper.showCenterToast("不能注册此昵称!!!");
			} else {
				pass = true;
			}
		}

		return pass;
	}

	// 创建关闭按钮
	private void createCloseButton() {
		closeButton = new Button(getContext());
		closeButton.setBackgroundResource(R.drawable.nickname_register_dialog_btn_close_onclick_status);
		layoutView(closeButton, 368, 4, 64, 64);
		closeButton.setOnClickListener(new CancelClickListener(this));
	}

	// 创建确认按钮
	private void createConfirmButton() {
		confirmButton = new Button(getContext());
		confirmButton.setBackgroundResource(R.drawable.nickname_register_dialog_btn_confrim_onclick_status);
		layoutView(confirmButton, 147, 179, 144, 58);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void addViewIfAbsent(ViewGroup container, View child) {
		if (container != null && child != null
				&& !container.equals(child.getParent())) {
			container.addView(child);
		}
	}

	public void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}

	public void setDismissCallbacks(LogicalHandleCallBack... dismissCallbacks) {
		this.dismissCallbacks = dismissCallbacks;
	}

	public boolean isDismissable() {
		return dismissable;
	}

	public void buildContent() {
		createRootLayout();
		createNicknameInput();
		createConfirmButton();
		createCloseButton();
		addViewIfAbsent(rootLayout, nicknameInput);
		addViewIfAbsent(rootLayout, confirmButton);
		addViewIfAbsent(rootLayout, closeButton);
		setContentView(rootLayout);
		// Runs after setContentView, when the window exists. The 435×261 design size is scaled and
		// rounded; for example, scaleX 1.5 gives 653 px wide.
		applyWindowSize();
	}

	@Override
	public void cancel() {
		// Only acts while showing, and super.cancel ends showing, so repeated cancels run the
		// callbacks once.
		if (isShowing()) {
			super.cancel();
			disableDismiss();
			runDismissCallbacks();
		}
	}

	public void disableDismiss() {
		dismissable = false;
	}

	public void applyWindowSize() {
		try {
			Window window = getWindow();
			WindowManager.LayoutParams windowParams = window.getAttributes();
			windowParams.width = Math.round(435 * ScreenConfig.scaleX);
			windowParams.height = Math.round(261 * ScreenConfig.scaleY);
			window.setBackgroundDrawableResource(R.drawable.nickname_register_dialog_bg);
			window.setAttributes(windowParams);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	public void runDismissCallbacks() {
		if (dismissCallbacks == null) {
			return;
		}
		int length = dismissCallbacks.length;
		for (int i = 0; i < length; i++) {
			LogicalHandleCallBack callback = dismissCallbacks[i];
			if (callback != null) {
				callback.onHandle();
				// Each non-null callback receives both the plain onHandle call and handleWith with
				// the dialog and its result: 1 for a registered name, 2 for close.
				callback.handleWith(this, getResult());
			}
		}
	}

	public boolean passClickInterval() {
		// 1.5 s becomes 1500 ms. The first click passes because lastClickTime starts at 0. A
		// rejected click does not reset the timer, so only accepted clicks start a new window.
		long intervalTime = (long) (clickIntervalSec * 1000);
		if (System.currentTimeMillis() - lastClickTime >= intervalTime) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and outside touches cannot cancel the dialog; the close button and a
		// successful registration are the ways it ends.
		setCancelable(false);
		buildContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void show() {
		GLSurfaceView.noPause = true;
		if (!isShowing()) {
			super.show();
		}
	}

	final void onConfirm() {
		if (checkNickname()) {
			// 设置对话框不可取消
			setDismissable(false);
			GameActivity activity = (GameActivity) CCDirector.theApp;
			// Loading is shown right away, and registration runs after a 1000 ms delay through the
			// activity's callback queue.
			activity.sendCallBack(activity.createShowLoadingCallBack());
			activity.sendCallBackDelayed(createConfirmCallback(), 1000);
		}
	}

	private LogicalHandleCallBack createConfirmCallback() {
		final NicknameRegisterDialog dialog = this;
		return new LogicalHandleCallBack() {
			@Override
			public void onHandle() {
				try {
					String nickname = dialog.nicknameInput.getText().toString();
					PlayerRecord record = GameHttpHelper.getInstance().addUser(
							nickname);
					// A null record counts as a failed registration. Hiding loading and the toast
					// are posted to the activity, and dismissal is enabled again so the user can
					// retry or close.
					if (record == null) {
						// Loading is not hidden when an exception is thrown.
						// The toast needs the UI thread; this runs on a worker thread.
						((GameActivity) CCDirector.theApp).sendCallBack(new LogicalHandleCallBack() {
							@Override
							public void onHandle() {
								((GameActivity) CCDirector.theApp).hideLoading();
								SpriteHelper.showCenterToast("连接异常,请检查网络或重新连接.");
							}
						});
						dialog.setDismissable(true);
					} else {
						UserStateManager stateManager = UserStateManager
								.getInstance();
						// The record is stored and saved before cancel, so dismiss callbacks that
						// see result 1 can read it.
						stateManager.setTopRecord(record);
						stateManager.saveTopRecord();
						GameActivity activity = (GameActivity) CCDirector.theApp;
						activity.hideLoading();
						dialog.setResult(1);
						dialog.cancel();
					}
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		};
	}
}
