// Stand-in for the cocos2d-android engine's ccMacros: the two helpers the game calls.
package org.cocos2d.config;

import org.cocos2d.nodes.CCDirector;

public class ccMacros {
	public static void printStackTrace(Exception e) {
		e.printStackTrace();
	}

	/** Ends the director: stops the frame loop and detaches it from its view. */
	public static void CC_DIRECTOR_END() {
		CCDirector.sharedDirector().end();
	}
}
