package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

class CCCJNewLayer$6 extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;

  CCCJNewLayer$6(CCCJNewLayer layer)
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
