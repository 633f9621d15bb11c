/*
 * Runs the callback in a copied message on whatever thread starts it; MainHandler starts it on a
 * new thread for code 1163548.
 */
package com.sydatro.game.activity;

import android.os.Message;

class MessageRunnable implements Runnable {
	private final Message message;
	final MainHandler handler;
	
	MessageRunnable(MainHandler h, Message msg) {
		handler = h;
		message = msg;
	}

	public void run() {
		handler.activity.runParcelableCallBack(message);
	}
	
	
}
