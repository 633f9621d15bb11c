/*
 * Builds and runs a purchase dialog for one BillingPoint. The constructor stores the point and a
 * BillingDialogCallback wrapper, then builds everything at once: sprite frames from the plist, the
 * frame, the body and footer images, a close button, and a confirm button with a pulsing second
 * sprite of its own image. Confirm hands the point and the wrapper to
 * ThirdSdkDelegate.payWithItem, and close fires the wrapper's onCancel. Either way touch is
 * switched off, and the wrapper later clears the pulse and dismisses the dialog before it notifies
 * the caller.
 */
package com.sydatro.game.sdk.ui;

import android.view.MotionEvent;

import com.sydatro.game.action.CallBackAction;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.sdk.third.BillingCallback;
import com.sydatro.game.sdk.third.BillingPoint;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.ui.BaseLayer;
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
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * 支付弹出框<br>
 */
public class CCBillingDialog extends CCDialog {
	/**
	 * Drops the pulse sprite found by LoadingSprite_Tag; BillingDialogCallback calls this on every
	 * outcome.
	 */
	void removeLoading(CCMenuItemSprite button) {
		try {
			button.removeChildByTag(LoadingSprite_Tag, true);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void showLoading(CCMenuItemSprite button, String imgName) {
		try {
			// Only one pulse per button: if a child with the tag already exists, nothing is added.
			CCNode oldSprite = button.getChildByTag(LoadingSprite_Tag);
			if (oldSprite == null) {
				CGSize size = button.getContentSizeRef();
				final CCSprite sprite = createSprite(imgName);
				sprite.setTag(LoadingSprite_Tag);
				sprite.setAnchorPoint(0.5f, 0.5f);
				CGPoint position = SpriteHelper.scalePoint(size, 0.5f);
				sprite.setPosition(position);
				button.addChild(sprite);
				// Each loop scales by 1.25 over 0.75 s while fading out over 1.5 s, eased
				// exponentially; the spawn lasts as long as its longer action.
				CCScaleBy scale = CCScaleBy.action(0.75f, 1.25f);
				CCFadeOut fadeOut = CCFadeOut.action(1.5f);
				CCSpawn spawn = CCSpawn.actions(scale, fadeOut);
				CCEaseExponentialOut easeOut = CCEaseExponentialOut.action(spawn);
				// The reset is required because CCScaleBy is relative; without it the scale would
				// compound to 1.25, 1.5625, 1.95 and so on, one step per pass.
				CallBackAction callback = CallBackAction
						.create(new LogicalHandleCallBack() {
							@Override
							public void onHandle() {
								sprite.setScale(1);
								sprite.setOpacity(255);
							}
						});
				CCSequence seq = CCSequence
						.actions(easeOut, callback);
				CCRepeatForever repeat = CCRepeatForever.action(seq);
				sprite.runAction(repeat);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	private void layoutFooter() {
		// Image names come from the stored BillingPoint, so loadBillingInfo must have run before
		// any layout method.
		footerSprite = createSprite(billingInfo.descImage);
		footerSprite.setAnchorPoint(0.5f, 0.5f);
		footerSprite.setPosition(291.0f, 15.0f);
	}

	private void layoutBody() {
		bodySprite = createSprite(billingInfo.pointImage);
		bodySprite.setAnchorPoint(0.5f, 0.5f);
		bodySprite.setPosition(291.0f, 115.0f);
	}

	private void layoutConfirmButton() {
		String normalImage = billingInfo.buttonImage;
		confirmButton = SpriteHelper.createMenuItem(normalImage, this,
				"btns_CallBack", CGPoint.zero(), LayoutTag_Confirm);
		confirmButton.setPosition(291.0f, 236.25f);
		confirmButton.setPlaySoundEffect(274);
		// The pulse sprite reuses the button's own image.
		showLoading(confirmButton, normalImage);
	}

	private void layoutCloseButton() {
		String normalImage = "Billing_Dialog_Btn_Close.png";
		closeButton = SpriteHelper.createMenuItem(normalImage, this,
				"btns_CallBack", CGPoint.zero(), LayoutTag_Close);
		closeButton.setPosition(571.25f, 333.5f);
		closeButton.setPlaySoundEffect(274);
	}

	private void loadBillingInfo(BillingPoint billingInfo) {
		// Keeps what copyItem returns rather than the caller's object, so the type set on confirm
		// is written to that returned point.
		this.billingInfo = ThirdSdkDelegate.getInstance().copyItem(billingInfo);
	}

	private void bindListener(BillingCallback listener) {
		// The wrapper, not the caller's listener, is what payWithItem and the close button use.
		this.listener = new BillingDialogCallback(this, listener);
	}

	@Override
	protected void onShown() {
		// Order matters: frames must be registered before sprites are created by name, and
		// attachChildren needs the nodes that the layout methods build.
		loadResources();
		initFrameCache();
		attachChildren();
	}

	protected void initFrameCache() {
		loadFrameSprite("Billing_Dialog_Box.png");
		layoutConfirmButton();
		layoutCloseButton();
		layoutFooter();
		layoutBody();
	}

	public void btns_CallBack(Object sender) {
		try {
			CCMenuItemSprite item = (CCMenuItemSprite) sender;
			// Touch is switched off at once, so a second tap cannot start another payment or
			// cancel while this one is pending.
			setIsTouchEnabled(false);
			switch (item.getTag()) {
			case LayoutTag_Confirm:
				billingInfo.type = 1;
				ThirdSdkDelegate.getInstance().payWithItem(billingInfo.pointId,
						billingInfo, listener);
				break;
			case LayoutTag_Close:
				if (listener != null) {
					// Cancelling runs the same cleanup as a payment result: the pulse is removed,
					// the dialog dismissed, then the caller's onCancel is called.
					listener.onCancel();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}

	protected void loadResources() {
		String path = "billing/Billing_Dialog.plist";
		addSpriteFrames(path);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		try {
			// Each touch phase goes first to the children of frameSprite, where the buttons live,
			// and then to the base handler, whose result is returned.
			if (frameSprite != null) {
				dispatchTouchToChildren(frameSprite, event);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		try {
			if (frameSprite != null) {
				dispatchTouchToChildren(frameSprite, event);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesEnded(event);
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		try {
			if (frameSprite != null) {
				dispatchTouchToChildren(frameSprite, event);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesMoved(event);
	}

	protected void attachChildren() {
		// Z-orders put both images at 1, the confirm button above them and the close button on
		// top.
		frameSprite.addChild(footerSprite, 1);
		frameSprite.addChild(bodySprite, 1);
		frameSprite.addChild(confirmButton, 2);
		frameSprite.addChild(closeButton, 3);
	}

	@Override
	protected void onDismissed() {
	}

	/**
	 * Everything is built here via onShown, so the dialog is fully laid out as soon as create
	 * returns.
	 */
	protected CCBillingDialog(CCLayer parent, BillingPoint billingPoint,
			BillingCallback listener) {
		super(parent);
		loadBillingInfo(billingPoint);
		bindListener(listener);
		onShown();
	}

	public static CCBillingDialog create(BaseLayer baseLayer,
			BillingPoint billingPoint, BillingCallback listener) {
		final CCBillingDialog dialog = new CCBillingDialog(baseLayer,
				billingPoint, listener);
		return dialog;
	}

	@Override
	public String getBannerName() {
		return "SDK计费框";
	}

	private static final int LayoutTag_Close = 2;
	private static final int LayoutTag_Confirm = 1;
	private BillingPoint billingInfo;
	CCMenuItemSprite confirmButton;// 购买按钮
	private CCMenuItemSprite closeButton;// 关闭按钮
	private BillingCallback listener;
	private CCSprite footerSprite;
	private CCSprite bodySprite;
	private static final int LoadingSprite_Tag = 78159;
}
