/*
 * Runs a timed round on a singleton cocos2d layer: the setup methods build the background, gold
 * box, star bar, timer, buttons, flowers, weapon cards and zombie loader, and start() plays a
 * comet intro whose last action calls callBack_selector_comeTo to begin zombie spawning, the
 * countdown and touch input. Touches go to the weapon loader when inside its upper area, to the
 * weapon cards, and to the skill and pause buttons. Each countdown tick checks the timer and the
 * flowers; when the round ends it stops spawning, raises the black mask and shows a reward dialog
 * whose close leads to CCNewGameLayer. Gold changes flow through applyGoldChange into the shared
 * user data, and the pause dialog's callbacks pause and resume the layer's node tree.
 */
package com.sydatro.game.layer;

import android.view.MotionEvent;

import com.sydatro.game.action.RemoveNodesAction;
import com.sydatro.game.data.DebugLog;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.dialog.CCInGamePauseDialog;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.item.NumberDisplay;
import com.sydatro.game.object.FlowerCreater;
import com.sydatro.game.object.GameWeaponLoader;
import com.sydatro.game.object.SHGameZombieLoader;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.ui.SHRewardDialog;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SpriteHelper;
import com.sydatro.game.util.TouchConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.extensions.CCRemoveTargetSequence;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Most state lives in fields built by the init methods and cleared by releaseResources; one
 * instance is shared through getInstance.
 */
public class CCSHNewLayer extends BaseLayer {
  /**
   * Shared layer, created lazily by getInstance and discarded by initViews.
   */
  private static CCSHNewLayer instance;

  private CCSprite background;
  private CCSprite timeBox;
  private CCMenuItemSprite pauseButton;
  private CCMenuItemSprite skillButton;
  private FlowerCreater flowerCreater;
  private SHGameZombieLoader zombieLoader;
  private GameWeaponLoader weaponLoader;
  private NumberDisplay goldIcon;
  private CCSprite goldBox;
  private ArrayList weaponItems;
  private CCLabelAtlas timeLabel;
  private CCSprite blackMask;
  /**
   * Holds two sprites per star: slot 2i is the empty star and 2i+1 the filled one, so six slots
   * fit a maxStars of 3; a larger maxStars would overrun the array.
   */
  private CCSprite[] starSprites = new CCSprite[6];
  private CCSprite starBar;
  private CCSprite weaponCostBox;
  private CCLabelAtlas weaponCostLabel;

  /**
   * Number of stars in the bar; releaseResources sets it back to 3.
   */
  int maxStars = 3;
  /**
   * Stored star count read in initStarBar, reset to 0 when it reaches maxStars.
   */
  int starCount;
  /**
   * Selected frame shared by every selected card; created on the first call to getSelectedBox.
   */
  CCSprite selectedBox;

  /**
   * Private, so instances come only from getInstance.
   */
  private CCSHNewLayer() {
    weaponItems = new ArrayList();
  }

  /**
   * Only the began event also offers the touch to the weapon cards; ended and moved go just to the
   * weapon loader and the two buttons. Any exception is logged and the event still reaches the
   * superclass.
   */
  @Override
  public boolean ccTouchesBegan(MotionEvent event) {
    try {
      CGPoint touchPoint = TouchConverter.getInstance().convertTouchPoint(this, event);
      // The weapon loader sees the touch only when it falls inside its upperArea rectangle, in
      // layer coordinates after conversion.
      if (CGRect.containsPoint(weaponLoader.upperArea, touchPoint)) {
        weaponLoader.handleTouch(event, touchPoint);
      }
      dispatchTouchToItems(event);
      touchAny(event, new CCMenuItem[]{skillButton, pauseButton});
    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return super.ccTouchesBegan(event);
  }

  @Override
  public boolean ccTouchesEnded(MotionEvent event) {
    try {
      CGPoint touchPoint = TouchConverter.getInstance().convertTouchPoint(this, event);
      if (CGRect.containsPoint(weaponLoader.upperArea, touchPoint)) {
        weaponLoader.handleTouch(event, touchPoint);
      }
      touchAny(event, new CCMenuItem[]{skillButton, pauseButton});
    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return super.ccTouchesEnded(event);
  }

  /**
   * Same routing as ccTouchesEnded.
   */
  @Override
  public boolean ccTouchesMoved(MotionEvent event) {
    try {
      CGPoint touchPoint = TouchConverter.getInstance().convertTouchPoint(this, event);
      if (CGRect.containsPoint(weaponLoader.upperArea, touchPoint)) {
        weaponLoader.handleTouch(event, touchPoint);
      }
      touchAny(event, new CCMenuItem[]{skillButton, pauseButton});
    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return super.ccTouchesMoved(event);
  }

  @Override
  protected void beginLoading() {
    super.beginLoading();
  }

  /**
   * Created disabled, with separate enabled and disabled frames, at the lower right; initSprites
   * adds it to the layer.
   */
  private void createSkillButton() {
    skillButton = CCMenuItemSprite.item(createSprite("Game_UI_Btn_Skill_Enabled.png"), null,
                                        createSprite("Game_UI_Btn_Skill_Disabled.png"), this,
                                        "btnSkill_CallBack");
    skillButton.setIsEnabled(false);
    skillButton.setAnchorPoint(0.5F, 0.5F);
    skillButton.setPosition(761.0F, 96.0F);
    skillButton.setSafePressMode(true);
    skillButton.setSafeResponseTime(1.25F);
    skillButton.setPlaySoundEffect(274);
  }

  /**
   * Pressing it calls btnPause_CallBack, which opens the pause dialog; initSprites adds it at z
   * 10000.
   */
  private void createPauseButton() {
    pauseButton = CCMenuItemSprite.item(createSprite("Game_UI_Btn_Pause.png"), this, "btnPause_CallBack");
    pauseButton.setAnchorPoint(0.5F, 0.5F);
    pauseButton.setPosition(761.0F, 449.0F);
    pauseButton.setAnimPressMode(true);
    pauseButton.setSafePressMode(true);
    pauseButton.setSafeResponseTime(1.25F);
    pauseButton.setPlaySoundEffect(274);
  }

  /**
   * Flowers are spawned right away; their count at round end sets the reward, and their all-hidden
   * state can end the round early.
   */
  private void initFlowerCreater() {
    flowerCreater = FlowerCreater.getInstance();
    flowerCreater.setParentNode(this);
    flowerCreater.init();
    flowerCreater.spawnFlowers();
  }

  /**
   * Order matters: the weapon must be reset and set to card 10015 before initWeaponCost, because
   * refreshWeaponCost reads the current weapon's config; the cards built by setupItems are then
   * refreshed against stored progress.
   */
  private void initWeaponLoader() {
    weaponLoader = GameWeaponLoader.getInstance();
    weaponLoader.setLayer(this);
    weaponLoader.setZOrder(200);
    weaponLoader.setGameType(getPageType());

    weaponLoader.resetWeapon();
    weaponLoader.changeWeaponType(10015);

    initWeaponCost();
    addChild(weaponCostBox, 9999);
    setupItems();
  }

  private void initWeaponCost() {
    weaponCostBox = createSprite("Game_UI_Box_WpnCost.png");
    weaponCostBox.setAnchorPoint(0.5F, 0.5F);
    weaponCostBox.setPosition(400.0F, 17.0F);

    // The atlas maps characters starting at '0', with glyphs 10 by 15 pixels. It starts empty, and
    // refreshWeaponCost fills it.
    weaponCostLabel =
        CCLabelAtlas.label("", "UI/New_Num_x_10x15.png", 10, 15, '0');
    weaponCostBox.addChild(weaponCostLabel);
    // Positions and fills the label once the loader already has a weapon.
    refreshWeaponCost();
  }

  private void initZombieLoader() {
    zombieLoader = SHGameZombieLoader.getInstance();
    zombieLoader.setup(this, 3);
  }

  /**
   * Called from callBack_selector_comeTo once the comet intro ends, so zombies start only after
   * the intro.
   */
  private void startZombieSpawning() {
    zombieLoader.scheduleStart(0.5F);
  }

  /**
   * Half-opaque black sprite kept aside until showMask adds it at the end of the round.
   */
  private void initBlackMask() {
    blackMask = SpriteHelper.getInstance().createColorSprite(ccColor3B.ccBLACK,
                                                             0.5F);
  }

  /**
   * The timer starts at 30 and callBack_selector_timeAction counts it down, so the label text is
   * the round's only clock.
   */
  private void initTimeMode() {
    timeBox = CCSprite.sprite(getFrame("Game_UI_Box_TimeMode.png"));
    timeBox.setAnchorPoint(0.5F, 0.5F);
    timeBox.setPosition(400.0F, 450.0F);

    timeLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png", 16, 22, '0');
    timeLabel.setString(String.valueOf(30));
    timeLabel.setAnchorPoint(0.5F, 0.5F);
    timeLabel.setPosition(timeBox.getContentSizeWidth() * .5F,
                          timeBox.getContentSizeHeight() * .5F);
    timeBox.addChild(timeLabel);
  }

  private void startCountdown() {
    // ticks the time label down once per second
    CCRepeatForever countdown = CCRepeatForever
        .action(CCSequence.actions(CCDelayTime.action(1.0F),
                                   CCCallFuncND.action(this,
                                                       "callBack_selector_timeAction",
                                                       timeLabel)));
    // Running on the label makes the label the sender of each tick; stopAllActions on it in
    // callBack_selector_timeAction ends the loop.
    timeLabel.runAction(countdown);
  }

  /**
   * The reward is 100 per active flower: 4 flowers left gives 400 with a count of 4. Closing the
   * dialog runs createExitCallBack.
   */
  final void showRewardDialog() {
    int flowerCount = flowerCreater.countActiveFlowers();
    SHRewardDialog dialogView =
        SHRewardDialog.create(this, flowerCreater.countActiveFlowers() * 100,
                                     flowerCount);
    dialogView.setCloseCallback(createExitCallBack());
    dialogView.showInParent();
  }

  /**
   * Lazy creation with no locking; initViews clears the held instance so the next call builds a
   * fresh layer.
   */
  public static CCSHNewLayer getInstance() {
    if (instance == null) {
      instance = new CCSHNewLayer();
    }
    return instance;
  }

  /**
   * requireNonNull makes a null card fail here with a NullPointerException rather than later in
   * the handler.
   */
  private CCMenuItemSprite.OnSelectedLogicalHandle createSelectedHandle(
      final CCMenuItemSprite item) {
    return new ItemDeselectHandler(this, Objects.requireNonNull(item));
  }

  /**
   * Offers the touch to each card in list order and stops at the first that reports handling it;
   * returns false for an empty list.
   */
  private boolean dispatchTouchToItems(MotionEvent touch) {
    boolean handled = false;
    for (CardMenuItem item : (ArrayList<CardMenuItem>) weaponItems) {
      handled = item.handleTouch(touch);
      if (handled) {
        break;
      }
    }
    return handled;
  }

  /**
   * Floating label over the gold box: ':' is the character after '9', so with the atlas starting
   * at '0' it selects the glyph after the digits, followed by the amount. It fades over 0.75 s
   * while a 0.5 s eased jump moves it 50 points up, then RemoveNodesAction runs.
   */
  private void showGainLabel(int count) {
    CGPoint position = goldBox.getPosition();
    CCLabelAtlas label =
        CCLabelAtlas.label("", "UI/New_Num_x_20x39.png", 20, 39, '0');
    label.setAnchorPoint(0.5F, 0.5F);
    label.setPosition(position);
    label.setString(":" + count);
    addChild(label, Integer.MAX_VALUE);

    CCFiniteTimeAction action = CCSpawn
        .actions(CCFadeOut.action(0.75F),
                 CCEaseExponentialOut
                     .action(CCJumpBy.action(0.5F, CGPoint.ccp(0.0F, 50.0F),
                           -50.0F, 1)));
    CCFiniteTimeAction removeAction = RemoveNodesAction.create();
    label.runAction(CCSequence.actions(action, removeAction));
  }

  /**
   * Builds one card per shop item, taking the card id from getGold and the slot from WeaponDao.
   * Cards are spaced 51 points apart from x 509, so the third item (index 2) sits at x 611, y 40.
   * Card 10015 hides its count. Each card is kept in weaponItems for touch dispatch and
   * refreshWeaponItems.
   */
  private void createWeaponItems(int zOrder) {
    List shopList = StoreCache.getInstance().getShopItems();
    CGPoint anchorPoint = CGPoint.ccp(509.0F, 40.0F);
    int index = 0;
    for (Iterator it = shopList.iterator(); it.hasNext(); ++index) {
      PlayerInfo info = (PlayerInfo) it.next();
      int itemId = info.getGold();
      boolean isDefaultWeapon = itemId == 10015;
      CCSprite icon = createSprite(info.getTag());
      CardMenuItem item = CardMenuItem
          .create(createSprite("Game_UI_Box_Weapon_Unselect.png"), this,
                  "targetUserWqkItem_CallBack");
      item.setCardId(itemId);
      item.setData(info);
      item.setSlot(WeaponDao.getInstance().getWeapon(itemId));
      item.setAnchorPoint(0.5F, 0.5F);
      item.setPosition(anchorPoint.x + index * 51, anchorPoint.y);
      item.setPlaySoundEffect(275);
      item.setIcon(icon);
      if (isDefaultWeapon) {
        item.setCountVisible(false);
      }
      item.setSelectedLogicalHandle(createSelectedHandle(item));
      addChild(item, zOrder);
      weaponItems.add(item);
    }
  }

  /**
   * The comet starts at scale 0 over a 0.8 black mask placed just below it in z. After a 0.5 s
   * delay it pulses from 0.5 up to 1.25 and back to 1 in 0.42 s, holds 2.5 s and fades 0.25 s,
   * about 3.67 s in all; then both sprites are removed and callBack_selector_comeTo starts play.
   */
  private void playCometAnimation() {
    addFrames("effect/effect_6.plist");
    CCSprite comet = createSprite("effect_cometo_sh.png");
    comet.setScale(0.0F);
    comet.setAnchorPoint(0.5F, 0.5F);
    comet.setPosition(400.0F, 620F - 310.0F);

    addChild(comet, Integer.MAX_VALUE);
    CCSprite mask = SpriteHelper.getInstance()
                                .createColorSprite(ccColor3B.ccBLACK, 0.8F);
    mask.setAnchorPoint(0.5F, 0.5F);
    mask.setPosition(400.0F, 620F - 380.0F);
    addChild(mask, Integer.MAX_VALUE - 1);

    CCFiniteTimeAction sequence =
        CCSequence.actions(CCDelayTime.action(0.5F),
                           CCScaleTo.action(0.075F, 0.5F),
                           CCScaleTo.action(0.075F, 1.0F),
                           CCScaleTo.action(0.05F, 1.25F),
                           CCScaleTo.action(0.075F, 1.0F),
                           CCScaleTo.action(0.07F, 1.075F),
                           CCScaleTo.action(0.075F, 1.0F),
                           CCDelayTime.action(2.5F),
                           CCFadeOut.action(0.25F),
                           CCRemoveTargetSequence.action(comet, mask),
                           CCCallFunc.action(this,
                                             "callBack_selector_comeTo"));

    comet.runAction(sequence);
  }

  private void initBackground() {
    background = createSprite("Bg_GameMode_SH_Frame.jpg");
    background.setAnchorPoint(0.0F, 0.0F);
    background.setPosition(0.0F, 0.0F);
    addChild(background, 0);
  }

  private void initGoldBox() {
    goldBox = createSprite("Game_UI_Box_Gold.png");
    goldBox.setAnchorPoint(0.5F, 0.5F);
    goldBox.setPosition(120.0F, 40.0F);
    initGoldIcon();
  }

  private void initGoldIcon() {
    goldIcon = NumberDisplay.create();
    goldBox.addChild(goldIcon, 0);
    refreshGold(0);
  }

  /**
   * Stars are drawn for the stored count; a full bar (count equal to maxStars) is first cleared to
   * 0 and saved, so the new round starts empty.
   */
  private void initStarBar() {
    UserStateManager manager = UserStateManager.getInstance();
    starCount = manager.getSmallgameStarCount();
    if (starCount == maxStars) {
      starCount = 0;
      manager.setSmallgameStarCount(starCount);
    }
    starBar = createSprite("Game_UI_Box_GameStar.png");
    starBar.setAnchorPoint(0.5F, 0.5F);
    starBar.setPosition(121.0F, 80.0F);

    for (int index = 0; index < maxStars; ++index) {
      int beforeStarIndex = index * 2;
      int afterSTartIndex = index * 2 + 1;
      CGPoint anchorPoint = CGPoint.ccp(0.5F, 0.5F);
      // Stars sit at x 85, 120 and 155 for indices 0 to 2.
      CGPoint position = CGPoint.ccp(index * 35 + 85.0F, 80.0F);
      CCSprite beforeStar = createSprite("Game_UI_Img_Star_End.png");
      beforeStar.setAnchorPoint(anchorPoint);
      beforeStar.setPosition(position);
      CCSprite afterStar = createSprite("Game_UI_Img_Star.png");
      afterStar.setAnchorPoint(anchorPoint);
      afterStar.setPosition(position);
      // A filled star shows when its index is below the stored count, read again after any reset;
      // a count of 2 shows stars 0 and 1.
      afterStar.setVisible(index <= manager.getSmallgameStarCount() - 1);
      starSprites[beforeStarIndex] = beforeStar;
      starSprites[afterSTartIndex] = afterStar;
    }
  }

  /**
   * Cards are added at z 100, then enabled and labelled from stored progress.
   */
  private void setupItems() {
    createWeaponItems(100);
    refreshWeaponItems();
  }

  /**
   * params must be [Integer amount, Boolean save flag]. A wrong type or too few entries throws inside
   * onHandle and is only logged.
   */
  @Override
  public LogicalHandleCallBack createCallBack(final Object sender,
                                              final Object... params) {
    return new LogicalHandleCallBack() {
      @Override
      public void onHandle() {
        try {
          int goldCount = (Integer) params[0];
          boolean needUpdateDB = (Boolean) params[1];
          applyGoldChange(goldCount, needUpdateDB);
        } catch (Exception e) {
          LogUtil.logException(e);
        }
      }
    };
  }

  /**
   * Only a positive amount shows the floating label; the number shown is the total coins in user
   * data, not the amount passed, so refreshGold(0) just redraws the total.
   */
  public void refreshGold(int gold) {
    boolean isGainGold = gold > 0;
    if (isGainGold) {
      showGainLabel(gold);
    }
    // goldIcon is null before initGoldIcon and after releaseResources; the gain label above still
    // runs then.
    if (goldIcon != null) {
      goldIcon.setAnchorPoint(0.5F, 0.5F);
      goldIcon.setPosition(68.0F, 17.0F);
      goldIcon.setNumber(UserDataManager.userData.getCoins(), true);
    }
  }

  /**
   * A positive amount counts as earned and anything else as spent, both stored as absolute values.
   * For example, -30 adds 30 to spent. The change is saved only when needUpdateDB is true.
   */
  public void applyGoldChange(int goldCount, boolean needUpdateDB) {
    try {
      // Coins change by the signed amount first, so refreshGold below shows the new total.
      UserDataManager.userData.addCoins(goldCount);
      if (goldCount > 0) {
        UserDataManager.userData.addGoldEarned(Math.abs(goldCount));
      } else {
        UserDataManager.userData.addGoldSpent(Math.abs(goldCount));
      }
      refreshGold(goldCount);
      // The result of saveGold is only logged.
      if (needUpdateDB) {
        DebugLog.logMessage("Update data to [userdata] is "
            + UserDataManager.getInstance().saveGold(UserDataManager.userData));
      }
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Depth-first walk that pauses every descendant's scheduler and actions but not the parent node
   * itself; onReady calls it with this layer.
   */
  public void pauseAllNodes(CCNode parent) {
    if (parent != null && parent.getChildren() != null) {
      List childList = parent.getChildren();
      Iterator iterator = childList.iterator();
      while (iterator.hasNext()) {
        CCNode node = (CCNode) iterator.next();

        node.pauseSchedulerAndActions();
        if (node.getChildren() != null) {
          pauseAllNodes(node);
        }
      }
    }

  }

  /**
   * Detaches the nodes this layer created, recycles the zombie loader, releases the weapon loader,
   * clears the card list and nulls the fields; the star fields return to their start values and
   * the director's cached data is purged. initViews calls it on the previous instance.
   */
  protected void releaseResources() {
    if (background != null) {
      background.removeSelf();
    }

    if (pauseButton != null) {
      pauseButton.removeSelf();
    }

    if (skillButton != null) {
      skillButton.removeSelf();
    }

    if (zombieLoader != null) {
      zombieLoader.recycle();
    }

    if (selectedBox != null) {
      selectedBox.removeSelf();
    }

    if (weaponLoader != null) {
      weaponLoader.release();
    }

    if (goldIcon != null) {
      goldIcon.removeSelf();
    }

    if (goldBox != null) {
      goldBox.removeSelf();
    }

    if (weaponItems != null) {
      weaponItems.clear();
    }

    if (timeLabel != null) {
      timeLabel.removeSelf();
    }

    if (timeBox != null) {
      timeBox.removeSelf();
    }

    if (blackMask != null) {
      blackMask.removeSelf();
    }

    if (starBar != null) {
      starBar.removeSelf();
    }

    if (weaponCostBox != null) {
      weaponCostBox.removeSelf();
    }

    if (weaponCostLabel != null) {
      weaponCostLabel.removeSelf();
    }

    background = null;
    pauseButton = null;
    skillButton = null;
    starSprites = null;
    zombieLoader = null;
    selectedBox = null;
    weaponLoader = null;
    goldIcon = null;
    goldBox = null;
    weaponItems = null;
    timeLabel = null;
    timeBox = null;
    blackMask = null;
    starBar = null;
    weaponCostLabel = null;
    weaponCostBox = null;
    maxStars = 3;
    starCount = 0;
    CCDirector.sharedDirector().purgeCachedData();
  }

  /**
   * Adds the mask on first use and only moves it to the new z order after that, so repeated calls
   * never add it twice.
   */
  public void showMask(int zOrder) {
    if (!containsChild(blackMask, false)) {
      addChild(blackMask, zOrder);
    } else {
      reorderChild(blackMask, zOrder);
    }
  }

  /**
   * Mirror of pauseAllNodes, used by onLoaded.
   */
  public void resumeAllNodes(CCNode parent) {
    if (parent != null && parent.getChildren() != null) {
      List childList = parent.getChildren();
      Iterator iterator = childList.iterator();
      while (iterator.hasNext()) {
        CCNode node = (CCNode) iterator.next();
        node.resumeSchedulerAndActions();
        if (node.getChildren() != null) {
          resumeAllNodes(node);
        }
      }
    }

  }

  /**
   * Touch is turned off before the dialog opens; the dialog's open callback pauses the node tree
   * and its close callback resumes it and decides whether touch comes back.
   */
  public void btnPause_CallBack(Object sender) {
    try {
      CCMenuItemSprite item = (CCMenuItemSprite) sender;
      item.getVisible();
      setIsTouchEnabled(false);
      CCInGamePauseDialog dialogView = CCInGamePauseDialog.attachToLayer(this);
      dialogView.setOpenCallback(createPauseCallBack());
      dialogView.setCloseCallback(createResumeCallBack());
      dialogView.showInParent();
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  public void btnSkill_CallBack(Object sender) {
    try {
      CCMenuItemSprite item = (CCMenuItemSprite) sender;
      item.getVisible();
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  @Override
  protected boolean shouldPreload() {
    return false;
  }

  /**
   * Last step of the comet sequence; touch stays off from start() until here.
   */
  public void callBack_selector_comeTo() {
    try {
      startZombieSpawning();
      startCountdown();
      setIsTouchEnabled(true);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  public void callBack_selector_timeAction(Object sender) {
    try {
      CCLabelAtlas label = (CCLabelAtlas) sender;
      // The label holds the remaining seconds, starting at 30: each tick lowers it by one and the
      // tick that reads 1 ends the round, so from 30 it ends on the 30th tick, about 30 s after
      // startCountdown.
      int time = Integer.valueOf(label.getString());
      boolean isTimeOut = time == 1;
      // the round ends when time runs out or no flower is left
      if (isTimeOut || flowerCreater.isAllHidden()) {
        label.setString("00");
        label.stopAllActions();
        setIsTouchEnabled(false);
        zombieLoader.stopLoading();
        // Integer.MAX_VALUE - 1 puts the mask just under anything added at Integer.MAX_VALUE.
        showMask(2147483646);
        showRewardDialog();
      } else {
        label.setString(String.valueOf(--time));
      }
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  @Override
  protected void setupLayer() {
    addJpgFrames("background/Bg_GameMode_SH.plist");
    initBackground();
    addNode(background);
  }

  @Override
  protected void setupMenus() {
    initBackground();
    initBlackMask();
    initTimeMode();
    initGoldBox();
    initStarBar();
    createSkillButton();
    createPauseButton();
    initFlowerCreater();
    initWeaponLoader();
    initZombieLoader();
  }

  @Override
  protected void start() {
    super.start();
    setIsTouchEnabled(false);
    playPageSound(true);
    playCometAnimation();
  }

  /**
   * Progress is keyed by getQuoteId and looked up by the slot's id. A card with no progress
   * entry is disabled and shows 0. The method returns early when there are no cards or no
   * progress.
   */
  public void refreshWeaponItems() {
    // The player level is compared with each slot's use level.
    int level = UserStateManager.getInstance().getLevel();
    try {
      if (weaponItems == null || weaponItems.isEmpty()) {
        return;
      }

      List progressList = UserWeaponDao.getInstance().getAll();
      if (progressList.isEmpty()) {
        return;
      }

      HashMap progressMap = new HashMap();
      Iterator iterator = progressList.iterator();

      while (iterator.hasNext()) {
        LevelProgress progress = (LevelProgress) iterator.next();
        // When two entries share an id, the later one wins.
        progressMap.put(progress.getQuoteId(), progress);
      }

      iterator = weaponItems.iterator();

      while (iterator.hasNext()) {
        CardMenuItem item = (CardMenuItem) iterator.next();
        LevelConfig config = item.getSlot();
        if (progressMap.containsKey(config.getId())) {
          LevelProgress progress = (LevelProgress) progressMap
              .get(config.getId());
          int nowUse = progress.getNowUse();
          int currentCount = progress.getItemCount();
          // A nowUse of 1 marks this weapon as selected, so it gets the selected frame. Every
          // such card shares one selectedBox sprite.
          boolean selected = nowUse == 1;
          boolean levelTooLow = config.isBelowUseLevel(level);
          boolean isDefaultWeapon = config.getId() == 10015;
          item.setIsEnabled(!levelTooLow);
          if (selected) {
            item.setOverlay(getSelectedBox());
          }

          // every weapon except the default one (10015) is disabled and shows its count
          if (!isDefaultWeapon) {
            item.setIsEnabled(false);
            item.setCountText(currentCount);
          }
        } else {
          item.setIsEnabled(false);
          item.setCountText(0);
        }
      }
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  @Override
  protected void initSprites() {
    addChild(goldBox, 100);
    addChild(skillButton, 100);
    addChild(starBar, 9999);
    addChildren(10000, starSprites);
    addChild(timeBox, 10000);
    addChild(pauseButton, 10000);
    flowerCreater.attachTo(this, 2);
  }

  @Override
  protected void initLogic() {
    addJpgFrames("background/Bg_GameMode_SH.plist");
    addFrames("UI/Game_UI.plist");
    addFrames("UI/Store_UI.plist");
  }

  @Override
  protected void initViews() {
    if (instance != null) {
      instance.releaseResources();
      instance = null;
    }

  }

  /**
   * A single shared sprite, so every card given an overlay receives the same node.
   */
  public CCSprite getSelectedBox() {
    if (selectedBox == null) {
      selectedBox = createSprite("Game_UI_Box_Weapon_Selected.png");
    }

    return selectedBox;
  }

  /**
   * Pauses the tree through onReady, then resumes the node passed as owner so it keeps running
   * while everything else is paused.
   */
  LogicalHandleCallBack createPauseCallBack() {
    return new LogicalHandleCallBack() {
      @Override
      public void handleWith(Object owner, Object... params) {
        onReady();
        CCNode node = (CCNode) owner;
        node.resumeSchedulerAndActions();
      }
    };
  }

  @Override
  public void onRefresh() {
    if (!isLoading()) {
      setLoading(true);
      btnPause_CallBack(pauseButton);
    }
  }

  @Override
  public void onReady() {
    setLoading(true);
    setIsTouchEnabled(!isLoading());
    pauseAllNodes(this);
  }

  @Override
  public void onLoaded() {
    setLoading(false);
    setIsTouchEnabled(!isLoading());
    resumeAllNodes(this);
  }

  /**
   * onLoaded resumes the tree and sets touch from the loading flag, then params[0] overrides it: 1
   * turns touch on and any other value, such as 0, keeps it off.
   */
  LogicalHandleCallBack createResumeCallBack() {
    return new LogicalHandleCallBack() {
      @Override
      public void handleWith(Object owner, Object... params) {
        CCSHNewLayer.this.onLoaded();
        int flag = (Integer) params[0];
        CCSHNewLayer.this.setIsTouchEnabled(flag == 1);
      }
    };
  }

  /**
   * An exception from the weapon chain is logged and leaves the label unchanged.
   */
  public void refreshWeaponCost() {
    try {
      weaponLoader.getWeapon().getWeaponConfig().getConfig().getCostMoney();
      weaponCostLabel.setAnchorPoint(0.5F, 0.5F);
      weaponCostLabel.setPosition(94.0F, 14.0F);
      weaponCostLabel.setString(String.valueOf(0));
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Leaves for CCNewGameLayer, passing this layer's banner name as its path.
   */
  LogicalHandleCallBack createExitCallBack() {
    return new LogicalHandleCallBack() {
      @Override
      public void onHandle() {
        CCNewGameLayer layer = CCNewGameLayer.getInstance();
        layer.setPath(getBannerName());
        showLayer(layer);
      }
    };
  }

  /**
   * Switches the weapon loader to the tapped card's id, then refreshes the cards so the selected
   * frame follows stored progress.
   */
  public void targetUserWqkItem_CallBack(Object sender) {
    try {
      CardMenuItem item = (CardMenuItem) sender;
      weaponLoader.changeWeaponType(item.getCardId());
      refreshWeaponItems();
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * sender must be an Object[] holding [Integer amount, Boolean save flag]. Anything else is only
   * logged.
   */
  public void updateUserGold_CallBack(Object sender) {
    try {
      Object[] objects = (Object[]) sender;
      int goldCount = (Integer) objects[0];
      boolean needUpdateDB = (Boolean) objects[1];
      applyGoldChange(goldCount, needUpdateDB);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  @Override
  public String getBannerName() {
    return "主游戏_守护模式";
  }
}
