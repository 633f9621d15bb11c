/*
 * Lazily created singleton of sprite, scene and UI helpers for a cocos2d game. Frame loading runs
 * loadFrames, then loadDefaultFrames, then loadSortedFrames, which registers a plist in the shared
 * CCSpriteFrameCache and sorts the names with the cached FrameNameComparator. loadFrameList then
 * looks each name up again in that same cache. Other members build tinted overlay sprites, menu
 * items and bitmaps, find the layer of the running scene, format dates and show toasts through the
 * activity that CCDirector holds. Many methods catch exceptions and return null or a default
 * instead of throwing.
 */
package com.sydatro.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cynos.zwfjz.R;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.ui.BaseLayer;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class SpriteHelper
{

	private static SpriteHelper instance;

	private FrameNameComparator frameComparator;

	private SpriteHelper()
	{

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static SpriteHelper getInstance()
	{
		if (instance == null)
		{
			instance = new SpriteHelper();
		}
		return instance;
	}

	/**
	 * Allocates an ARGB_8888 bitmap and lets the drawer paint it with a fresh Paint. A null drawer
	 * leaves the bitmap transparent, and any failure, such as a zero size, returns null.
	 */
	public Bitmap createBitmap(int width, int height, CanvasDrawer drawer)
	{
		Bitmap bm = null;
		try
		{
			bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			if (drawer != null)
				drawer.draw(canvas, paint);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	public ArrayList loadFrames(String plist)
	{
		String[] frameList = loadDefaultFrames(plist);
		return loadFrameList(frameList);
	}

	/**
	 * Resolves each name to a cached frame, keeping the order. Returns null when the array is
	 * null, when any name has no frame or when a lookup throws, so callers get either every frame
	 * or none.
	 */
	public ArrayList loadFrameList(String[] frameList)
	{
		ArrayList frames = null;
		boolean succed = false;
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		try
		{
			int len = frameList.length;
			frames = new ArrayList(len);
			for (int i = 0; i < len; i++)
			{
				CCSpriteFrame frame = frameCache.getSpriteFrame(frameList[i]);
				frames.add(frame);
				if (frame == null)
				{
					// a single missing frame invalidates the whole list
					LogUtil.logDebug(getClass().getSimpleName(), "Frame not found " + frameList[i]);
					return null;
				}
			}
			succed = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also runs on the early return, emptying the partly filled list.
			if (!succed)
			{
				if (frames != null)
					frames.clear();
				frames = null;
			}
		}
		return frames;
	}

	public CCAnimate createAnimate(float delay, CCSpriteFrame spriteFrame)
	{
		// Builds an unnamed animation of one frame with the given per-frame delay.
		return CCAnimate.action(CCAnimation.animation("", delay, spriteFrame), true);
	}

	/**
	 * Makes a tinted rectangle the size of the 800x480 design area from white_point.png, with
	 * anchor (0,1) and placed through setPositionToUI at the origin; returns null if the image
	 * cannot be loaded.
	 */
	public CCSprite createColorSprite(ccColor3B color, float opacity)
	{
		CCSprite sp = null;
		try
		{
			sp = CCSprite.sprite("white_point.png");
			applyColorSprite(sp, CGPoint.make(0.0f, 1.f), ScreenConfig.origin, ScreenConfig.designSize, color, opacity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sp = null;
		}
		return sp;
	}

	public void applyColorSprite(CCSprite sp, CGPoint anchor, CGPoint pos, CGSize designSize, ccColor3B color, float opacity)
	{
		try
		{

			sp.setAnchorPoint(anchor);
			sp.setPositionToUI(pos);
			sp.setColor(color);
			// opacity is a fraction from 0 to 1 mapped to 0–255, so 0.5 gives 127 after
			// truncation.
			sp.setOpacity((int) (255 * opacity));
			// Stretches the image to the requested size: an image 2 pixels wide with a width of
			// 800 gives scaleX 400.
			sp.setScaleX(designSize.width / sp.getContentSizeWidth());
			sp.setScaleY(designSize.height / sp.getContentSizeHeight());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers the frames of the plist file in the shared cache and returns their names, sorted
	 * when comp is given; null on failure.
	 */
	public String[] loadSortedFrames(String plist, Comparator comp)
	{
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		String[] frames = null;
		try
		{
			frames = frameCache.addSpriteFrames(plist).toArray(new String[] {});
			if (comp != null)
			{
				// With the default comparator "a_2.png" comes before "a_10.png", the reverse of
				// plain string order.
				Arrays.sort(frames, comp);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			frames = null;
		}
		return frames;
	}

	/**
	 * Creates the comparator once and reuses it for every later load.
	 */
	public FrameNameComparator getFrameComparator()
	{
		if (frameComparator == null)
			frameComparator = new FrameNameComparator(this);
		return frameComparator;
	}

	public String[] loadDefaultFrames(String plist)
	{
		return loadSortedFrames(plist, getFrameComparator());
	}

	/**
	 * Returns the scene's sole child when it is a CCLayer. It returns null when there is no
	 * running scene, no children list, more than one child or a child that is not a layer. An
	 * empty list also ends in null through the caught index exception.
	 */
	public CCLayer getRunningLayer()
	{
		CCLayer baseLayer = null;
		try
		{
			CCScene scene = CCDirector.sharedDirector().getRunningScene();
			if (scene == null)
				return null;
			List<CCNode> sceneLayers = scene.getChildren();
			if (sceneLayers == null)
				return null;
			int len = sceneLayers.size();
			if (len > 1)
				return null;
			CCNode sceneLayer = sceneLayers.get(0);
			if (!(sceneLayer instanceof CCLayer))
				return null;
			else
				baseLayer = (CCLayer) sceneLayer;
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		return baseLayer;

	}

	/**
	 * instanceof is false for null, so a missing running layer also yields null here.
	 */
	public BaseLayer getGameLayer()
	{
		CCLayer baseLayer = getRunningLayer();
		if (baseLayer instanceof BaseLayer)
		{
			return (BaseLayer) baseLayer;
		}
		return null;

	}

	public String getGameLayerName()
	{
		BaseLayer baseLayer = getGameLayer();
		if (baseLayer != null)
			return baseLayer.getBannerName();
		else
			return null;
	}

	/**
	 * Scales dst by base/src, so ratioScale(30, 60, 800) is 0.5 × 800 = 400. A zero src gives
	 * infinity or NaN under float division.
	 */
	public static float ratioScale(float base, float src, float dst)
	{
		return (base / src) * dst;
	}

	/**
	 * The left edge is the reference x minus an anchor fraction of the unscaled content width: x
	 * 100, ratio 0.5 and width 40 give 80.
	 */
	public static float computeLeftX(CCSprite sp, float ratioX)
	{
		return sp.getPositionRefX() - ratioX * sp.getContentSizeWidth();
	}

	public static float computeBottomY(CCSprite sp, float ratioY)
	{
		return sp.getPositionRefY() - ratioY * sp.getContentSizeHeight();
	}

	/**
	 * Divides the distance between the points by ratioBase and multiplies it by ratioDst.
	 */
	public static float scaleDistance(CGPoint src, CGPoint dst, float ratioBase, float ratioDst)
	{
		return ratioScale(CGPoint.ccpDistance(src, dst), ratioBase, ratioDst);
	}

	/**
	 * A parse failure, a bad pattern or null input yields the current time instead of an error.
	 */
	public static Date parseDate(String dateStr, String format)
	{
		Date date;
		try
		{
			date = new SimpleDateFormat(format).parse(dateStr);
		}
		catch (Exception e)
		{
			date = new Date();
		}
		return date;
	}

	public static Date parseDefaultDate(String dateStr)
	{
		return parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * A null date formats the current time; formatDateWith below does the same with a caller-given
	 * pattern.
	 */
	public static String formatDate(Date date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (date != null)
			return sdf.format(date);
		else
			return sdf.format(new Date());
	}

	public static String formatDateWith(Date date, String pat)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pat);
		if (date != null)
			return sdf.format(date);
		else
			return sdf.format(new Date());
	}

	/**
	 * Multiplies both content dimensions by one factor and returns them as a point, so 200x100 at
	 * 0.5 gives (100, 50).
	 */
	public static CGPoint scalePoint(CGSize contSize, float logicScale)
	{
		return CGPoint.ccp(contSize.width * logicScale, contSize.height * logicScale);
	}

	/**
	 * Same tint, opacity and stretch steps as applyColorSprite, but uses setPosition and returns
	 * null on failure after the empty LogUtil log.
	 */
	public static CCSprite createPointSprite(CGPoint anchor, CGPoint pos, CGSize size, ccColor3B color, float opacity)
	{
		CCSprite sprite = null;
		try
		{
			sprite = CCSprite.sprite("white_point.png");
			sprite.setAnchorPoint(anchor);
			sprite.setPosition(pos);
			sprite.setColor(color);
			sprite.setOpacity((int) (255.0F * opacity));
			sprite.setScaleX(size.width / sprite.getContentSizeWidth());
			sprite.setScaleY(size.height / sprite.getContentSizeHeight());
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
			sprite = null;
		}
		return sprite;
	}

	/**
	 * Looks the name up in the frame cache first and otherwise loads it as an image file. A tag of
	 * -1 leaves the tag unset. The item is centered on pos and given 0.75 for its safe-press time
	 * and press animation.
	 */
	public static CCMenuItemSprite createMenuItem(String frameName, CCNode target, String methodName, CGPoint pos, int tag)
	{
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		CCSpriteFrame spriteFrame = cache.getSpriteFrame(frameName);
		CCSprite btnSprite = null;
		if (spriteFrame != null)
			btnSprite = CCSprite.sprite(spriteFrame);
		else
			btnSprite = CCSprite.sprite(frameName);
		CCMenuItemSprite menuItem = CCMenuItemSprite.item(btnSprite, target, methodName);
		if (tag != -1)
			menuItem.setTag(tag);
		menuItem.setAnchorPoint(0.5F, 0.5F);
		menuItem.setPosition(pos);
		menuItem.setSafePressMode(true);
		menuItem.setSafeResponseTime(0.75F);
		menuItem.setAnimPressMode(true, 0.75F);
		return menuItem;
	}

	/**
	 * The custom TextView replaces the toast's default view, so the styled HTML text is what
	 * appears, not the plain msg given to makeText.
	 */
	public static void showToast(Context context, String msg)
	{
		TextView t = new TextView(context);
		t.setBackgroundResource(R.drawable.toast);
		t.setGravity(Gravity.CENTER);
		setHtmlText(t, msg);
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(t);
		toast.show();
	}

	public static void showGameToast(String msg)
	{
		try
		{
			((GameActivity) CCDirector.theApp).sendObject(-1, msg);
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}

	}

	public static void showDirectorToast(String msg)
	{
		showToast(CCDirector.sharedDirector().getActivity(), msg);
	}

	/**
	 * Uses the plain system toast view, only moved to the screen center.
	 */
	public static void showCenterToast(String msg)
	{
		Toast toast = Toast.makeText(CCDirector.theApp, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Wraps each newline-separated line in bold dark-blue font tags and joins the lines with <br>,
	 * so "a\nb" shows as two bold lines. Text with no newline gets a single wrapper.
	 */
	private static void setHtmlText(TextView tv, String text)
	{
		String[] buf = text.split("\n");
		StringBuffer sb = new StringBuffer();
		if (buf.length > 1)
		{
			int length = buf.length;
			for (int i = 0; i < length; i++)
			{
				String tmp = "<font color='#104E8B'><B>" + buf[i] + "</B></font>";
				if (i < length - 1)
				{
					tmp = tmp + "<br>";
				}
				sb.append(tmp);
			}
		}
		else
		{
			sb.append("<font color='#104E8B'><B>" + text + "</B></font>");
		}
		tv.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Looks up a public method named methodName that takes one Object parameter. Any failure in
	 * the lookup or the call, such as NoSuchMethodException, goes to LogUtil.logException.
	 */
	public static void invokeMethod(Object object, String methodName, Object... param)
	{
		try
		{
			Method method = null;
			if (object != null && methodName != null)
				method = object.getClass().getMethod(methodName, Object.class);
			boolean isInvoke = object != null & method != null;
			if (isInvoke)
			{
				// the whole parameter array is passed as the single Object argument
				method.invoke(object, new Object[] { param != null ? Arrays.asList(param).toArray(new Object[] {}) : null });
			}
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
	}

	/**
	 * Writes into r the frame's original size, placed at the sprite position minus the anchor
	 * offset; scale and rotation are ignored. Position (100,50), size 40x20 and anchor (0.5,0.5)
	 * give origin (80,40).
	 */
	public static void fillRectFromFrame(CCSprite sprite, CCSpriteFrame frame, CGRect r)
	{
		try
		{
			CGSize spriteSize = frame.getOriginalSize_();
			CGPoint pos = sprite.getPositionRef();
			CGPoint anchor = sprite.getAnchorPointRef();
			r.set(pos.x - spriteSize.width * anchor.x, pos.y - spriteSize.height * anchor.y, spriteSize.width, spriteSize.height);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
