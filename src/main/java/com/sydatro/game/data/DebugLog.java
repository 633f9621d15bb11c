package com.sydatro.game.data;

import com.sydatro.game.database.SqlExecutor;

/**
 * Debug log used by the layers; writes through SqlExecutor.logMessage.
 */
public class DebugLog {

	/**
	 * Same forwarding as DebugLog.d in the config package, under another name.
	 */
	public static void logMessage(String message) {
		SqlExecutor.logMessage(message);
	}
}
