// Stand-in for the cocos2d-android engine's CCDirector: runs the scenes and the frame loop. The loop
// is a Runnable on the main looper's Handler, posted every animation interval while attached and not
// paused (so Robolectric's main-looper clock drives the game); each frame ticks CCScheduler with the
// elapsed time. No drawing. Includes the project's custom purgeCachedData, reSetDisplayFPS, getActivity.
package org.cocos2d.nodes;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	public static Activity theApp;

	private static CCDirector instance;

	private Handler handler;
	private View view;
	private CCScene runningScene;
	private double animationInterval = 1 / 60.0;
	private boolean paused;
	private boolean looping;
	private long lastFrameMillis;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!looping) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastFrameMillis) / 1000f;
			lastFrameMillis = now;
			handler.postDelayed(this, Math.max(1, Math.round(animationInterval * 1000)));
			CCScheduler.sharedScheduler().tick(dt);
		}
	};

	public static synchronized CCDirector sharedDirector() {
		if (instance == null) {
			instance = new CCDirector();
		}
		return instance;
	}

	/** Attaches the view and starts the frame loop; theApp becomes the view's activity. */
	public void attachInView(View view) {
		this.view = view;
		if (view.getContext() instanceof Activity) {
			theApp = (Activity) view.getContext();
		}
		startLoop();
	}

	public Activity getActivity() {
		return theApp;
	}

	private void startLoop() {
		stopLoop();
		if (view == null || paused) {
			return;
		}
		handler = new Handler(Looper.getMainLooper());
		looping = true;
		lastFrameMillis = SystemClock.uptimeMillis();
		handler.postDelayed(frame, Math.max(1, Math.round(animationInterval * 1000)));
	}

	private void stopLoop() {
		looping = false;
		if (handler != null) {
			handler.removeCallbacks(frame);
		}
	}

	public void setAnimationInterval(double interval) {
		animationInterval = interval;
	}

	public void onPause() {
		paused = true;
		stopLoop();
	}

	public void onResume() {
		paused = false;
		startLoop();
	}

	/** Ends the director: the running scene exits and is cleaned up, the loop stops and the view is detached. */
	public void end() {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
			runningScene = null;
		}
		stopLoop();
		view = null;
	}

	/**
	 * Empty here; the engine's director draws a frame-rate counter when this is set.
	 */
	public void setDisplayFPS(boolean show) {
	}

	public void reSetDisplayFPS(boolean show) {
	}

	public void setDeviceOrientation(int orientation) {
	}

	/** The view's size once laid out, else the display's size, in pixels. */
	public CGSize winSize() {
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			return CGSize.make(view.getWidth(), view.getHeight());
		}
		Resources res = theApp != null ? theApp.getResources() : Resources.getSystem();
		DisplayMetrics dm = res.getDisplayMetrics();
		return CGSize.make(dm.widthPixels, dm.heightPixels);
	}

	/** Screen coordinates (y down) to GL coordinates (y up). */
	public CGPoint convertToGL(float x, float y) {
		return CGPoint.make(x, winSize().height - y);
	}

	public CGPoint convertToGL(CGPoint p) {
		return convertToGL(p.x, p.y);
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	/** Replaces the running scene at once (a transition is unwrapped): old scene exits and is cleaned up, the new one enters. */
	public void replaceScene(CCScene scene) {
		if (scene instanceof CCFadeTransition) {
			scene = ((CCFadeTransition) scene).getInScene();
		}
		// Switches at once; the engine's director switches on the next frame and plays the
		// transition.
		CCScene old = runningScene;
		runningScene = scene;
		if (old != null) {
			old.onExit();
			old.cleanup();
		}
		scene.onEnter();
		scene.onEnterTransitionDidFinish();
	}

	/** Clears the sprite-frame and texture caches. */
	public void purgeCachedData() {
		CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}
}
