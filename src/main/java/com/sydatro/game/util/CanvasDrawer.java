/*
 * Callback interface that paints onto a canvas with a supplied paint object.
 */
package com.sydatro.game.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface CanvasDrawer
{

	public void draw(Canvas c, Paint p);

}
