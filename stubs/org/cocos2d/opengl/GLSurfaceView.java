// Stand-in for the cocos2d-android engine's GLSurfaceView: a plain android View (no GL, no
// render thread). noPause is the engine's flag that the game sets before showing Android dialogs
// so that losing window focus does not pause rendering; this stand-in never pauses on focus
// changes, so the flag is only kept.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.View;

public class GLSurfaceView extends View {
	public static boolean noPause;

	public GLSurfaceView(Context context) {
		super(context);
	}
}
