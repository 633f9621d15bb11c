/*
 * Builds a row of DigitReel nodes, one per decimal place, and scrolls each reel to its digit.
 * setNumberClamped first clamps the number, rebuilds the reels only when the digit count changes,
 * then sets every reel's index.
 */
package com.sydatro.game.item;

import com.badlogic.gdx.utils.Array;

import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class NumberDisplay extends CCNode {

    public static NumberDisplay create(){
        return new NumberDisplay();
    }

    private NumberDisplay(){

    }

    /**
     * Place 0 is the leftmost, most significant digit; each reel is 14 px to the right of the
     * previous one and is tagged with its place.
     */
    private void buildDigits(int numDigits){
        for(int digitPlace = 0; digitPlace < numDigits; ++digitPlace){
            Array digitNodes = new Array(10);

            for(int digit = 0; digit < 10; ++digit){
                CCLabelAtlas digitNode = CCLabelAtlas.label("", "UI/New_Num_x_14x25.png", 14, 25, '0');
                digitNode.setString("" + digit);
                digitNodes.add(digitNode);
            }

            DigitReel digitReel = DigitReel.create(digitNodes);
            digitReel.setPosition(digitPlace * 14, 0);
            addChild(digitReel, 0, digitPlace);
        }
        setContentSize(CGSize.make(numDigits * 14, 25));
    }

    //for establishing how many digits to declare
    private int digitCount(int number){
        return String.valueOf(number).length();
    }

    //uses value for clamping, not base number
    private void updateDigits(int number, int clampValue, boolean animate){
        int digitCount = digitCount(number);
        value = Math.max(Math.min(number, clampValue), 0);

        for(int i = 0; i < digitCount; ++i){
            DigitReel digit = (DigitReel) getChildByTag(i);
            // For value 305 with three digits, the reels get 305/100%10 = 3, 305/10%10 = 0 and
            // 305/1%10 = 5.
            digit.setIndex((value)/(int) Math.pow(10, (digitCount - i -1)) % 10, animate);
        }
    }

    public void setNumberClamped(int number, int clampValue, boolean animate){
        // The reels follow the clamped number, as updateDigits shows it.
        number = Math.max(Math.min(number, clampValue), 0);
        int digitCount = digitCount(number);
        if(null == children_ || children_.size() != digitCount){
            removeAllChildren(true);
            buildDigits(digitCount);
        }

        updateDigits(number, clampValue, animate);
    }

    public void setNumber(int number, boolean animate){
        setNumberClamped(number, 999999, animate);
    }

    private int value;
}
