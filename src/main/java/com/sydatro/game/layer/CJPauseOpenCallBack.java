/*
 * Runs when the pause dialog opens: pauses the whole layer, then resumes the dialog node so its
 * own actions keep running.
 */
package com.sydatro.game.layer;

import com.sydatro.game.util.LogicalHandleCallBack;

import org.cocos2d.nodes.CCNode;

class CJPauseOpenCallBack extends LogicalHandleCallBack
{
  final CCCJNewLayer layer;

  CJPauseOpenCallBack(CCCJNewLayer layer)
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
