/*
 * Shows a pause dialog with a title and two buttons, built in the constructor by registering
 * sprite sheets, creating the frame, title and buttons, then attaching them to the frame. Each
 * button stores a result code in its user data. A press copies that code into resultCode and
 * dismisses the dialog. When the cancel animation callback runs, the code goes first to the close
 * callback and then to dispatchResult, where only code 4 acts, by posting message 0 to
 * GameActivity.messageHandler. Touch events are forwarded to both buttons by hand, and onDismissed
 * detaches the nodes and drops them.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class CCInGamePauseDialog extends CCDialog {

	/**
	 * Stays -1 until a button press sets it; if the dialog closes any other way, -1 reaches the
	 * close callback and dispatchResult ignores it.
	 */
	private int resultCode = -1;
	private CCSprite titleSprite;
	public CCMenuItemSprite resumeButton;
	private CCMenuItemSprite menuButton;

	protected CCInGamePauseDialog(CCLayer parentLayer) {
		super(parentLayer);
		// Builds the whole layout at construction time, so the button and title fields are filled
		// before attachToLayer returns.
		onShown();
	}

	public static CCInGamePauseDialog attachToLayer(CCLayer layer) {
		return new CCInGamePauseDialog(layer);
	}

	/**
	 * Only code 4, from the menu button, triggers anything here; 1 from the resume button and the
	 * default -1 fall to the default case and do nothing beyond the close callback.
	 */
	private void dispatchResult(int code, CCLayer parentLayer) {
		BaseLayer layer = (BaseLayer) parentLayer;
		switch (code) {
		case 4: // return to --> main menu
			GameActivity.messageHandler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	private void addResumeButton(CGPoint position) {
		resumeButton = CCMenuItemSprite.item(createSprite("InGamePause_Dialog_UI_Btn_Resume.png"), this,
				"btn_CallBack");
		resumeButton.setUserData(1); // for result code
		resumeButton.setAnchorPoint(0.5f, 0.5f);
		resumeButton.setPosition(position);
		resumeButton.setAnimPressMode(true);
		resumeButton.setSafePressMode(true);
		resumeButton.setSafeResponseTime(1.25f);
		resumeButton.setPlaySoundEffect(274);
	}

	private void addMenuButton(CGPoint position) {
		menuButton = CCMenuItemSprite
				.item(createSprite("InGamePause_Dialog_UI_Menu.png"), this, "btn_CallBack");
		menuButton.setUserData(4); // for result code
		menuButton.setAnchorPoint(0.5f, 0.5f);
		menuButton.setPosition(position);
		menuButton.setAnimPressMode(true);
		menuButton.setSafePressMode(true);
		menuButton.setSafeResponseTime(1.25f);
		menuButton.setPlaySoundEffect(274);
	}

	/**
	 * Registers the sprite sheets before buildLayout creates sprites by frame name, then attaches
	 * the finished nodes; the constructor calls this once.
	 */
	@Override
	protected void onShown() {
		// 初始化其它帧动画
		initFrameCache();

		// 构建菜单项以及背景
		buildLayout();

		// 将元素添加到主视图中
		attachNodes();
	}

	public void setResultCode(int code) {
		resultCode = code;
	}

	/**
	 * 初始化其它帧动画
	 */
	protected void initFrameCache() {
		addSpriteFrames("background/Bg_SharedDialog.plist");
		addSpriteFrames("UI/InGamePause_Dialog_UI.plist");
	}

	public void btn_CallBack(Object sender) {
		try {
			CCMenuItemSprite button = (CCMenuItemSprite) sender;
			button.setIsEnabled(false);
			setIsTouchEnabled(false);
			// Unboxes the Integer stored by addResumeButton or addMenuButton; the button and the
			// dialog's touch are switched off first, so later taps are disabled before the code is
			// recorded and the dialog closes.
			setResultCode((Integer) button.getUserData());
			dismiss();
		} catch (Exception e) {
		    LogUtil.logException(e);
		}
	}

	/**
	 * 构建整个菜单的布局
	 */
	protected void buildLayout() {
		// 加载一个背景图片
		loadMaskedSprite("Bg_SharedDialog_Frame.png", 0.75f);

		// 创建一个标题图片
		createTitle();

		// 添加两个按钮图片
		if (!(parentLayer instanceof CCNewGameLayer)) {
			// Both pairs sit at y 114 and are centred on x 203: 155 and 251 are 48 from it, while
			// under a CCNewGameLayer 59 and 347 are 144 from it, spreading the buttons wider.
			addResumeButton(CGPoint.ccp(155.f, 114.f));
			addMenuButton(CGPoint.ccp(251.f, 114.f));
		} else {
			addResumeButton(CGPoint.ccp(59.f, 114.f));
			addMenuButton(CGPoint.ccp(347.f, 114.f));
		}
	}

	/**
	 * 响应关闭事件
	 */
	@Override
	public void callback_selector_showCancelAnimation() {
		// Reads parentLayer before the super call, so dispatchResult gets the layer as it was
		// before super runs.
		CCLayer layer = parentLayer;
		super.callback_selector_showCancelAnimation();

		// The close callback sees the result code before dispatchResult acts on it; for example, 4
		// is reported and then message 0 is sent.
		fireCloseCallback(new Object[] { resultCode });

		dispatchResult(resultCode, layer);
	}

	/**
	 * 响应开启事件
	 */
	@Override
	public void callback_selector_showStartAnimation() {
		super.callback_selector_showStartAnimation();

		fireOpenCallback(new Object[0]);
	}

	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesBegan(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
	    try{
	    // Exceptions from forwarding are logged and swallowed so the super handler still runs; the
	    // ended and moved handlers follow the same pattern.
	    dispatchTouchToItems(event, new CCMenuItem[] { resumeButton, menuButton });
	    }  catch (Exception e) {
            LogUtil.logException(e);
        }
	    
        return super.ccTouchesBegan(event);
    }
	
	
	
	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesEnded(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
	    try{
	    dispatchTouchToItems(event, new CCMenuItem[] { resumeButton, menuButton });
	    }  catch (Exception e) {
            LogUtil.logException(e);
        }
	    
		return super.ccTouchesEnded(event);
	}

	
	
	/* (non-Javadoc)
     * @see org.cocos2d.nodes.CCLayer#ccTouchesMoved(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        try{
            dispatchTouchToItems(event, new CCMenuItem[] { resumeButton, menuButton });
            }  catch (Exception e) {
                LogUtil.logException(e);
            }
        return super.ccTouchesMoved(event);
    }



    @Override
	public void showInParent() {
		super.showInParent();
		SoundManager.playKeyEffect(277);
	}

	/**
	 * 将元素添加到主视图中
	 */
	protected void attachNodes() {
		// The title at z 100 draws above the buttons at z 10.
		frameSprite.addChild(titleSprite, 100);
		frameSprite.addChildren(10, resumeButton, menuButton);
	}

	@Override
	protected void onDismissed() {
		// release full menu items
		if (menuButton != null)
			menuButton.removeSelf();
		// Each node is removed only if present, so this also runs when layout never filled a
		// field; the references are then dropped.
		if (resumeButton != null)
			resumeButton.removeSelf();
		if (titleSprite != null)
			titleSprite.removeSelf();
		menuButton = null;
		resumeButton = null;
		titleSprite = null;
	}

	public void createTitle() {
		titleSprite = createSprite("InGamePause_Dialog_UI_Img_Title.png");
		titleSprite.setAnchorPoint(0.5f, 0.5f);
		titleSprite.setPosition(201.f, 227.f);

	}

	@Override
	public String getBannerName() {
		return "游戏中暂停提示框";
	}

}
