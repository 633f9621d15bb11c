// Stand-in for the cocos2d-android engine's CCGLSurfaceView: the view the director attaches to;
// it hands every touch to the touch dispatcher at once, on the main thread.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;

public class CCGLSurfaceView extends GLSurfaceView {
	public CCGLSurfaceView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handlers run on the UI thread before this returns, not later on the GL thread as the
		// engine's queued touches do.
		CCTouchDispatcher.sharedDispatcher().dispatch(event);
		return true;
	}
}
