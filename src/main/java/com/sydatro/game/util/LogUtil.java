/*
 * Logging facade whose methods all discard their input, except printException, which prints the
 * stack trace only when isPrint is true.
 */
package com.sydatro.game.util;

public class LogUtil
{

	public final static void logInfo(String tag, String msg)
	{
	}

	public final static void logDebug(String tag, String msg)
	{
	}

	public final static void logWarning(String tag, String msg)
	{
	}

	public final static void logMessage(String msg)
	{
	}

	public final static void printException(Exception e, boolean isPrint)
	{
		if (isPrint)
			e.printStackTrace();
	}

	public final static void logException(Exception e)
	{
	}
}
