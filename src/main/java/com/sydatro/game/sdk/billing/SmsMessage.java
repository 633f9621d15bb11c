/*
 * One text message to send: the destination number and the command body.
 */
package com.sydatro.game.sdk.billing;

public class SmsMessage {

	/**
	 * 发送号码
	 */
	public String phoneNumber;
	
	/**
	 * 发送的指令
	 */
	public String command;
}
