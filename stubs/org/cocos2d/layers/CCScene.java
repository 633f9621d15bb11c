// Stand-in for the cocos2d-android engine's CCScene: the root node the director runs, of the
// window's size, anchor (0, 0).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}

	protected CCScene() {
		CGSize s = CCDirector.sharedDirector().winSize();
		setContentSize(s.width, s.height);
	}
}
