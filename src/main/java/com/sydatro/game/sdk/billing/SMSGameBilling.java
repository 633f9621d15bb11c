/*
 * Sends billing text messages for an item and reports the outcome through a callback. sendSms
 * looks up the message list for the current LayerFactory.lastId table and item id. It sends each
 * message with broadcast intents for send and delivery, and the SMS receiver later turns the send
 * result into notifySuccess or notifyFailure. When there is nothing to send, success is reported
 * at once. Both notify methods call the callback, if one is set, and then hide the game activity's
 * loading view.
 */
package com.sydatro.game.sdk.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LogUtil;

import java.util.HashMap;
import java.util.List;

import org.cocos2d.nodes.CCDirector;

public class SMSGameBilling {

	private static SMSGameBilling instance = new SMSGameBilling();
	
	private SMSGameBilling() {}
	
	/**
	 * The sent intent carries this action, so the receiver must compare against this same value.
	 */
	public static String sendAction = "SMS_SEND_ACTIOIN";
	
	public static String deliveredAction = "SMS_DELIVERED_ACTION";
	
	/**
	 * Message lists keyed by item id for table 1; itemMapTwo holds table 2, and getItems picks
	 * between them from the map argument.
	 */
	private HashMap itemMapOne = new HashMap();
	
	private HashMap itemMapTwo = new HashMap();
	
	private SmsBillingCallback callback;
	
	void sendSms(Context context, int id) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			PendingIntent sendPI = PendingIntent.getBroadcast(context, 0,
					new Intent(sendAction), 0);
			PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, new Intent(
					deliveredAction), 0);
			// A missing list, or a LayerFactory.count of zero, counts as paid, so the game
			// continues without sending anything.
			List items = getItems(LayerFactory.lastId, id);
			if (items == null) {
				notifySuccess();
			} else {
				if (LayerFactory.count == 0) {
					notifySuccess();
				} else {
					for (SmsMessage sms : (List<SmsMessage>) items) {
						LogUtil.logInfo("Test", "短信指令=" + sms.command + ",发送号码=" + sms.phoneNumber);
						// Success is not reported here; it arrives later, when the sent broadcast
						// reaches the receiver.
						smsManager.sendTextMessage(sms.phoneNumber, null, sms.command, sendPI, deliverPI);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged, and no result is reported from this path.
			LogUtil.logException(e);
		}
	}
	
	/**
	 * Returns the list for id from table 1 or 2. Any other map value, or an id with no entry,
	 * gives null.
	 */
	public List getItems(int map, int id) {
		List items = null;;
		switch (map) {
		case 1:
			items = (List) itemMapOne.get(id);
			break;
		case 2:
			items = (List) itemMapTwo.get(id);
			break;
		}
		return items;
	}
	
	public void notifySuccess() {
		// Hiding the loading view is inside the same try, so a callback that throws skips the
		// hideLoading call.
		try {
			if (callback != null) {
				callback.onSuccess();
			}
			((GameActivity) CCDirector.theApp).hideLoading();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	public void notifyFailure() {
		try {
			if (callback != null) {
				callback.onFailure();
			}
			((GameActivity) CCDirector.theApp).hideLoading();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
}
