/*
 * Fills a canvas with copies of one rope tile stacked from the top, building a screen-tall rope
 * texture.
 */
package com.sydatro.game.object;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sydatro.game.util.CanvasDrawer;

class TiledRopeDrawer implements CanvasDrawer {
	final SHGameZombieLoader loader;
	private final int totalHeight;
	private final int tileHeight;
	private final Bitmap tile;

	TiledRopeDrawer(SHGameZombieLoader loader, int totalHeight, int partHeight,
			Bitmap part) {
		this.loader = loader;
		this.totalHeight = totalHeight;
		this.tileHeight = partHeight;
		this.tile = part;
	}

	@Override
	public void draw(Canvas canvas, Paint p) {
		// Integer division drops the remainder: 800 px with 64 px tiles gives 12 tiles covering
		// 768 px, leaving the bottom 32 rows undrawn.
		int nTile = totalHeight / tileHeight;
		for (int i = 0; i < nTile; i++) {
			canvas.drawBitmap(tile, 0f, i * tile.getHeight(), p);
		}
		canvas.save();
	}
}
