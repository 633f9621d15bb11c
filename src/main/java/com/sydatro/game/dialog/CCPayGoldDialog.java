/*
 * Shows a gold purchase dialog with a close button and three buy buttons, each carrying a store
 * item from StoreCache as its user data. Pressing a buy button turns off the dialog's touch and
 * hands the item to ThirdSdkDelegate.payByPointCode with a PayGoldCallback. That callback later
 * calls back into onPurchaseSuccess, onPurchaseFailed or onPurchaseCancelled. Those handlers turn
 * touch back on; success also reports the gold amount through resultCallback, which must be set
 * with setResultCallback for that to happen. Touches are passed to every child of the frame
 * sprite, and onDismissed empties the button list.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.types.CGPoint;

public class CCPayGoldDialog extends CCDialog {

	
	
	/**
	 * Receives this dialog plus (gold, true) after a successful purchase; while it is null, the
	 * success path shows nothing and leaves touch off.
	 */
	private LogicalHandleCallBack resultCallback;
	
	private CCMenuItemSprite closeButton;
	private ArrayList goldButtons = new ArrayList();
	
	
	
	protected CCPayGoldDialog(CCLayer parentLayer) {
		super(parentLayer);
		onShown();
	}

	public static CCPayGoldDialog attachToLayer(CCLayer layer) {
		return new CCPayGoldDialog(layer);
	}

	/**
	 * Returns whether a callback was invoked, which decides whether the success path shows its
	 * toast and turns touch back on.
	 */
	private boolean notifyCallback(LogicalHandleCallBack callback, Object... args) {
		if (callback != null) {
			callback.handleWith(this, args);
			return true;
		}
		return false;
	}
	
	private void requestPurchase(PlayerInfo playerInfo) {
		try {
			PayGoldCallback callback = new PayGoldCallback(this, playerInfo);
			// The item's getGold value is passed as the point code; the callback keeps the same
			// PlayerInfo so the outcome handler can read its other fields.
			ThirdSdkDelegate.getInstance().payByPointCode(playerInfo.getGold(), callback);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	
	void onPurchaseSuccess(PlayerInfo playerInfo) {
		try {
			// Cost and gold come from getTime and getCombo of the purchased item; for example, an
			// item whose getCombo is 500 reports 500 gold.
			int cost = playerInfo.getTime();
			int gold = playerInfo.getCombo();
		
		     		// Both the touch re-enable and the toast sit inside this branch, so they
		     		// happen only when a result callback exists.
		     		if (notifyCallback(resultCallback, gold, true)) {
		     		    setIsTouchEnabled(true);
		     		    showToast("购买金币成功,已获得金币" + gold);
		     			LogUtil.logInfo("Test", "金币购买成功,消费" + cost + "元,已获得金币" + gold + "!!!");
		     		}
		
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	
	void onPurchaseFailed(PlayerInfo playerInfo) {
		try {
			showToast("购买金币失败");
			// Turns back on the touch that btns_CallBack switched off, so another purchase can be
			// tried.
			setIsTouchEnabled(true);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	
	void onPurchaseCancelled(PlayerInfo playerInfo) {
		try {
			LogUtil.logInfo("Test", "购买金币取消");
			setIsTouchEnabled(true);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	
	}
	
	
	
	private void createCloseButton() {
		closeButton = SpriteHelper.createMenuItem("CCPayGoldDialog_Btn_Cancel.png", this, "btnClose_CallBack",
				CGPoint.ccp(665.f, 221.f), -1);
		closeButton.setPlaySoundEffect(274);
	}
	
	
	private void createGoldButtons() {
		CGPoint startPoint = CGPoint.ccp(128.f, 35.f);
		CGPoint offsPoint = CGPoint.ccp(205.f, 0.0f);
		StoreCache storeCache = StoreCache.getInstance();
		// Three passes, with tags 10029, 10030 and 10031, give columns 0, 1 and 2 at x 128, 333
		// and 538, all at y 35, bound to store items 14, 15 and 16; columnIdx reaches 3 only after
		// the last button, so rowIdx is 0 for every button placed.
		for (int rowIdx = 0, columnIdx = 0, tag = 10029; tag <= 10031; tag++) {
			// 计算每行的位移坐标点
			CGPoint point = CGPoint.ccp((startPoint.x + (offsPoint.x * columnIdx)), startPoint.y
					+ (offsPoint.y * rowIdx));

			// 创建按钮
			CCMenuItemSprite button = SpriteHelper.createMenuItem("CCPayGoldDialog_Btn_Get.png", this,
					"btns_CallBack", CGPoint.zero(), tag);

			// 绑定商品参数
			button.setUserData(storeCache.getItem(columnIdx + 14));

			// 调整每个按钮的位置
			button.setPosition(point);
			button.setPlaySoundEffect(274);

			// 将按钮加入内部array缓存
			goldButtons.add(button);

			columnIdx++;
			if (columnIdx == 3) {
				columnIdx = 0;
				rowIdx++;
			}
		}
	}
	
	
	
	@Override
	protected void onShown() {

		// 初始化相应的帧动画
		initFrameCache();

		// 构建所有菜单项的布局
		buildLayout();

		// 将菜单添加到主视图中
		attachNodes();
	}
	
	
	
	public void setResultCallback(LogicalHandleCallBack callback) {
		resultCallback = callback;
	}
	
	/**
	 * 初始化金币购买界面的帧动画
	 */
	protected void initFrameCache() {
		addSpriteFrames("UI/CCPayGoldDialog.plist");
	}
	
	
	
	public void btnClose_CallBack(Object sender) {
		try {
			// 点击后禁用所有触摸事件，防止重复点击
			((CCMenuItemSprite) sender).setIsEnabled(false);
			setIsTouchEnabled(false);

			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	
	public void btns_CallBack(Object sender) {
		try {
			final CCMenuItemSprite button = (CCMenuItemSprite) sender;

			// Touch stays off until one of the purchase handlers runs; if the user data is not a
			// PlayerInfo, the cast fails and is logged.
			setIsTouchEnabled(false);
			PlayerInfo playerInfo = (PlayerInfo) button.getUserData();
			requestPurchase(playerInfo);
			return;
		} catch (Exception e) {
			LogUtil.logException(e);
		}

	}
	
	
	/**
	 * 构建整个菜单的布局
	 */
	protected void buildLayout() {
		// 加载背景
		loadFrameSprite("CCPayGoldDialog_Bg.png");

		// 加载关闭按钮
		createCloseButton();

		// 加载金币购买按钮
		createGoldButtons();
	}
	
	
	
	/**
	 * 响应当前对话框的关闭
	 */
	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();

		// No result is passed on close; purchase results travel only through resultCallback.
		notifyCloseCallback();

	}

	
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
	    try{
            // Passes each touch to every child of frameSprite, which are the three buy buttons and
            // the close button; failures are logged so super still runs.
            dispatchTouchToChildren(frameSprite, event);
            }  catch (Exception e) {
                LogUtil.logException(e);
            }

        return super.ccTouchesBegan(event);
    }
	
	/* (non-Javadoc)
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesEnded(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
	    try{
            dispatchTouchToChildren(frameSprite, event);
        }  catch (Exception e) {
            LogUtil.logException(e);
        }

		return super.ccTouchesEnded(event);
	}
	

	
	  /*
     * @see org.cocos2d.nodes.CCLayer#ccTouchesMoved(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        
        try{
            dispatchTouchToChildren(frameSprite, event);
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
        // Buy buttons go at z 1, with the close button above them at z 10.
        frameSprite.addChildren(goldButtons, 1);
        frameSprite.addChild(closeButton, 10);
    }
	
	
	
	/**
     * 清空所有对象的引用
     */
    @Override
    protected void onDismissed() {
       
        
        // Empties the button list, then drops it along with the close button reference.
        if(goldButtons != null)
            goldButtons.clear();
        
        goldButtons = null;
        closeButton = null;
    }

	@Override
	public String getBannerName() {
		return "金币购买确认框";
	}
	

}
