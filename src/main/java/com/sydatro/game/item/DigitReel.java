/*
 * Shows one decimal digit as a vertical strip of ten nodes that scrolls so the chosen digit sits
 * at the reel's origin. A scissor rectangle during drawing hides the other nine digits.
 */
package com.sydatro.game.item;

import com.badlogic.gdx.utils.Array;
import com.sydatro.game.util.ScreenConfig;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class DigitReel extends CCNode {


    public static DigitReel create(Array digitNodes){
        DigitReel digitReel = new DigitReel();
        digitReel.layoutDigits(digitNodes,0);
        return digitReel;
    }

    private DigitReel(){}

    /**
     * Exactly ten nodes are read, indexes 0 to 9, and each is tagged with its digit value. They
     * are spaced two node-heights apart, so digit 3 of height 25 sits at y = 150.
     */
    private void layoutDigits(Array digitNodes,int initialIndex){
        digits = CCNode.node();
        for (int i=0;i < 10; i++){
            CCNode digitNode = (CCNode) digitNodes.get(i);
            digitNode.setPosition(CGPoint.make(0.0f, 2.0f * digitNode.getContentSize().height * i));
            digits.addChild(digitNode, 0, i);
        }

        addChild(digits);
        setIndex(initialIndex, false);
    }

    public void setIndex(int idx, boolean animate){
        // index starts at 0 and create passes 0, so the first layout does not scroll. Digit 0 is
        // already at y = 0.
        if(index != idx){
            index = idx;
            scrollTo(index, animate);
        }
    }

    public void scrollTo(int idx, boolean animate){
        CCNode digit = digits.getChildByTag(idx);
        CGPoint digitPos = digit.getPosition();

        if(animate){
            // Stopping the running move first keeps rapid updates from fighting, so the newest
            // target wins.
            digits.stopAllActions();
            CCMoveTo scrollTo = CCMoveTo.action(0.5f, CGPoint.make(0.0f, -digitPos.y));
            digits.runAction(scrollTo);
        }else
            digits.setPosition(CGPoint.make(0.0f, -digitPos.y));
    }

    @Override
    public void removeSelf(){
        super.removeSelf();
        if(digits != null)
            digits.removeSelf();
        digits = null;
    }

    @Override
    public void visit(GL10 gl){
        // Only one digit window is drawn: the clip starts at the reel's world position, its height
        // is one scaled digit height and its width is 1.25 scaled digit widths.
        gl.glEnable(GL10.GL_SCISSOR_TEST);

        CCNode digit = digits.getChildByTag(index);
        CGSize siize = digit.getContentSize();
        siize.width *= ScreenConfig.scaleX;

        CGPoint worldPos = getParent().convertToWorldSpace(getPositionRef().x, getPositionRef().y);

        gl.glScissor((int)worldPos.x, (int)worldPos.y, (int)(1.25f * siize.width), (int)(siize.height * ScreenConfig.scaleY));

        super.visit(gl);
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    private CCNode digits;
    private int index;
}
