package com.sydatro.game.layer;

import org.cocos2d.layers.CCLayer;

/**
 * Layer type the tutorial's exit callback hands to GlobalProcessManager. No layer of the game is
 * one, so that callback's hand-over path fails its cast if it is ever reached.
 */
abstract class PowerUIBaseLayer extends CCLayer {
}
