/*
 * Central billing dispatcher: a singleton that registers billing points by id when it is built and
 * routes each payment request to a dialog, an immediate success, or the carrier SDK. Callers reach
 * a point by id, by external point code through mapPointCode, or through the default point 14. All
 * of these paths meet in payWithItem, which chooses the route from item.type, LayerFactory.count
 * and lastId. showPaymentDialog builds a three-button dialog whose listeners forward to the
 * BillingCallback. createCallback wraps a menu item so it is re-enabled when payment does not
 * succeed.
 */
package com.sydatro.game.sdk.third;

import android.content.Context;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.dialog.system.NoCancelDialogBuilder;
import com.sydatro.game.sdk.mobile.MobileSdkDelegate;
import com.sydatro.game.sdk.ui.CCBillingDialog;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SpriteHelper;

import java.util.HashMap;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.GLSurfaceView;

public class ThirdSdkDelegate {

	/**
	 * Created eagerly, so registerItems runs once, when the class is first used.
	 */
	private static ThirdSdkDelegate instance = new ThirdSdkDelegate();
	
	/**
	 * Billing points keyed by boxed int id. Only registerItems fills this map, through putItem.
	 */
	private HashMap items = new HashMap();
	
	private ThirdSdkDelegate() {
		registerItems();
	}
	
	public static ThirdSdkDelegate getInstance() {
		return instance;
	}
	
	/**
	 * Builds a new point bound to this delegate. A point built here by an outside caller is not
	 * stored in the map.
	 */
	public BillingPoint createItem(int pointId, int type, String buttonImageName, String pointDescImageName, String pointImageName) {
		BillingPoint item = new BillingPoint(this);
		item.pointId = pointId;
		item.type = type;
		item.buttonImage = buttonImageName;
		item.descImage = pointDescImageName;
		item.pointImage = pointImageName;
		return item;
	}
	
	final void showPaymentDialog(Context context, boolean showBg, 
			String title, String message, String positive, String neutral, String negative, final BillingCallback callback) {
		GLSurfaceView.noPause = showBg;
		// Each button gets its own listener: positive reports success, neutral reports failure,
		// and negative reports cancel.
		NoCancelDialogBuilder.create(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positive, new PositiveClickListener(this, callback))
			.setNeutralButton(neutral, new NeutralClickListener(this, callback))
			.setNegativeButton(negative, new NegativeClickListener(this, callback))
			.create()
			.show();
	}
	
	/**
	 * Field-by-field copy, so later changes to the copy do not affect the registered point.
	 */
	public BillingPoint copyItem(BillingPoint item) {
		BillingPoint newItem = new BillingPoint(this);
		newItem.pointId = item.pointId;
		newItem.type = item.type;
		newItem.buttonImage = item.buttonImage;
		newItem.descImage = item.descImage;
		newItem.pointImage = item.pointImage;
		return newItem;
	}
	
	/**
	 * Returns null for an id that was never registered, such as the -1 that mapPointCode returns
	 * for an unknown code.
	 */
	private BillingPoint getItem(int id) {
		return (BillingPoint) items.get(id);
	}
	
	private void putItem(int id, int type, String buttonImageName, String pointDescImageName, String pointImageName) {
		items.put(id, createItem(id, type, buttonImageName, pointDescImageName, pointImageName));
	}
	
	/**
	 * The returned callback runs callback only on success. On failure or cancel, it re-enables
	 * menuItem and touch input on parent.
	 */
	public BillingCallback createCallback(CCLayer parent, CCMenuItemSprite menuItem, LogicalHandleCallBack callback) {
		return new MenuEnableCallback(this, callback, menuItem, parent);
	}
	
	private void startPayment(BillingCallback callback) {
		GameActivity activity = (GameActivity) CCDirector.theApp;
		// Hands the dialog task to the game activity through sendCallBack instead of showing the
		// dialog here.
		activity.sendCallBack(new ThirdSdkDelegate$1(this, activity, callback));
	}
	
	// Maps an external point code to a registered billing point id, -1 if unknown
	public int mapPointCode(int pointCode) {
		// For example, code 10017 maps to id 3 and 10018 maps to id 2. Any code not listed, such
		// as 10021, stays -1.
		int id = -1;
		switch (pointCode) {
		case 10016:
			id = 1;
			break;
		case 10017:
			id = 3;
			break;
		case 10018:
			id = 2;
			break;
		case 10019:
			id = 4;
			break;
		case 10020:
			id = 5;
			break;
		case 10029:
			id = 6;
			break;
		case 10030:
			id = 7;
			break;
		case 10031:
			id = 8;
			break;
		}
		return id;
	}
	
	public void payWithItem(int id, BillingPoint item, BillingCallback callback) {
		try {
			// With count 0, a type 0 point shows the billing dialog and a type 1 point succeeds at
			// once. With count above 0, type 1 goes to the carrier SDK only when lastId is 0. Any
			// other type, a negative count or another lastId fires no callback. A null item throws
			// on item.type; the exception is logged and nothing fires.
			boolean flag = LayerFactory.count == 0;
			if (flag) {
				switch (item.type) {
				case 0:
					CCBillingDialog.create(SpriteHelper.getInstance().getGameLayer(), item, callback).showInParent();
					break;
				case 1:
					callback.onSuccess();
					break;
				}
			} else {
				flag = LayerFactory.count > 0;
				if (flag) {
					switch (item.type) {
					case 0:
						CCBillingDialog.create(SpriteHelper.getInstance().getGameLayer(), item, callback).showInParent();
						break;
					case 1:
						switch (LayerFactory.lastId) {
						case 0:
							// The registry id, not the external point code, is passed as the
							// carrier index.
							MobileSdkDelegate.getInstance().payByIndex(id, callback);
							break;
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	/**
	 * This method has no try of its own, but payWithItem catches its own exceptions, including
	 * those from a null item.
	 */
	public void payById(int id, BillingCallback callback) {
		BillingPoint item = getItem(id);
		payWithItem(id, item, callback);
	}
	
	public void payByPointCode(int pointCode, BillingCallback callback) {
		try {
			int id = mapPointCode(pointCode);
			BillingPoint item = getItem(id);
			payWithItem(id, item, callback);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	public void payDefault(BillingCallback callback) {
		try {
			// Point 14 is registered as type 1, so with count 0 the default payment succeeds
			// immediately.
			BillingPoint item = getItem(14);
			payWithItem(14, item, callback);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	/**
	 * Every lastId value takes the default branch, so this method returns without using the
	 * activity.
	 */
	public void initActivity(GameActivity activity) {
		switch (LayerFactory.lastId) {
		default:
			return;
		}
	}
	
	/**
	 * Registers ids 0 to 14. Type 1 points carry empty image names because payWithItem opens the
	 * dialog only for type 0.
	 */
	private void registerItems() {
		putItem(0, 1, "", "", "");
		putItem(1, 0, "Billing_Dialog_Btn_Bc.png", "Billing_Dialog_PointDesc_Tdp.png", "Billing_Dialog_PointImg_Tdp.png");
		putItem(2, 0, "Billing_Dialog_Btn_Bc.png", "Billing_Dialog_PointDesc_Dmg.png", "Billing_Dialog_PointImg_Dmg.png");
		putItem(3, 0, "Billing_Dialog_Btn_Bc.png", "Billing_Dialog_PointDesc_Xrz.png", "Billing_Dialog_PointImg_Xrz.png");
		putItem(4, 0, "Billing_Dialog_Btn_Bc.png", "Billing_Dialog_PointDesc_Xgp.png", "Billing_Dialog_PointImg_Xgp.png");
		putItem(5, 0, "Billing_Dialog_Btn_Bc.png", "Billing_Dialog_PointDesc_Cgp.png", "Billing_Dialog_PointImg_Cgp.png");
		putItem(6, 1, "", "", "");
		putItem(7, 1, "", "", "");
		putItem(8, 1, "", "", "");
		// Ids 9 to 13 have no point code in mapPointCode, so only payById reaches them.
		putItem(9, 0, "Billing_Dialog_Btn_Jr.png", "Billing_Dialog_PointDesc_Cjms.png", "Billing_Dialog_PointImg_Cjms.png");
		putItem(10, 0, "Billing_Dialog_Btn_Jr.png", "Billing_Dialog_PointDesc_Shms.png", "Billing_Dialog_PointImg_Shms.png");
		putItem(11, 0, "Billing_Dialog_Btn_Zh.png", "Billing_Dialog_PointDesc_Zh.png", "Billing_Dialog_PointImg_Zh.png");
		putItem(12, 1, "", "", "");
		putItem(13, 0, "Billing_Dialog_Btn_Cj.png", "Billing_Dialog_PointDesc_Zbzd.png", "Billing_Dialog_PointImg_Smcj.png");
		putItem(14, 1, "", "", "");
	}
}
