/*
 * When the reward dialog closes, switches to CCNewGameLayer and passes it this layer's banner name
 * as the path.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CJExitCallBack extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;

  CJExitCallBack(CCCJNewLayer layer)
  {
    this.layer = layer;
  }

  @Override
  public void onHandle()
  {
    CCNewGameLayer mainLayer = CCNewGameLayer.getInstance();
    mainLayer.setPath(this.layer.getBannerName());
    this.layer.showLayer(mainLayer);
  }
}
