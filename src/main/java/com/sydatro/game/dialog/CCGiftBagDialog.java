/*
 * Shows a gift-bag offer dialog with a get button (tag 1) and a close button (tag 2), both routed
 * to btns_CallBack. The constructor builds everything at once through onShown, and the get button
 * carries a pulsing copy of its own image. Get starts an SDK payment with a handler that runs the
 * caller's callback and then dismisses; close dismisses directly. Every dismissal removes the
 * blink first, and after the cancel animation the base class's close notification fires.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.sydatro.game.action.CallBackAction;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCGiftBagDialog extends CCDialog {

	private CCMenuItemSprite 
		closeButton,
		getButton;
	private LogicalHandleCallBack callback;
	
	protected CCGiftBagDialog(CCLayer parentLayer) {
		super(parentLayer);
		// onShown runs inside the constructor, so the dialog is fully built by the time create
		// returns.
		onShown();
	}
	
	public static CCGiftBagDialog create(CCLayer parentLayer) {
		return new CCGiftBagDialog(parentLayer);
	}
	
	private void addBlinkEffect(final CCMenuItemSprite btnSprite, 
		String frameName) {
		try {
			// Tag 78159 marks the blink child: a second call on the same button adds nothing, and
			// removeBlinkEffect finds the child by the same tag.
			if(btnSprite.getChildByTag(78159) == null) {
				final CGSize buttonSize = btnSprite.getContentSizeRef();
				final CCSprite blink = createSprite(frameName);
				blink.setTag(78159);
				
				blink.setAnchorPoint(0.5f, 0.5f);
				blink.setPosition(SpriteHelper.scalePoint(buttonSize, 0.5f));
				btnSprite.addChild(blink);
				
				// Each cycle scales up by 1.25 in 0.75s while fading out over 1.5s, both under
				// exponential-out easing. The spawn lasts as long as its longer action, 1.5s,
				// after which the reset callback starts the next cycle.
				blink.runAction(CCRepeatForever.action(
					CCSequence.actions(
						CCEaseExponentialOut.action(CCSpawn.actions(
							CCScaleBy.action(0.75f, 1.25f),
							CCFadeOut.action(1.5f)
						)),
						CallBackAction.create(new LogicalHandleCallBack() {
								
								@Override
								public void onHandle() {
									// 还原缩放和透明度，开始下一轮闪烁
									blink.setScale(1f);
									blink.setOpacity(255);
								}
							}))));
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	private LogicalHandleCallBack createCallback(final CCMenuItemSprite sourceItem) {
		// Handler given to the SDK with the payment request; it runs the listener first and then
		// dismisses the dialog.
		return new LogicalHandleCallBack() {
			
			@Override
			public void onHandle() {
				try {
					invokeCallback();
					dismiss();
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		};
	}
	
	private void removeBlinkEffect(CCMenuItemSprite btnSprite) {
		try {
			btnSprite.removeChildByTag(78159, true);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	/**
	 * Does nothing unless setCallback supplied a listener.
	 */
	final void invokeCallback() {
		if(callback != null) {
			callback.onHandle();
		}
	}
	
	private void initGetButton() {
		getButton = SpriteHelper.createMenuItem(
			"GiftBag_UI_Btn_Get.png", 
			this, 
			"btns_CallBack", 
			CGPoint.zero(), 1);
		getButton.setPosition(720.75f, 37.75f);
		getButton.setPlaySoundEffect(274);
		addBlinkEffect(getButton, "GiftBag_UI_Btn_Get.png");
	}
	
	private void initCloseButton() {
		closeButton = SpriteHelper.createMenuItem(
			"GiftBag_UI_Btn_Close.png", 
			this, 
			"btns_CallBack", 
			CGPoint.zero(), 2);
		closeButton.setPosition(776.75f, 453f);
		closeButton.setPlaySoundEffect(274);
	}
	
	@Override
	protected void onShown() {
		loadResources();
		buildLayout();
		addChildrenToLayer();
	}
	
	public void setCallback(LogicalHandleCallBack callback) {
		this.callback = callback;
	}
	
	public void onGetClicked(CCMenuItemSprite closeItem) {
		try {
			ThirdSdkDelegate sdkDelegate = ThirdSdkDelegate.getInstance();
			// The dialog, the already disabled item and the handler from createCallback are passed
			// to the SDK together for product id 12.
			sdkDelegate.payById(12, sdkDelegate.createCallback(
				this, closeItem, createCallback(closeItem)));
		} catch (Exception e) {
			LogUtil.logException(e);
			// btns_CallBack disabled both; with no payment under way they come back
			closeItem.setIsEnabled(true);
			setIsTouchEnabled(true);
		}
	}
	
	protected void buildLayout() {
		loadMaskedSprite("GiftBag_UI_Box.png", 0.75f);
		initGetButton();
		initCloseButton();
	}
	
	public void btns_CallBack(Object sender) {
		try {
			CCMenuItemSprite item = (CCMenuItemSprite)sender;
			// The tapped item and the whole dialog are disabled before acting, so each tap is
			// handled once; a tag other than 1 or 2 changes nothing further.
			item.setIsEnabled(false);
			setIsTouchEnabled(false);

			switch (item.getTag()) {
			case 1:	// 领取
				onGetClicked(item);
				break;
			case 2:	// 关闭
				dismiss();
				break;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	protected void loadResources() {
		addSpriteFrames("UI/GiftBag_UI.plist");		
	}
	
	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();
		// Fires the base class's close notification once the cancel animation has run.
		notifyCloseCallback();
	};
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		try {
			// Offers the event to both buttons, logs any failure and still passes the event to the
			// base class; the same holds for ended and moved events.
			dispatchTouchToItems(event, getButton, closeButton);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		try {
			dispatchTouchToItems(event, getButton, closeButton);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesEnded(event);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		try {
			dispatchTouchToItems(event, getButton, closeButton);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesMoved(event);
	}
	
	protected void addChildrenToLayer() {
		frameSprite.addChildren(1, getButton, closeButton);
	}
	
	@Override
	protected void onDismissed() {
		
	}

	@Override
	public void dismiss() {
		// The blink node and its endless action are removed before the base dismissal.
		removeBlinkEffect(getButton);
		super.dismiss();
	}
	
	@Override
	public String getBannerName() {
		return "超值礼包框";
	}
	
}// class end
