/*
 * Runs when the pause dialog closes: resumes the layer, then turns touch on only if params[0]
 * equals 1.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CJPauseCloseCallBack extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;

  CJPauseCloseCallBack(CCCJNewLayer layer)
  {
    this.layer = layer;
  }

  @Override
  public void handleWith(Object sender, Object... params)
  {
    this.layer.onLoaded();
    int resumeGame = ((Integer)params[0]).intValue();
    this.layer.setIsTouchEnabled(resumeGame == 1);
  }
}
