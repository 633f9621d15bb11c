/*
 * Holds global screen state for an 800x480 design resolution. initScreenMetrics makes the activity
 * full-screen and kept awake, reads the display size and derives per-axis scale factors, which
 * applyScreenScale later puts on a node. initDirector configures the cocos2d director for the same
 * activity. Low-end detection reads cpu0's maximum frequency through a cat process and compares it
 * with cpuFreqThreshold, and updateLowEndFlag stores the result. scaleX and scaleY stay 0 until
 * initScreenMetrics runs, so it must come before applyScreenScale.
 */
package com.sydatro.game.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class ScreenConfig
{

	public static float scaleX;
	public static float scaleY;
	public static float screenWidth;
	public static float screenHeight;
	public static CGPoint origin = CGPoint.zero();
	public static CGSize designSize = CGSize.make(800.0f, 480.0f);
	public static CGRect designRect = CGRect.make(origin, designSize);
	public static CGSize visibleSize = CGSize.zero();
	public static CGRect visibleRect = CGRect.zero();
	public static boolean isLowEndDevice = false;
	public static double cpuFreqThreshold = 600000.0D;

	public static void updateLowEndFlag()
	{
		isLowEndDevice = checkLowEndDevice();
	}

	public static void initScreenMetrics(Activity activity)
	{
		try
		{
			DisplayMetrics metrics = new DisplayMetrics();
			// Android requires requestWindowFeature before the content view is set, so this method
			// has to run early in the activity's setup.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			// On a 1280x720 display this gives scaleX 1.6 and scaleY 1.5, so the two axes may
			// stretch unequally.
			scaleX = screenWidth / 800.0f;
			scaleY = screenHeight / 480.0f;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void initDirector(Context context)
	{
		CCDirector.theApp = (Activity) context;
		CCDirector.sharedDirector().setDisplayFPS(false);
		// About 1/60 second, which targets 60 frames per second.
		CCDirector.sharedDirector().setAnimationInterval(0.01666666753590107D);
		CCDirector.sharedDirector().setDeviceOrientation(2);
	}

	public static void applyScreenScale(CCNode node)
	{
		if (node != null)
		{
			node.setScaleX(scaleX);
			node.setScaleY(scaleY);
			// Anchoring at the bottom-left makes the scaled node grow from the origin instead of
			// around its center.
			node.setAnchorPoint(0.0f, 0.0f);
		}
	}

	public static void setVisibleSize(CGSize size)
	{
		visibleSize = size;
		visibleRect = CGRect.make(origin, visibleSize);
	}

	public static boolean checkLowEndDevice()
	{
		boolean isLowEndDevice = false;
		try
		{
			String maxCPUFreq = readCpuMaxFreq();
			LogUtil.logInfo("Test", "MAX_CPU_FREQ = " + maxCPUFreq);
			// A failed read yields "N/A" and skips the comparison, so such a device is treated as
			// not low-end.
			if (!"N/A".equals(maxCPUFreq))
			{
				// The sysfs value is in kHz, so the 600000 threshold is 600 MHz. For example,
				// "1512000" is above it and is not flagged.
				double maxChipFreq = Double.valueOf(maxCPUFreq);
				if (maxChipFreq <= cpuFreqThreshold)
					isLowEndDevice = true;
			}
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		return isLowEndDevice;
	}

	public static String readCpuMaxFreq()
	{
		String result = "";
		Process process = null;
		try
		{
			String[] args = {
					"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
					};
			ProcessBuilder cmd = new ProcessBuilder(args);
			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] buffer = new byte[24];
			while (in.read(buffer) != -1)
			{
				// trim at the return strips the file's trailing newline and any zero bytes left in
				// the buffer, since both are at or below the space character.
				result = (new StringBuilder(String.valueOf(result))).append(new String(buffer)).toString();
			}
			in.close();
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
			result = "N/A";
		}
		finally
		{
			// also closes the process's streams
			if (process != null) process.destroy();
		}
		return result.trim();
	}

}
