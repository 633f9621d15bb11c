package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCNode;

class CCCJNewLayer$3 extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;

  CCCJNewLayer$3(CCCJNewLayer layer)
  {
    this.layer = layer;
  }

  @Override
  public void handleWith(Object sender, Object... params)
  {
    this.layer.onReady();
    ((CCNode)sender).resumeSchedulerAndActions();
  }
}
