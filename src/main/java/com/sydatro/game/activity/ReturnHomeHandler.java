/*
 * Ignores the message content: any message it receives opens the return-home confirmation on the
 * main thread, where onCreate created it.
 */
package com.sydatro.game.activity;

import android.os.Handler;
import android.os.Message;

class ReturnHomeHandler extends Handler {
	final GameActivity activity;

	ReturnHomeHandler(GameActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.confirmReturnHome();
	}
	
}
