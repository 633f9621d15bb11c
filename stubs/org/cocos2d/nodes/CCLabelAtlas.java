// Stand-in for the cocos2d-android engine's CCLabelAtlas: a label drawn from a fixed-size glyph
// image (the image is looked up in the assets, size only); it keeps its string, and its content
// size is string length x glyph width by glyph height.
package org.cocos2d.nodes;

import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

public class CCLabelAtlas extends CCNode implements CCRGBAProtocol {
	private final int itemWidth, itemHeight; // startChar only matters for drawing
	private String string;
	private int opacity_ = 255;
	private ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);

	protected CCLabelAtlas(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		CCTextureCache.sharedTextureCache().addImage(charMapFile);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		setString(string);
	}

	public static CCLabelAtlas label(String string, String charMapFile, int itemWidth, int itemHeight, char startChar) {
		return new CCLabelAtlas(string, charMapFile, itemWidth, itemHeight, startChar);
	}

	public String getString() {
		return string;
	}

	public void setString(String s) {
		string = s;
		setContentSize(s.length() * itemWidth, itemHeight);
	}

	public int getOpacity() {
		return opacity_;
	}

	public void setOpacity(int opacity) {
		opacity_ = opacity;
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}

	public void setColor(ccColor3B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
	}
}
