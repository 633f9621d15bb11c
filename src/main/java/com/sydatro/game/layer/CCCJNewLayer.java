/*
 * Runs a timed zombie round as one shared layer. setupMenus builds the background, timer, gold
 * box, stars, weapon slots and buttons, and initSprites attaches them. start plays an intro
 * animation with touch off; when it ends, callBack_selector_comeTo starts zombie spawning and a
 * one-second countdown on the time label. The last tick stops spawning, masks the screen and opens
 * a reward dialog whose close callback moves to CCNewGameLayer. Gold changes update user data, the
 * gold display and optionally the database, and the pause dialog drives onReady and onLoaded,
 * which pause or resume every descendant node and toggle touch.
 */
package com.sydatro.game.layer;

import android.view.MotionEvent;

import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.dialog.CCInGamePauseDialog;
import com.sydatro.game.object.BubbleLoader;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.ui.CJRewardDialog;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class CCCJNewLayer extends BaseLayer
{
  /**
   * Single shared instance. initNodes creates it lazily and initViews clears it after releasing
   * its resources.
   */
  private static CCCJNewLayer sInstance;
  private CCSprite background;
  /**
   * Three pairs of star sprites: index 2i holds the empty star and 2i+1 holds the filled star
   * drawn over it at the same spot.
   */
  private CCSprite[] starSprites = new CCSprite[6];
  private CCSprite starBox;
  private CCMenuItemSprite skillButton;
  private com.sydatro.game.object.CJGameZombieLoader zombieLoader;
  CCSprite weaponSelectedSprite;
  com.sydatro.game.object.GameWeaponLoader weaponLoader;
  private com.sydatro.game.item.NumberDisplay goldDisplay;
  private CCSprite goldBox;
  /**
   * Weapon slot items, one per shop item, in layout order. refreshWeaponState and dispatchTouch
   * read this list.
   */
  private ArrayList weaponItems = new ArrayList();
  private CCLabelAtlas timeLabel;
  private CCSprite timeBox;
  /**
   * Stars the player holds for this mode, loaded from UserStateManager and reset to 0 once the
   * count reaches maxStars.
   */
  int starCount;
  int maxStars = 3;
  private CCMenuItemSprite pauseButton;
  private CCSprite maskSprite;
  private BubbleLoader bubbleLoader;
  private CCSprite weaponCostBox;
  private CCLabelAtlas weaponCostLabel;

  private CCCJNewLayer() {}

  /**
   * Creates the instance on the first call and returns the same one afterwards. getInstance
   * returns null until this has run, and again after initViews clears it.
   */
  public static CCCJNewLayer initNodes()
  {
    if (sInstance == null) {
      sInstance = new CCCJNewLayer();
    }
    return sInstance;
  }

  public static CCCJNewLayer getInstance()
  {
    return sInstance;
  }

  @Override
  protected void setupLayer()
  {
    addJpgFrames("background/Bg_GameMode_CJ.plist");
    initBackground();
    addNode(this.background);
  }

  /**
   * Order matters here. goldBox must exist before initGoldDisplay adds the display to it, and the
   * weapon loader must be set before initWeaponCost reads it through refreshWeaponCost.
   */
  @Override
  protected void setupMenus()
  {
    initBackground();
    initMask();
    initTimeBox();

    initGoldBox();

    initStars();
    initWeapons();
    initSkillButton();
    initPauseButton();

    initBubbles();
    initWeaponLoader();
    initZombieLoader();
  }

  /**
   * Relies on setupMenus having built these nodes. The z orders of 9999 and 10000 keep the star
   * box, stars, timer and pause button above the weapon slots, which sit at 100.
   */
  @Override
  protected void initSprites()
  {
    addChild(this.goldBox, 100);
    addChild(this.skillButton, 100);
    addChild(this.starBox, 9999);
    addChildren(10000, this.starSprites);
    addChild(this.timeBox, 10000);
    addChild(this.pauseButton, 10000);
  }

  @Override
  protected void initLogic()
  {
    addJpgFrames("background/Bg_GameMode_CJ.plist");
    addFrames("UI/Game_UI.plist");
    addFrames("UI/Store_UI.plist");
  }

  /**
   * Half-transparent black sprite, added later by showMask when the round ends.
   */
  private void initMask() {
    this.maskSprite = com.sydatro.game.util.SpriteHelper.getInstance().createColorSprite(ccColor3B.ccBLACK, 0.5F);
  }

  private void initTimeBox() {
    this.timeBox = CCSprite.sprite(getFrame("Game_UI_Box_TimeMode.png"));
    this.timeBox.setAnchorPoint(0.5F, 0.5F);
    this.timeBox.setPosition(400.0F, 450.0F);
    // The label starts at 30 and is counted down once per second by callBack_selector_timeAction.
    this.timeLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png", 16, 22, '0');
    this.timeLabel.setString(String.valueOf(30));
    this.timeLabel.setAnchorPoint(0.5F, 0.5F);
    this.timeLabel.setPosition(this.timeBox.getContentSizeWidth() * 0.5F, this.timeBox.getContentSizeHeight() * 0.5F);
    this.timeBox.addChild(this.timeLabel);
  }

  private void initGoldBox() {
    this.goldBox = createSprite("Game_UI_Box_Gold.png");
    this.goldBox.setAnchorPoint(0.5F, 0.5F);
    this.goldBox.setPosition(120.0F, 40.0F);
    initGoldDisplay();
  }

  private void initBackground() {
    this.background = createSprite("Bg_GameMode_CJ_Frame.jpg");
    this.background.setAnchorPoint(0.0F, 0.0F);
    this.background.setPosition(0.0F, 0.0F);
    addChild(this.background, 0);
  }

  private void initWeaponLoader() {
    this.weaponLoader = com.sydatro.game.object.GameWeaponLoader.getInstance();
    this.weaponLoader.setLayer(this);
    this.weaponLoader.setZOrder(200);
    this.weaponLoader.setGameType(getPageType());
    this.weaponLoader.resetWeapon();
    initWeaponCost();
    addChild(this.weaponCostBox, 9999);
  }

  private void initBubbles() {
    this.bubbleLoader = BubbleLoader.getInstance();
    this.bubbleLoader.init(this, 1);
    this.bubbleLoader.scheduleLoad();
  }

  private void initWeaponCost() {
    this.weaponCostBox = createSprite("Game_UI_Box_WpnCost.png");
    this.weaponCostBox.setAnchorPoint(0.5F, 0.5F);
    this.weaponCostBox.setPosition(400.0F, 17.0F);
    this.weaponCostLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x15.png", 10, 15, '0');
    this.weaponCostBox.addChild(this.weaponCostLabel);
    refreshWeaponCost();
  }

  private void initZombieLoader() {
    this.zombieLoader = com.sydatro.game.object.CJGameZombieLoader.getInstance();
    this.zombieLoader.setup(this, 2);

    this.zombieLoader.setRange(0.0F, 800.0F, 75.0F, 318.0F);
  }

  /**
   * Releases the current instance's nodes and loaders and drops it, so the next initNodes call
   * builds a fresh layer.
   */
  @Override
  protected void initViews()
  {
    if (sInstance != null) {
      sInstance.releaseResources();

      sInstance = null;
    }
  }

  /**
   * Touch stays off until the intro animation finishes and callBack_selector_comeTo turns it back
   * on.
   */
  @Override
  protected void start()
  {
    super.start();

    setIsTouchEnabled(false);
    playPageSound(true);

    playComeToAnimation();
  }

  /**
   * Pops the intro banner over a dark mask, removes both, then calls callBack_selector_comeTo. The
   * timing adds up to a 0.5 s delay, 0.42 s of scale steps (0.075+0.075+0.05+0.075+0.07+0.075), a
   * 2.5 s hold and a 0.25 s fade, so the round starts about 3.67 s after this call.
   */
  private void playComeToAnimation()
  {
    addFrames("effect/effect_5.plist");
    CCSprite come = createSprite("effect_cometo_cj.png");
    come.setScale(0.0F);
    come.setAnchorPoint(0.5F, 0.5F);
    come.setPosition(400.0F, 310.0F);
    // The banner takes the highest z order and the mask takes the one just below it, so together
    // they cover every other child.
    addChild(come, Integer.MAX_VALUE);
    CCSprite mask = com.sydatro.game.util.SpriteHelper.getInstance().createColorSprite(ccColor3B.ccBLACK, 0.8F);
    mask.setAnchorPoint(0.5F, 0.5F);
    mask.setPosition(400.0F, 240.0F);
    addChild(mask, 2147483646);

    CCFiniteTimeAction delay = CCDelayTime.action(0.5F);
    CCFiniteTimeAction scaleHalf = CCScaleTo.action(0.075F, 0.5F);
    CCFiniteTimeAction scaleFull = CCScaleTo.action(0.075F, 1.0F);
    CCFiniteTimeAction scaleOver = CCScaleTo.action(0.05F, 1.25F);
    CCFiniteTimeAction scaleBack = CCScaleTo.action(0.075F, 1.0F);
    CCFiniteTimeAction scaleBounce = CCScaleTo.action(0.07F, 1.075F);
    CCFiniteTimeAction scaleRest = CCScaleTo.action(0.075F, 1.0F);
    CCFiniteTimeAction hold = CCDelayTime.action(2.5F);
    CCFiniteTimeAction fadeOut = CCFadeOut.action(0.25F);
    // Removes both the banner and the mask before the hand-over callback runs.
    CCFiniteTimeAction removeNodes = CCRemoveTargetSequence.action(come, mask);
    CCFiniteTimeAction comeToDone = CCCallFunc.action(this, "callBack_selector_comeTo");
    CCSequence action = CCSequence.actions(delay, scaleHalf, scaleFull, scaleOver, scaleBack, scaleBounce, scaleRest, hold, fadeOut, removeNodes, comeToDone);
    come.runAction(action);
  }

  private void initPauseButton()
  {
    this.pauseButton = CCMenuItemSprite.item(createSprite("Game_UI_Btn_Pause.png"), this, "btnPause_CallBack");
    this.pauseButton.setAnchorPoint(0.5F, 0.5F);
    // The y value works out to 100 + 60 + 289 = 449.
    this.pauseButton.setPosition(761.0F, 100 + 60 + 289.0F);

    this.pauseButton.setAnimPressMode(true);
    this.pauseButton.setSafePressMode(true);
    this.pauseButton.setSafeResponseTime(1.25F);
    this.pauseButton.setPlaySoundEffect(274);
  }

  private void initSkillButton() {
    this.skillButton = CCMenuItemSprite.item(createSprite("Game_UI_Btn_Skill_Enabled.png"), null, createSprite("Game_UI_Btn_Skill_Disabled.png"), this, "btnSkill_CallBack");
    // Starts disabled, so the disabled sprite is what shows at first.
    this.skillButton.setIsEnabled(false);
    this.skillButton.setAnchorPoint(0.5F, 0.5F);
    this.skillButton.setPosition(761.0F, 96.0F);

    this.skillButton.setSafePressMode(true);
    this.skillButton.setSafeResponseTime(1.25F);
    this.skillButton.setPlaySoundEffect(274);
  }

  private void initStars()
  {
    com.sydatro.game.config.UserStateManager userStateManager = com.sydatro.game.config.UserStateManager.getInstance();
    // A full set of stars is cleared on entry, both in this field and in stored state, so
    // collection starts again from zero.
    this.starCount = userStateManager.getSmallgameStarCount();

    if (this.starCount == this.maxStars) {
      this.starCount = 0;
      userStateManager.setSmallgameStarCount(0);
    }

    this.starBox = createSprite("Game_UI_Box_GameStar.png");
    this.starBox.setAnchorPoint(0.5F, 0.5F);
    // The box centre is x = 80 + 40 + 1 = 121.
    this.starBox.setPosition(80 + 80 / 2 + 1.0F, 80.0F);
    for (int i = 0; i < this.maxStars; i++) {
      int j = i * 2;
      int k = i * 2 + 1;
      CGPoint anchor = CGPoint.ccp(0.5F, 0.5F);
      // x = 85 + 35i, which gives 85, 120 and 155 for the three stars.
      CGPoint pos = CGPoint.ccp(80 + 5 + i * 30 + 5 * i, 80.0F);

      CCSprite emptyStar = createSprite("Game_UI_Img_Star_End.png");
      emptyStar.setAnchorPoint(anchor);
      emptyStar.setPosition(pos);

      CCSprite filledStar = createSprite("Game_UI_Img_Star.png");
      filledStar.setAnchorPoint(anchor);
      filledStar.setPosition(pos);
      // The filled star shows for indexes below the stored count. With 2 stars stored, i = 0 and 1
      // show filled and i = 2 stays empty.
      filledStar.setVisible(i <= userStateManager.getSmallgameStarCount() - 1);

      this.starSprites[j] = emptyStar;
      this.starSprites[k] = filledStar;
    }
  }

  private void initWeapons() {
    createWeaponItems(100);
    refreshWeaponState();
  }

  private void initGoldDisplay()
  {
    this.goldDisplay = com.sydatro.game.item.NumberDisplay.create();
    this.goldBox.addChild(this.goldDisplay, 0);

    updateGold(0);
  }

  /**
   * args must hold an Integer gold amount followed by a Boolean save flag; CJGoldChangeCallBack
   * reads both when it runs.
   */
  @Override
  public LogicalHandleCallBack createCallBack(Object sender, Object... args)
  {
    return new CJGoldChangeCallBack(this, args);
  }

  /**
   * The display always shows the total coins from user data, so addCount only decides whether the
   * floating number runs. A zero or negative amount just refreshes the display.
   */
  public void updateGold(int addCount) {
    boolean isAdd = addCount > 0;
    if (isAdd) {
      showFloatingNumber(addCount);
    }
    if (this.goldDisplay != null) {
      this.goldDisplay.setAnchorPoint(0.5F, 0.5F);
      this.goldDisplay.setPosition(68.0F, 17.0F);
      this.goldDisplay.setNumber(com.sydatro.game.config2.UserDataManager.userData.getCoins(), true);
    }
  }

  private void showFloatingNumber(int number)
  {
    CGPoint p = this.goldBox.getPosition();
    CCLabelAtlas floatingNumber = CCLabelAtlas.label("", "UI/New_Num_x_20x39.png", 20, 39, '0');
    floatingNumber.setAnchorPoint(0.5F, 0.5F);
    floatingNumber.setPosition(p);
    // ':' selects the atlas cell right after '9', because the character map starts at '0'.
    floatingNumber.setString(":" + number);
    addChild(floatingNumber, Integer.MAX_VALUE);

    CCFadeOut fade = CCFadeOut.action(0.75F);
    // Jumps 50 up along a single -50 arc over 0.5 s while fading for 0.75 s. The label is removed
    // once both actions finish.
    CCJumpBy jump = CCJumpBy.action(0.5F, CGPoint.ccp(0.0F, 50.0F), -50.0F, 1);
    CCEaseExponentialOut out = CCEaseExponentialOut.action(jump);
    CCSpawn spawn = CCSpawn.actions(fade, out);
    CCSequence seq = CCSequence.actions(spawn, com.sydatro.game.action.RemoveNodesAction.create());
    floatingNumber.runAction(seq);
  }

  /**
   * Builds one slot per shop item. Each item's getGold is used as the weapon id and its getTag as
   * the icon frame, and the slot is linked to the WeaponDao weapon for that id. Slots run left to
   * right from (509, 40) in 51 px steps, so the third slot sits at x = 611. Pressing a slot calls
   * targetUserWqkItem_CallBack.
   */
  private void createWeaponItems(int zOrder)
  {
    List weapons = com.sydatro.game.config2.StoreCache.getInstance().getShopItems();

    CGPoint origin = CGPoint.ccp(170 + 339.0F, 30 + 10.0F);
    int i = 0;
    for (com.sydatro.game.config.PlayerInfo wqk : (List<com.sydatro.game.config.PlayerInfo>) weapons)
    {
      int weaponId = wqk.getGold();
      boolean isDefaultWeapon = weaponId == 10015;
      CCSprite weaponIcon = createSprite(wqk.getTag());

      com.sydatro.game.item.CardMenuItem item = com.sydatro.game.item.CardMenuItem.create(
        createSprite("Game_UI_Box_Weapon_Unselect.png"), 
        this, 
        "targetUserWqkItem_CallBack");
      item.setCardId(weaponId);
      item.setData(wqk);
      item.setSlot(com.sydatro.game.config2.WeaponDao.getInstance().getWeapon(weaponId));
      item.setAnchorPoint(0.5F, 0.5F);
      item.setPosition(origin.x + 51.0F * i, origin.y);
      item.setPlaySoundEffect(275);
      item.setIcon(weaponIcon);
      // Weapon 10015 shows no count here, and refreshWeaponState also leaves its count text unset.
      if (isDefaultWeapon) {
        item.setCountVisible(false);
      }

      item.setSelectedLogicalHandle(createSelectedHandle(item));
      addChild(item, zOrder);
      this.weaponItems.add(item);

      i++;
    }
  }

  private CCMenuItemSprite.OnSelectedLogicalHandle createSelectedHandle(CCMenuItemSprite btn)
  {
    return new WeaponSlotSelectHandler(this, Objects.requireNonNull(btn));
  }

  @Override
  protected void beginLoading()
  {
    super.beginLoading();
  }

  /**
   * Detaches every node, resets the zombie and bubble loaders, releases the weapon loader and
   * nulls all fields. It then restores maxStars to 3 and starCount to 0 and purges the director's
   * cached data. initViews discards the instance right after this call.
   */
  protected void releaseResources()
  {
    if (this.background != null) {
      this.background.removeSelf();
    }
    if (this.pauseButton != null) {
      this.pauseButton.removeSelf();
    }
    if (this.skillButton != null) {
      this.skillButton.removeSelf();
    }
    if (this.zombieLoader != null) {
      this.zombieLoader.reset(false);
    }
    if (this.weaponSelectedSprite != null) {
      this.weaponSelectedSprite.removeSelf();
    }
    if (this.weaponLoader != null) {
      this.weaponLoader.release();
    }
    if (this.goldDisplay != null) {
      this.goldDisplay.removeSelf();
    }
    if (this.goldBox != null) {
      this.goldBox.removeSelf();
    }
    if (this.weaponItems != null) {
      this.weaponItems.clear();
    }
    if (this.timeLabel != null) {
      this.timeLabel.removeSelf();
    }
    if (this.timeBox != null) {
      this.timeBox.removeSelf();
    }
    if (this.maskSprite != null) {
      this.maskSprite.removeSelf();
    }
    if (this.bubbleLoader != null) {
      this.bubbleLoader.shutdown(false);
    }
    if (this.starBox != null) {
      this.starBox.removeSelf();
    }
    if (this.weaponCostBox != null) {
      this.weaponCostBox.removeSelf();
    }
    if (this.weaponCostLabel != null) {
      this.weaponCostLabel.removeSelf();
    }
    this.background = null;
    this.pauseButton = null;
    this.skillButton = null;
    this.starSprites = null;
    this.zombieLoader = null;
    this.weaponSelectedSprite = null;
    this.weaponLoader = null;
    this.goldDisplay = null;
    this.goldBox = null;
    this.weaponItems = null;
    this.timeLabel = null;
    this.timeBox = null;
    this.maskSprite = null;
    this.bubbleLoader = null;
    this.starBox = null;
    this.weaponCostLabel = null;
    this.weaponCostBox = null;
    this.maxStars = 3;
    this.starCount = 0;
    CCDirector.sharedDirector().purgeCachedData();
  }

  /**
   * Matches each slot's weapon against the stored weapon progress rows to set the slot's enabled
   * state, count and selected overlay. It returns unchanged when there are no slots or no rows,
   * and any exception is logged rather than thrown.
   */
  public void refreshWeaponState()
  {
    int level = com.sydatro.game.config.UserStateManager.getInstance().getLevel();
    try {
      if ((this.weaponItems == null) || (this.weaponItems.isEmpty())) {
        return;
      }
      List weaponProgress = com.sydatro.game.config2.UserWeaponDao.getInstance().getAll();
      if (weaponProgress.isEmpty()) {
        return;
      }
      Map progressMap = new HashMap();
      for (LevelProgress p : (List<LevelProgress>) weaponProgress) {
        // Progress rows are keyed by getQuoteId, and that key is matched against the slot's
        // weapon id below.
        progressMap.put(Integer.valueOf(p.getQuoteId()), p);
      }

      for (com.sydatro.game.item.CardMenuItem item : (ArrayList<com.sydatro.game.item.CardMenuItem>) this.weaponItems) {
        LevelConfig weapon = item.getSlot();
        if (progressMap.containsKey(Integer.valueOf(weapon.getId()))) {
          LevelProgress progress = (LevelProgress)progressMap.get(Integer.valueOf(weapon.getId()));

          int nowUse = progress.getNowUse();
          int itemCount = progress.getItemCount();
          boolean selected = nowUse == 1;
          // When isBelowUseLevel reports true for the current player level, the slot is disabled.
          boolean mustLevelupFirst = weapon.isBelowUseLevel(level);
          boolean isDefaultWeapon = weapon.getId() == 10015;
          item.setIsEnabled(!mustLevelupFirst);
          // Every slot marked in use gets the same cached sprite from getWeaponSelectedSprite.
          if (selected) {
            CCSprite selectedSprite = getWeaponSelectedSprite();
            item.setOverlay(selectedSprite);
          }

          if (!isDefaultWeapon) {
            item.setCountText(itemCount);
          }
        }
        else {
          // A weapon with no progress row is disabled and shows a count of 0.
          item.setIsEnabled(false);
          item.setCountText(0);
        }
      }
    }
    catch (Exception e)
    {
      LogUtil.logException(e);
    }
  }

  @Override
  protected boolean shouldPreload()
  {
    return false;
  }

  /**
   * Created on the first request and reused after that; releaseResources removes and clears it.
   */
  public CCSprite getWeaponSelectedSprite() {
    if (this.weaponSelectedSprite == null) {
      this.weaponSelectedSprite = createSprite("Game_UI_Box_Weapon_Selected.png");
    }
    return this.weaponSelectedSprite;
  }

  /**
   * Ignored while already loading. Otherwise marks loading and opens the pause dialog as if the
   * pause button had been pressed.
   */
  @Override
  public void onRefresh()
  {
    if (isLoading()) {
      return;
    }

    setLoading(true);
    btnPause_CallBack(this.pauseButton);
  }

  /**
   * Run through the pause dialog's open callback. It marks loading, which turns touch off, and
   * pauses every descendant node.
   */
  @Override
  public void onReady()
  {
    setLoading(true);
    setIsTouchEnabled(!isLoading());
    pauseAll(this);
  }

  /**
   * Reverses onReady: clears loading, turns touch back on and resumes every descendant node.
   */
  @Override
  public void onLoaded()
  {
    setLoading(false);
    setIsTouchEnabled(!isLoading());
    resumeAll(this);
  }

  /**
   * The open callback pauses the layer, the close callback resumes it, and the reward callback
   * leaves for the main game layer.
   */
  LogicalHandleCallBack createPauseCallback()
  {
    return new CJPauseOpenCallBack(this);
  }

  LogicalHandleCallBack createResumeCallback()
  {
    return new CJPauseCloseCallBack(this);
  }

  LogicalHandleCallBack createRewardCallback() {
    return new CJExitCallBack(this);
  }

  /**
   * Always shows 0 as the cost; the looked-up cost is unused, and the chain only serves to log an
   * exception when no weapon is loaded.
   */
  public void refreshWeaponCost()
  {
    try {
      this.weaponLoader.getWeapon().getWeaponConfig().getConfig().getCostMoney();

      this.weaponCostLabel.setAnchorPoint(0.5F, 0.5F);
      this.weaponCostLabel.setPosition(94.0F, 14.0F);
      this.weaponCostLabel.setString(String.valueOf(0));
    }
    catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Called from callBack_selector_comeTo once the intro animation has ended.
   */
  public void startZombieSpawn() {
    this.zombieLoader.scheduleLoad();
    this.zombieLoader.startReloading();
  }

  /**
   * Any exception in these steps is logged. If it happens before the last step, touch stays off.
   */
  public void callBack_selector_comeTo()
  {
    try
    {
      startZombieSpawn();

      startCountdown();

      setIsTouchEnabled(true);
    }
    catch (Exception e)
    {
      LogUtil.logException(e);
    }
  }

  /**
   * Repeats forever: wait 1 s, then call callBack_selector_timeAction with the time label. The
   * repeat ends only when that callback stops the label's actions.
   */
  private void startCountdown() {
    CCRepeatForever countdownAction = CCRepeatForever.action(
      CCSequence.actions(
      CCDelayTime.action(1.0F), 
      CCCallFuncND.action(this, "callBack_selector_timeAction", this.timeLabel)));
    this.timeLabel.runAction(countdownAction);
  }

  /**
   * Reads the label as an integer and decrements it. Starting from 30, the tick that finds 1 ends
   * the round; that is the 30th tick, about 30 s after the countdown starts. A label that fails to
   * parse throws, and the exception is logged.
   */
  public void callBack_selector_timeAction(Object sender)
  {
    try {
      CCLabelAtlas label = (CCLabelAtlas)sender;
      int second = Integer.valueOf(label.getString()).intValue();
      if (second == 1) {
        // Time is up: stop spawning, cover the field and show the result
        label.setString("00");
        // Stopping the label's actions is what ends the repeating countdown.
        label.stopAllActions();

        setIsTouchEnabled(false);
        this.zombieLoader.stopLoading();
        showMask(2147483646);
        showRewardDialog();
      }
      else {
        second--;
        label.setString(String.valueOf(second));
      }
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Passes the escape and kill counts from the zombie loader. Closing the dialog runs
   * CJExitCallBack.
   */
  final void showRewardDialog() {
    int killCount = this.zombieLoader.getKillCount();
    CJRewardDialog dialog = CJRewardDialog.create(this, this.zombieLoader.getEscapeCount(), killCount);
    dialog.setCloseCallback(createRewardCallback());
    dialog.showInParent();
  }

  /**
   * Offers the touch to each weapon slot in order and stops at the first that handles it. Returns
   * false when none does, including when there are no slots.
   */
  private boolean dispatchTouch(MotionEvent e) {
    boolean isTouchHandled = false;

    for (com.sydatro.game.item.CardMenuItem item : (ArrayList<com.sydatro.game.item.CardMenuItem>) this.weaponItems) {
      isTouchHandled = item.handleTouch(e);
      if (isTouchHandled) {
        break;
      }
    }
    return isTouchHandled;
  }

  /**
   * Switches the weapon loader to the pressed slot's id and refreshes the cost label. The sender
   * must be a CardMenuItem; if it is not, the cast fails and the exception is logged.
   */
  public void targetUserWqkItem_CallBack(Object sender)
  {
    try {
      com.sydatro.game.item.CardMenuItem item = (com.sydatro.game.item.CardMenuItem)sender;
      int weaponId = item.getCardId();

      this.weaponLoader.changeWeaponType(weaponId);
      refreshWeaponCost();
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Adds gold to the coin total, so a negative amount subtracts. The absolute value is then
   * recorded as earned when gold is positive and as spent otherwise, so 0 adds 0 to spent. For
   * gold = -30, coins drop by 30 and spent rises by 30. The display is then refreshed, and the
   * save result is logged only when needUpdateDB is true.
   */
  public void updateUserGold(int gold, boolean needUpdateDB)
  {
    try
    {
      com.sydatro.game.config2.UserDataManager.userData.addCoins(gold);

      if (gold > 0)
        com.sydatro.game.config2.UserDataManager.userData.addGoldEarned(Math.abs(gold));
      else {
        com.sydatro.game.config2.UserDataManager.userData.addGoldSpent(Math.abs(gold));
      }
      updateGold(gold);

      if (needUpdateDB)
        SqlExecutor.logMessage("Update data to [userdata] is " + 
          com.sydatro.game.config2.UserDataManager.getInstance().saveGold(
          com.sydatro.game.config2.UserDataManager.userData));
    }
    catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * Expects sender to be an Object array holding an Integer amount and a Boolean save flag, the
   * same shape CJGoldChangeCallBack reads.
   */
  public void updateUserGold_CallBack(Object sender)
  {
    try {
      Object[] params = (Object[])sender;
      int gold = ((Integer)params[0]).intValue();
      boolean needUpdateDB = ((Boolean)params[1]).booleanValue();
      updateUserGold(gold, needUpdateDB);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * A touch inside the weapon loader's upper area goes to the loader first. The weapon slots and
   * the skill and pause buttons then get the event, errors are logged, and the base class result
   * is returned either way.
   */
  @Override
  public boolean ccTouchesBegan(MotionEvent e)
  {
    try
    {
      CGPoint point = com.sydatro.game.util.TouchConverter.getInstance().convertTouchPoint(this, e);
      if (CGRect.containsPoint(this.weaponLoader.upperArea, point)) {
        this.weaponLoader.handleTouch(e, point);
      }
      dispatchTouch(e);
      touchAny(e, new CCMenuItem[] { this.skillButton, this.pauseButton });
    }
    catch (Exception e1)
    {
      LogUtil.logException(e1);
    }

    return super.ccTouchesBegan(e);
  }

  /**
   * Unlike ccTouchesBegan, end events are not passed to the weapon slots; ccTouchesMoved skips
   * them the same way.
   */
  @Override
  public boolean ccTouchesEnded(MotionEvent e)
  {
    try {
      CGPoint point = com.sydatro.game.util.TouchConverter.getInstance().convertTouchPoint(this, e);
      if (CGRect.containsPoint(this.weaponLoader.upperArea, point)) {
        this.weaponLoader.handleTouch(e, point);
      }

      touchAny(e, new CCMenuItem[] { this.skillButton, this.pauseButton });
    }
    catch (Exception e1)
    {
      LogUtil.logException(e1);
    }

    return super.ccTouchesEnded(e);
  }

  @Override
  public boolean ccTouchesMoved(MotionEvent e)
  {
    try {
      CGPoint point = com.sydatro.game.util.TouchConverter.getInstance().convertTouchPoint(this, e);
      if (CGRect.containsPoint(this.weaponLoader.upperArea, point)) {
        this.weaponLoader.handleTouch(e, point);
      }

      touchAny(e, new CCMenuItem[] { this.skillButton, this.pauseButton });
    }
    catch (Exception e1)
    {
      LogUtil.logException(e1);
    }

    return super.ccTouchesMoved(e);
  }

  /**
   * Adds the mask on first use and only changes its z order after that, since a cocos2d node
   * cannot be added to a parent twice.
   */
  public void showMask(int zOrder) {
    if (!containsChild(this.maskSprite, false))
      addChild(this.maskSprite, zOrder);
    else
      reorderChild(this.maskSprite, zOrder);
  }

  /**
   * Walks the tree depth first and pauses each descendant; node itself is not paused. A null node,
   * or one whose children list is null, is a no-op. resumeAll mirrors this.
   */
  public void pauseAll(CCNode node)
  {
    if ((node == null) || (node.getChildren() == null)) return;

    for (CCNode child : node.getChildren()) {
      child.pauseSchedulerAndActions();
      if (child.getChildren() != null)
        pauseAll(child);
    }
  }

  public void resumeAll(CCNode node)
  {
    if ((node == null) || (node.getChildren() == null)) return;

    for (CCNode child : node.getChildren()) {
      child.resumeSchedulerAndActions();
      if (child.getChildren() != null)
        resumeAll(child);
    }
  }

  /**
   * Turns touch off and opens the pause dialog over this layer, wiring in the callbacks that pause
   * and resume the scene.
   */
  public void btnPause_CallBack(Object sender)
  {
    try
    {
      CCMenuItemSprite item = (CCMenuItemSprite)sender;
      item.getVisible();

      setIsTouchEnabled(false);
      CCInGamePauseDialog dialog = CCInGamePauseDialog.attachToLayer(this);
      dialog.setOpenCallback(createPauseCallback());
      dialog.setCloseCallback(createResumeCallback());
      dialog.showInParent();
    }
    catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  public void btnSkill_CallBack(Object sender)
  {
    try {
      CCMenuItemSprite item = (CCMenuItemSprite)sender;
      item.getVisible();
    }
    catch (Exception e) {
      LogUtil.logException(e);
    }
  }

  /**
   * CJExitCallBack also uses this value as the path it passes to the main game layer.
   */
  @Override
  public String getBannerName()
  {
    return "\u4e3b\u6e38\u620f_\u5f69\u91d1\u6a21\u5f0f";
  }
}
