package com.sydatro.game.config;

import com.sydatro.game.database.SqlExecutor;

/**
 * Debug log used by the layers; writes through SqlExecutor.logMessage.
 */
public class DebugLog {

	/**
	 * Only forwards to SqlExecutor.logMessage and adds no level or tag.
	 */
	public static void d(String message) {
		SqlExecutor.logMessage(message);
	}
}
