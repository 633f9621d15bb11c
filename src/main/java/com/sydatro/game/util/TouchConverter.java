/*
 * Converts an Android touch point into a node's local coordinates. The director first moves the
 * point to OpenGL space, then the node converts it into its own space. The single instance is
 * created lazily on first use.
 */
package com.sydatro.game.util;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class TouchConverter {
	private static TouchConverter instance;
	public static TouchConverter getInstance(){
		if(instance==null){
			instance=new TouchConverter();
		}
		return instance;
	}
	
	public CGPoint convertTouchPoint(CCNode node,MotionEvent event){
		CGPoint screenPoint = CGPoint.zero();
		screenPoint.set(event.getX(), event.getY());
		CGPoint glPoint = CCDirector.sharedDirector().convertToGL(screenPoint);
		return node.convertToNodeSpace(glPoint);
	}
}
