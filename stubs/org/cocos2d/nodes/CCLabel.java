// Stand-in for the cocos2d-android engine's CCLabel: a sprite that keeps its string; nothing is
// rendered. Content size: one font size per wide (CJK) character, half of it per other character,
// by one font size high.
package org.cocos2d.nodes;

public class CCLabel extends CCSprite {
	private final float fontSize;
	private String string;

	protected CCLabel(String string, String fontName, float fontSize) {
		this.fontSize = fontSize;
		setString(string);
	}

	/** The project's 4-argument form; the int (alignment) does not change anything here. */
	public static CCLabel makeLabel(String string, String fontName, float fontSize, int alignment) {
		return new CCLabel(string, fontName, fontSize);
	}

	public String getString() {
		return string;
	}

	public void setString(String s) {
		string = s;
		float w = 0;
		for (int i = 0; i < s.length(); i++) {
			// An estimate; the engine measures the rendered text.
			w += s.charAt(i) >= 0x2E80 ? fontSize : fontSize / 2;
		}
		setContentSize(w, fontSize);
	}
}
