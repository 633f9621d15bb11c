/*
 * Runs the main shooting screen as one cocos2d layer. It loads sprite sheets, builds the HUD
 * (gold, stars, level bar, weapon cards, skill and mode buttons), wires the weapon and zombie
 * loaders, and routes touches to them. Setup is staged: setupLayer registers
 * callBack_selector_loadSelf with a loading object, and that method runs initLogic, setupMenus,
 * initSprites, initWeapons and initZombieLoader in that order, because sprites need the frame
 * sheets and the cost label needs the loader's weapon. Repeating actions drive the low-balance
 * coin drip, the reward-gold countdown synced with server time and the level bar redraw. The skill
 * starts a chain of callBack_selector_trampleOn steps that stops spawning, kills every zombie and
 * then restores spawning and touch.
 */
package com.sydatro.game.layer;

import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.action.CallBackAction;
import com.sydatro.game.action.RemoveNodesAction;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.database.SqlExecutor;
import com.sydatro.game.config.LevelConfig;
import com.sydatro.game.config.LevelProgress;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.MultipleMode;
import com.sydatro.game.config.PlayerInfo;
import com.sydatro.game.config.SlotInfo;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.StoreCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config2.UserWeaponDao;
import com.sydatro.game.config2.WeaponDao;
import com.sydatro.game.dialog.CCFunnyGameDialog;
import com.sydatro.game.dialog.CCGiftBagDialog;
import com.sydatro.game.dialog.CCGoldGameToast;
import com.sydatro.game.dialog.CCInGamePauseDialog;
import com.sydatro.game.dialog.CCPayGoldDialog;
import com.sydatro.game.dialog.CCUpGradeDialog;
import com.sydatro.game.item.CardMenuItem;
import com.sydatro.game.item.NumberDisplay;
import com.sydatro.game.object.GameWeapon;
import com.sydatro.game.object.GameWeaponLoader;
import com.sydatro.game.object.GameZombieLoader;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;
import com.sydatro.game.util.TouchConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseExponentialOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.extensions.CCRemoveSelf;
import org.cocos2d.actions.instant.extensions.CCRemoveTargetSequence;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCJumpBy;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.actions.interval.custom.CCRunTargetAction;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

/**
 * Many methods wrap their work in a try/catch that only logs, so a null field or a bad cast makes
 * the call stop early instead of crashing the game loop.
 */
public class CCNewGameLayer extends BaseLayer {
    /**
     * Set by getInstance and cleared by initViews; getCurrentInstance returns it without creating
     * one, so it can be null.
     */
    private static CCNewGameLayer instance;
    private CCSprite background;
    CCSprite takeGoldIcon;
    CCSprite selectedSprite;
    CCSprite offlineIcon;
    /**
     * Six slots for three stars: even index 2i holds the grey star and odd index 2i+1 the lit star
     * drawn at the same spot; every star method reads or changes only the odd slots.
     */
    private CCSprite[] starSprites = new CCSprite[6];
    CCLabelAtlas doubleLabel;
    CCLabelAtlas countdownLabel;
    private CCLabelAtlas countdownAtlas;
    private CCLabelAtlas levelLabel;
    private CCLabelAtlas weaponCostLabel;
    private CCMenuItemSprite takeGoldButton;
    private CCMenuItemSprite addGoldButton;
    private CCMenuItemSprite doubleButton;
    private CCMenuItemSprite cjmsButton;
    private CCMenuItemSprite shmsButton;
    private CCMenuItemSprite pauseButton;
    private CCMenuItemSprite skillButton;
    private CCMenuItemSprite giftBagButton;
    private CCSprite starBox;
    private CCSprite levelBox;
    private CCSprite levelBar;
    private CCSprite weaponCostBox;
    CCSprite muleSprite;
    private NumberDisplay goldCoinView;
    private CCSprite goldBox;
    /**
     * Frames loaded with the effect_3_ prefix, only in MULTIPLE_MORE mode; updateMuleNum_CallBack
     * reads indices 0 to 5, and the field stays null in other modes.
     */
    ArrayList muleFrames;
    GameZombieLoader zombieLoader;
    private CCSprite countdownBox;
    GameWeaponLoader weaponLoader;
    CCInGamePauseDialog pauseDialog;
    private GameLoading gameLoading;
    /**
     * One card per shop item, in shop order; dispatchTouchToItems tries them first to last and
     * pickRandomWeaponItem picks by index.
     */
    private ArrayList<CardMenuItem> weaponItems = new ArrayList<>();
    private RandomTaskSystem randomTaskSystem;
    /**
     * Number of stars in a full set; it also bounds every loop over starSprites, which has room
     * for exactly three pairs.
     */
    int maxStars = 3;
    /**
     * Stars lit so far, mirrored into UserStateManager; collectStar sets it to -1 once the set is
     * full so further calls do nothing until resetStars sets it to 0.
     */
    int starCount;

    private CCNewGameLayer() {
    }

    /**
     * Creates the layer on the first call; later calls return the same object until initViews
     * clears the static field.
     */
    public static CCNewGameLayer getInstance() {
        if (instance == null) {
            instance = new CCNewGameLayer();
        }
        return instance;
    }

    /**
     * Wraps a weapon card in a WeaponEquipHandler that receives its selection events;
     * requireNonNull throws NullPointerException at once rather than building a handler for a null
     * card.
     */
    private CCMenuItemSprite.OnSelectedLogicalHandle createSelectedHandle(CCMenuItemSprite menuItemSprite) {
        return new WeaponEquipHandler(this, Objects.requireNonNull(menuItemSprite));
    }

    /**
     * Starts the skill effect: a holder sprite on effectLayer runs two instant calls in order,
     * first killZombie step 1 to stop spawning, then trampleOn step 1 carrying the holder and the
     * z-order at which the boss feet will be added to this layer.
     */
    private void addTrampleEffect(CCLayer effectLayer, int zOrder) {
        CCSprite effectSprite = CCSprite.sprite("point.png");
        effectLayer.addChild(effectSprite, -1);

        CCSequence seq = CCSequence.actions(
                CCCallFuncND.action(this, "callBack_selector_killZombie", new Object[]{1}),
                CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{1, effectSprite, zOrder})
        );
        effectSprite.runAction(seq);
    }

    /**
     * Gives a button a looping ripple: a copy of its own image, centred on it, grows by 1.25 over
     * 0.75 s while fading out over 1.5 s, eased, then PulseResetCallBack runs and the cycle
     * repeats. Nothing is added when the button already has a child tagged 78159. Any failure is
     * logged and the button keeps working without the ripple.
     */
    private void addPulseEffect(CCMenuItemSprite target, String frameName) {
        try {
            CCNode node = target.getChildByTag(78159);
            if (node == null) {
                CGSize size = target.getContentSizeRef();
                final CCSprite pulseSprite = createSprite(frameName);
                pulseSprite.setAnchorPoint(0.5f, 0.5f);
                pulseSprite.setPosition(SpriteHelper.scalePoint(size, 0.5f));
                target.addChild(pulseSprite);
                pulseSprite.runAction(CCRepeatForever.action(CCSequence.actions(
                        CCEaseExponentialOut.action(CCSpawn.actions(
                                CCScaleBy.action(0.75f, 1.25f),
                                CCFadeOut.action(1.5f))
                        ),
                        CallBackAction.create(new PulseResetCallBack(this, pulseSprite))
                )));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Offers the touch to each weapon card in list order and stops at the first one that reports
     * it handled; returns false when no card takes it or the list is empty.
     */
    private boolean dispatchTouchToItems(MotionEvent motionEvent) {
        boolean result = false;
        for (CardMenuItem item : this.weaponItems) {
            result = item.handleTouch(motionEvent);
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * Handed to the SDK through payById(10) in btnShms_CallBack; its onHandle opens the shms
     * layer.
     */
    private LogicalHandleCallBack createShmsCallBack() {
        return new LogicalHandleCallBack() {
            public void onHandle() {
                enterShms();
            }
        };
    }

    /**
     * Pause button in the top-right corner at (761, 449), with safe press mode and a 1.25 s
     * response time, the same values the skill and take-gold buttons use.
     */
    private void initPauseButton() {
        pauseButton = CCMenuItemSprite.item(
                createSprite("Game_UI_Btn_Pause.png"), CCNewGameLayer.this, "btnPause_CallBack");
        pauseButton.setAnchorPoint(0.5f, 0.5f);
        pauseButton.setPosition(761.0f, 449.0f);
        pauseButton.setAnimPressMode(true);
        pauseButton.setSafePressMode(true);
        pauseButton.setSafeResponseTime(1.25f);
        pauseButton.setPlaySoundEffect(274);
    }

    /**
     * Plus button next to the gold box at x 207.5; its callback opens the pay-gold dialog.
     */
    private void initAddGoldButton() {
        addGoldButton = SpriteHelper.createMenuItem("UI/addGold.png", CCNewGameLayer.this, "btnAddGold_CallBack", CGPoint.zero(), -1);
        addGoldButton.setPosition(207.5f, 40.0f);
        addGoldButton.setPlaySoundEffect(274);
    }

    /**
     * The gift bag icon starts its bounce loop as soon as it is built; btnGiftBag_CallBack stops
     * that loop when the icon is tapped.
     */
    private void initGiftBagButton() {
        giftBagButton = SpriteHelper.createMenuItem("GiftBag_UI_Icon.png", CCNewGameLayer.this, "btnGiftBag_CallBack", CGPoint.zero(), -1);
        giftBagButton.setAnimPressMode(false);
        giftBagButton.setPosition(741.25f, 370.0f);
        giftBagButton.setPlaySoundEffect(274);
        playGiftBagBounce();
    }

    /**
     * Order matters: the loader needs this layer, a z-order and the page type before resetWeapon,
     * and initWeaponCost reads weaponLoader.getWeapon(), so the loader must be ready before the
     * cost box is built. schedule(weaponLoader) hands the loader to this layer's scheduler.
     */
    private void initWeapons() {
        this.weaponLoader = GameWeaponLoader.getInstance();
        this.weaponLoader.setLayer(this);
        this.weaponLoader.setZOrder(200);
        this.weaponLoader.setGameType(getPageType());
        this.weaponLoader.resetWeapon();
        schedule(this.weaponLoader);
        initCountdownBox();
        addChild(this.countdownBox, 111);
        initWeaponCost();
        addChild(this.weaponCostBox, 9999);
    }

    /**
     * Builds the cost box at the bottom centre (400, 17) and fills its label from the current
     * weapon's config. There is no catch here, so a null weapon or config throws up into the catch
     * in callBack_selector_loadSelf, which skips the rest of setup.
     */
    private void initWeaponCost() {
        this.weaponCostBox = createSprite("Game_UI_Box_WpnCost.png");
        this.weaponCostBox.setAnchorPoint(0.5f, 0.5f);
        this.weaponCostBox.setPosition(400.0f, 17.0f);
        GameWeapon gameWeapon = this.weaponLoader.getWeapon();
        LevelProgress progress = gameWeapon.getWeaponConfig();
        LevelConfig config = progress.getConfig();
        this.weaponCostLabel = CCLabelAtlas.label("", "UI/New_Num_x_10x15.png", 10, 15, '0');
        this.weaponCostBox.addChild(this.weaponCostLabel);
        updateWeaponCost(config);
    }

    /**
     * Zombies use the rectangle from (0, 75) sized 800 by 318, so y runs from 75 to 393. Frames
     * are preloaded before refreshAvailable is called.
     */
    private void initZombieLoader() {
        this.zombieLoader = GameZombieLoader.getInstance();
        this.zombieLoader.init(this, CGRect.make(0.0f, 75.0f, 800.0f, 318.0f), 2);
        this.zombieLoader.preloadFrames();
        this.zombieLoader.refreshAvailable();
    }

    /**
     * Registers callBack_selector_loadSelf as the loading routine; beginLoading later shows the
     * loading view, and loadSelf hides it once setup ends.
     */
    private void startLoading() {
        this.gameLoading = GameLoading.create(CCNewGameLayer.this);
        this.gameLoading.setLoadingName("callBack_selector_loadSelf");
    }

    private void showLoading() {
        if (this.gameLoading != null) {
            this.gameLoading.load();
            this.gameLoading.startAnimations();
        }
    }

    /**
     * Stops the animations before unloading, then drops the reference, so both showLoading and
     * this method do nothing until startLoading runs again.
     */
    private void hideLoadingView() {
        if (this.gameLoading != null) {
            this.gameLoading.stopAnimations();
            this.gameLoading.unload();
            this.gameLoading = null;
        }
    }

    /**
     * The background image depends on the current multiple mode; anchoring at (0, 0) pins its
     * lower-left corner to the layer origin.
     */
    private void initBackground() {
        background = createSprite(MultipleManager.getInstance().getMode().getFrameImageName());
        background.setAnchorPoint(0.0f, 0.0f);
        background.setPosition(0.0f, 0.0f);
    }

    /**
     * The gold box at (120, 40) must exist before initGoldDisplay, which adds the coin counter to
     * it as a child.
     */
    private void initGoldBox() {
        this.goldBox = createSprite("Game_UI_Box_Gold.png");
        this.goldBox.setAnchorPoint(0.5f, 0.5f);
        this.goldBox.setPosition(120.0f, 40.0f);
        initGoldDisplay();
    }

    /**
     * showGoldGain(0) draws the current balance without the floating label, which only appears for
     * gains above zero.
     */
    private void initGoldDisplay() {
        this.goldCoinView = NumberDisplay.create();
        this.goldBox.addChild(this.goldCoinView, 0);
        showGoldGain(0);
    }

    /**
     * Every second callBack_selector_addGold checks the balance. The repeat is run by goldBox, so
     * it does not start when the box is null.
     */
    private void scheduleAddGold() {
        if (this.goldBox != null) {
            CCRepeatForever repeat = CCRepeatForever.action(CCSequence.actions(
                    CCDelayTime.action(1.0f),
                    CCCallFunc.action(CCNewGameLayer.this, "callBack_selector_addGold")));
            this.goldBox.runAction(repeat);
        }
    }

    /**
     * The countdown box starts hidden; startCountdown shows it only while the balance is 200 coins
     * or less.
     */
    private void initCountdownBox() {
        this.countdownBox = createSprite("Game_UI_Box_Djs.png");
        this.countdownBox.setAnchorPoint(0.0f, 0.0f);
        this.countdownBox.setPosition(136.0f, 41.0f);
        setCountdownVisible(false);
        initCountdownAtlas();
    }

    /**
     * Digits come from a 20x26 atlas starting at '0'; the 60 set here is the value
     * callBack_selector_updateDjsAtlas counts down from.
     */
    private void initCountdownAtlas() {
        this.countdownAtlas = CCLabelAtlas.label("", "UI/New_Num_x_20x26.png", 20, 26, '0');
        this.countdownAtlas.setAnchorPoint(0.5f, 0.0f);
        this.countdownBox.addChild(this.countdownAtlas);
        setCountdownSeconds(60);
    }

    /**
     * The double button is built in every mode but shown and enabled only in MULTIPLE_MORE.
     * muleFrames and muleSprite are created only in that mode, so in other modes the mule
     * callbacks hit a null field and only log the exception.
     */
    private void initDoubleButton() {
        boolean showDouble = false;
        if (MultipleManager.getInstance().getMode() == MultipleMode.MULTIPLE_MORE) {
            showDouble = true;
        }
        this.doubleButton = CCMenuItemSprite.item(
                createSprite("Game_UI_Btn_Double.png"), CCNewGameLayer.this, "btnDouble_CallBack");
        this.doubleButton.setAnchorPoint(0.5f, 0.5f);
        this.doubleButton.setPosition(288.0f, 39.0f);
        this.doubleButton.setVisible(showDouble);
        this.doubleButton.setIsEnabled(showDouble);
        this.doubleButton.setAnimPressMode(true);
        this.doubleButton.setSafePressMode(true);
        this.doubleButton.setSafeResponseTime(0.5f);
        this.doubleButton.setPlaySoundEffect(274);
        CGSize buttonSize = this.doubleButton.getContentSizeRef();
        this.doubleLabel = CCLabelAtlas.label("", "UI/New_Num_x_22x21.png", 22, 21, '0');
        updateDoubleLabel();
        this.doubleButton.addChild(this.doubleLabel, 0);
        if (showDouble) {
            this.muleFrames = loadFrames("effect_3_", ".png", 1, 6);
            this.muleSprite = CCSprite.sprite("point.png");
            this.muleSprite.setAnchorPoint(0.5f, 0.5f);
            this.muleSprite.setPosition(buttonSize.width * 0.5f, buttonSize.height * 0.5f);
            this.doubleButton.addChild(this.muleSprite, 1);
        }
    }

    /**
     * Restores saved star progress. A saved count equal to maxStars, a full set, is reset to 0
     * both here and in storage. Stars sit at x = 85 + 35i, giving 85, 120 and 155 at y 80. Lit
     * star i shows when i <= count - 1: with count 2, stars 0 and 1 show and star 2 stays grey.
     * The visibility test reads storage again, so after the reset it sees 0.
     */
    private void initStarBox() {
        UserStateManager userStateManager = UserStateManager.getInstance();
        this.starCount = userStateManager.getSmallgameStarCount();
        if (this.starCount == this.maxStars) {
            this.starCount = 0;
            userStateManager.setSmallgameStarCount(0);
        }
        this.starBox = createSprite("Game_UI_Box_GameStar.png");
        this.starBox.setAnchorPoint(0.5f, 0.5f);
        this.starBox.setPosition(121.0f, 80.0f);
        for (int i = 0; i < this.maxStars; i++) {
            int grayIndex = i * 2;
            int lightIndex = i * 2 + 1;
            CGPoint anchorPoint = CGPoint.ccp(0.5f, 0.5f);
            CGPoint starPosition = CGPoint.ccp(i * 35 + 85.0f, 80.0f);
            CCSprite grayStar = createSprite("Game_UI_Img_Star_End.png");
            grayStar.setAnchorPoint(anchorPoint);
            grayStar.setPosition(starPosition);
            CCSprite lightStar = createSprite("Game_UI_Img_Star.png");
            lightStar.setAnchorPoint(anchorPoint);
            lightStar.setPosition(starPosition);
            lightStar.setVisible(i <= userStateManager.getSmallgameStarCount() - 1);
            this.starSprites[grayIndex] = grayStar;
            this.starSprites[lightIndex] = lightStar;
        }
    }

    /**
     * Clears progress in memory and storage and hides the three lit stars; the grey stars stay.
     */
    final void resetStars() {
        this.starCount = 0;
        UserStateManager.getInstance().setSmallgameStarCount(this.starCount);
        for (int index = 0; index < this.maxStars; index++) {
            this.starSprites[(index * 2) + 1].setVisible(false);
        }
    }

    /**
     * Cards are created before refreshWeaponItems so it has items to match against the saved
     * weapon records; 100 is the cards' z-order.
     */
    private void initWeaponItems() {
        createWeaponItems(100);
        refreshWeaponItems();
    }

    /**
     * Skill button with an enabled image, no selected image and a disabled image;
     * setSkillEnabled(true) enables it and starts its pulse.
     */
    private void initSkillButton() {
        this.skillButton = CCMenuItemSprite.item(
                createSprite("Game_UI_Btn_Skill_Enabled.png"),
                null,
                createSprite("Game_UI_Btn_Skill_Disabled.png"),
                CCNewGameLayer.this,
                "btnSkill_CallBack");
        this.skillButton.setAnchorPoint(0.5f, 0.5f);
        this.skillButton.setPosition(761.0f, 96.0f);
        this.skillButton.setSafePressMode(true);
        this.skillButton.setSafeResponseTime(1.25f);
        this.skillButton.setPlaySoundEffect(274);
        setSkillEnabled(true);
    }

    /**
     * Runs the skill: a full skill charge is saved back as 0, touch and the skill button are
     * switched off, and the trample effect starts on the shared instance at z-order 80. Touch and
     * the button come back only in killZombie step 3, which the last trample step queues.
     */
    final void useSkill() {
        MultipleManager multipleManager = MultipleManager.getInstance();
        if (multipleManager.isSkillFull()) {
            multipleManager.saveWeaponSkill(0);
        }
        setIsTouchEnabled(false);
        this.skillButton.stopAllActions();
        this.skillButton.setIsEnabled(false);
        addTrampleEffect(getCurrentInstance(), 80);
    }

    /**
     * Handed to the SDK through payById(11) in btnSkill_CallBack; its onHandle runs the skill.
     */
    private LogicalHandleCallBack createSkillCallBack() {
        return new LogicalHandleCallBack() {
            public void onHandle() {
                useSkill();
            }
        };
    }

    /**
     * levelBar starts with user data true, so the first updateLevelBar call draws it. schedule
     * then calls updateLevelBar every frame, and it redraws only while that flag is true, which
     * setLevelBarData(true) sets again.
     */
    private void initLevelBox() {
        this.levelBox = createSprite("Game_UI_Box_Level.png");
        this.levelBox.setAnchorPoint(0.5f, 0.5f);
        this.levelBox.setPosition(144.0f, 448.0f);
        initLevelLabel();
        this.levelBar = createSprite("Game_UI_Bar_Level.png");
        this.levelBar.setUserData(true);
        updateLevelBar(-1.0f);
        schedule("updateLevelBar");
    }

    /**
     * Digits use a 19x20 atlas; updateLevelLabel positions the label and fills it from the saved
     * level.
     */
    private void initLevelLabel() {
        this.levelLabel = CCLabelAtlas.label("", "UI/New_Num_x_19x20.png", 19, 20, '0');
        this.levelBox.addChild(this.levelLabel);
        updateLevelLabel();
    }

    /**
     * Take-gold button at (228, 402). Three children share the spot (65.5, 19.5): the take-gold
     * icon, the offline icon and the countdown label. They are created after the button because
     * each is added to it as a child. Tap feedback comes from a ScaleFeedbackHandler, and pressing
     * calls callBack_selector_getGold.
     */
    private void initTakeGoldButton() {
        this.takeGoldButton = CCMenuItemSprite.item(
                createSprite("Game_UI_Btn_TakeGold.png"),
                CCNewGameLayer.this, "callBack_selector_getGold");
        this.takeGoldButton.setAnchorPoint(0.5f, 0.5f);
        this.takeGoldButton.setPosition(228.0f, 402.0f);
        this.takeGoldButton.setSafePressMode(true);
        this.takeGoldButton.setOnlySelectedMode(true);
        this.takeGoldButton.setSafeResponseTime(1.25f);
        this.takeGoldButton.setPlaySoundEffect(273);
        this.takeGoldButton.setSelectedLogicalHandle(createTakeGoldHandle());
        initTakeGoldIcon();
        initOfflineIcon();
        initCountdownLabel();
    }

    private void initTakeGoldIcon() {
        this.takeGoldIcon = createSprite("Game_UI_Img_TakeGold.png");
        this.takeGoldIcon.setAnchorPoint(0.5f, 0.5f);
        this.takeGoldIcon.setPosition(65.5f, 19.5f);
        this.takeGoldButton.addChild(this.takeGoldIcon);
        updateTakeGoldIcon();
    }

    private void initOfflineIcon() {
        this.offlineIcon = createSprite("Game_UI_Img_Offline.png");
        this.offlineIcon.setAnchorPoint(0.5f, 0.5f);
        this.offlineIcon.setPosition(65.5f, 19.5f);
        this.takeGoldButton.addChild(this.offlineIcon);
        updateOfflineIcon();
    }

    /**
     * Cjms button at (401, 448) with the same looping ripple as the shms button.
     */
    private void initCjmsButton() {
        this.cjmsButton = SpriteHelper.createMenuItem(
                "Game_UI_Btn_Cjms.png",
                CCNewGameLayer.this,
                "btnCjms_CallBack",
                CGPoint.ccp(401.0f, 448.0f),
                -1);
        this.cjmsButton.setPlaySoundEffect(274);
        addPulseEffect(this.cjmsButton, "Game_UI_Btn_Cjms.png");
    }

    /**
     * Opens the cjms layer from a freshly initialised node, passing this screen's banner name as
     * its path.
     */
    final void enterCjms() {
        CCCJNewLayer cjLayer = CCCJNewLayer.initNodes();
        cjLayer.setPath(getBannerName());
        showLayer(cjLayer);
    }

    /**
     * Handed to the SDK through payById(9) in btnCjms_CallBack; its onHandle opens the cjms layer.
     */
    private LogicalHandleCallBack createCjmsCallBack() {
        return new LogicalHandleCallBack() {
            public void onHandle() {
                enterCjms();
            }
        };
    }

    private void initShmsButton() {
        this.shmsButton = SpriteHelper.createMenuItem(
                "Game_UI_Btn_Shms.png",
                CCNewGameLayer.this,
                "btnShms_CallBack",
                CGPoint.ccp(551.0f, 448.0f),
                -1);
        this.shmsButton.setPlaySoundEffect(274);
        addPulseEffect(this.shmsButton, "Game_UI_Btn_Shms.png");
    }

    /**
     * Unlike enterCjms this reuses the shms layer singleton, so its path is overwritten each time.
     */
    final void enterShms() {
        CCSHNewLayer shLayer = CCSHNewLayer.getInstance();
        shLayer.setPath(getBannerName());
        showLayer(shLayer);
    }

    /**
     * Returns the static without creating one, so it is null before the first getInstance and
     * after initViews.
     */
    public static CCNewGameLayer getCurrentInstance() {
        return instance;
    }

    /**
     * The close callback keeps a reference to the tapped gift bag icon for use when the dialog
     * closes.
     */
    private LogicalHandleCallBack createGiftBagCloseCallBack(final CCMenuItemSprite giftBagSprite) {
        return new GiftBagCloseCallBack(this, giftBagSprite);
    }

    /**
     * Opens the upgrade dialog on this layer; its open callback recomputes the weapon cost from
     * the loader's current weapon.
     */
    private void showUpgradeDialog(SlotInfo level) {
        CCUpGradeDialog dialog = CCUpGradeDialog.attachToLayer(CCNewGameLayer.this, level);
        dialog.setOpenCallback(createUpgradeCallBack());
        dialog.setCloseCallback(createUpgradeCloseCallBack());
        dialog.showInParent();
    }

    /**
     * Shows ':' plus the gain at the gold box. The label gets z-order Integer.MAX_VALUE so it
     * draws above everything, fades over 0.75 s while jumping 50 points up in 0.5 s, then removes
     * itself. With the atlas starting at '0', ':' maps to the glyph right after '9'. For gain 25
     * the text is ':25'.
     */
    private void showGainLabel(int gain) {
        CGPoint position = this.goldBox.getPosition();

        CCLabelAtlas gainLabel = CCLabelAtlas.label("", "UI/New_Num_x_20x39.png", 20, 39, '0');
        gainLabel.setAnchorPoint(0.5f, 0.5f);
        gainLabel.setPosition(position);
        gainLabel.setString(":" + gain);
        addChild(gainLabel, Integer.MAX_VALUE);

        gainLabel.runAction(CCSequence.actions(
                CCSpawn.actions(
                    CCFadeOut.action(0.75f),
                    CCEaseExponentialOut.action(CCJumpBy.action(0.5f, CGPoint.ccp(0.0f, 50.0f), -50.0f, 1))),
                RemoveNodesAction.create()));
    }

    /**
     * Creates one card per shop item, left to right from x 509 in steps of 51 at y 40, so 509,
     * 560, 611 and on. Each PlayerInfo's getGold value is used as the card id, getTag as the icon
     * frame, and the WeaponDao entry for that id as the card's slot. Id 10015 hides the count
     * display. Each card is added to the layer at once and to weaponItems, so the list keeps shop
     * order.
     */
    private void createWeaponItems(int z) {
        List staticItems = StoreCache.getInstance().getShopItems();
        CGPoint startPos = CGPoint.ccp(509.0f, 40.0f);
        int i = 0;
        Iterator it = staticItems.iterator();
        while (it.hasNext()) {
            PlayerInfo playerInfo = (PlayerInfo) it.next();
            int id = playerInfo.getGold();
            int isDefaultWeapon = id == 10015 ? 1 : 0;
            CCSprite iconBackground = createSprite(playerInfo.getTag());
            CardMenuItem weaponItem = CardMenuItem.create(createSprite("Game_UI_Box_Weapon_Unselect.png"), this,
                    "targetUserWqkItem_CallBack");
            weaponItem.setCardId(id);
            weaponItem.setData(playerInfo);
            weaponItem.setSlot(WeaponDao.getInstance().getWeapon(id));
            weaponItem.setAnchorPoint(0.5f, 0.5f);
            weaponItem.setPosition(startPos.x + 51.0f * i, startPos.y);
            weaponItem.setPlaySoundEffect(275);
            weaponItem.setIcon(iconBackground);
            if (isDefaultWeapon != 0) {
                weaponItem.setCountVisible(false);
            }
            weaponItem.setSelectedLogicalHandle(createSelectedHandle(weaponItem));
            addChild(weaponItem, z);
            this.weaponItems.add(weaponItem);
            i++;
        }
    }

    /**
     * One selection frame is created on first use and shared; every card given it as overlay gets
     * this same sprite.
     */
    public CCSprite getSelectedSprite() {
        if (this.selectedSprite == null) {
            this.selectedSprite = createSprite("Game_UI_Box_Weapon_Selected.png");
        }
        return this.selectedSprite;
    }

    /**
     * Re-anchors before setting the text so the level number grows rightward from (60, 27) inside
     * the level box.
     */
    public void updateLevelLabel() {
        if (this.levelLabel != null) {
            this.levelLabel.setAnchorPoint(0.0f, 0.5f);
            this.levelLabel.setPosition(60.0f, 27.0f);
            this.levelLabel.setString(String.valueOf(UserStateManager.getInstance().getLevel()));
        }
    }

    /**
     * When the upgrade dialog opens, the cost label is recomputed from the loader's current
     * weapon.
     */
    LogicalHandleCallBack createUpgradeCallBack() {
        return new LogicalHandleCallBack() {
            public void handleWith(Object dialog, Object... args) {
                updateWeaponCost(weaponLoader.getWeapon().getWeaponConfig().getConfig());
            }
        };
    }

    LogicalHandleCallBack createUpgradeCloseCallBack() {
        return new UpgradeCloseCallBack(this);
    }

    /**
     * Touch comes back whether the purchase reports a result or a cancel.
     */
    LogicalHandleCallBack createPurchaseCallBack() {
        return new LogicalHandleCallBack() {
            public void onResult(Object o) {
                setIsTouchEnabled(true);
            }

            public void onCancel(Object obj) {
                setIsTouchEnabled(true);
            }
        };
    }

    LogicalHandleCallBack createPurchaseFailCallBack() {
        return new LogicalHandleCallBack() {
            public void onResult(Object obj) {
                setIsTouchEnabled(true);
            }

            public void onCancel(Object obj) {
                setIsTouchEnabled(true);
            }
        };
    }

    /**
     * onResult routes through onCancel, so both paths restore touch with the same line.
     */
    LogicalHandleCallBack createPurchaseCancelCallBack() {
        return new LogicalHandleCallBack() {
            public void onResult(Object obj) {
                onCancel(obj);
            }

            public void onCancel(Object obj) {
                setIsTouchEnabled(true);
            }
        };
    }

    /**
     * Feedback handler for the take-gold button; requireNonNull means this must run after
     * takeGoldButton is assigned, as it does inside initTakeGoldButton.
     */
    CCMenuItemSprite.OnSelectedLogicalHandle createTakeGoldHandle() {
        return new ScaleFeedbackHandler(this, Objects.requireNonNull(takeGoldButton));
    }

    /**
     * Shows the take-gold icon only when the time status is 0; if reading the status throws, the
     * icon is hidden.
     */
    public void updateTakeGoldIcon() {
        try {
            if (this.takeGoldIcon != null) {
                int timeStatus = UserStateManager.getInstance().getTimeStatus();
                this.takeGoldIcon.setVisible(timeStatus == 0);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            if (this.takeGoldIcon != null) {
                this.takeGoldIcon.setVisible(false);
            }
        }
    }

    /**
     * Shows the offline icon only when the time status is -1; if reading the status throws, the
     * icon is shown, the opposite fallback of updateTakeGoldIcon.
     */
    public void updateOfflineIcon() {
        try {
            if (this.offlineIcon != null) {
                int timeStatus = UserStateManager.getInstance().getTimeStatus();
                this.offlineIcon.setVisible(timeStatus == -1);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
            if (this.offlineIcon != null) {
                this.offlineIcon.setVisible(true);
            }
        }
    }

    /**
     * Starts the label at -1, which formats to 00:00:00 and is stored as -1; it stays hidden until
     * a countdown runs while toGetGold is 1.
     */
    public void initCountdownLabel() {
        this.countdownLabel = CCLabelAtlas.label("", "UI/New_Num_x_14x17.png", 14, 17, '0');
        this.takeGoldButton.addChild(this.countdownLabel);
        setCountdownLabel(-1, false);
    }

    public LogicalHandleCallBack createGiftBagRewardCallBack() {
        return new GiftBagRewardCallBack(this);
    }

    /**
     * One cycle eases the scale through 0.85 and 0.825 to 0.8, dips between 0.8 and 0.62 five
     * times, pops to 1.75 and 1.5 and settles at 1.0. The step times, each doubled, add up to 3.75
     * s, plus a 0.25 s delay, so each loop lasts 4 s. The ease wraps the whole sequence, not each
     * step.
     */
    public void playGiftBagBounce() {
        this.giftBagButton.stopAllActions();
        if (this.giftBagButton.numberOfRunningActions() == 0) {
            CCEaseExponentialOut easeAction = CCEaseExponentialOut.action(CCSequence.actions(
                    CCScaleTo.action(0.1f * 2.0f, 0.85f),
                    CCScaleTo.action(0.125f * 2.0f, 0.825f),
                    CCScaleTo.action(0.135f * 2.0f, 0.8f),
                    CCScaleTo.action(0.145f * 2.0f, 0.62f),
                    CCScaleTo.action(0.135f * 2.0f, 0.8f),
                    CCScaleTo.action(0.145f * 2.0f, 0.62f),
                    CCScaleTo.action(0.135f * 2.0f, 0.8f),
                    CCScaleTo.action(0.145f * 2.0f, 0.62f),
                    CCScaleTo.action(0.135f * 2.0f, 0.8f),
                    CCScaleTo.action(0.145f * 2.0f, 0.62f),
                    CCScaleTo.action(0.135f * 2.0f, 0.8f),
                    CCScaleTo.action(0.145f * 2.0f, 0.62f),
                    CCScaleTo.action(0.075f * 2.0f, 1.75f),
                    CCScaleTo.action(0.075f * 2.0f, 1.5f),
                    CCScaleTo.action(2.0f * 0.1f, 1.0f),
                    CCDelayTime.action(0.25f)));
            this.giftBagButton.runAction(CCRepeatForever.action(easeAction));
        }
    }

    LogicalHandleCallBack createPauseOpenCallBack() {
        return new PauseOpenCallBack(this);
    }

    LogicalHandleCallBack createPauseCloseCallBack() {
        return new PauseCloseCallBack(this);
    }

    public GameZombieLoader getZombieLoader() {
        return this.zombieLoader;
    }

    /**
     * Restarts zombie spawning and reloading; loadSelf calls it when tutorial step 1 has already
     * been seen.
     */
    public void resetZombies() {
        this.zombieLoader.scheduleSpawn();
        this.zombieLoader.scheduleReload();
    }

    public RandomTaskSystem getRandomTaskSystem() {
        return this.randomTaskSystem;
    }

    /**
     * The system gets this layer; startRandomTasks must follow for it to run.
     */
    public void createRandomTaskSystem() {
        this.randomTaskSystem = RandomTaskSystem.create(CCNewGameLayer.this);
    }

    public void startRandomTasks() {
        if (this.randomTaskSystem != null) {
            this.randomTaskSystem.start();
        }
    }

    /**
     * Destroys the system when there is one and always nulls the field, so startRandomTasks does
     * nothing until createRandomTaskSystem runs again.
     */
    public void stopRandomTasks() {
        if (this.randomTaskSystem != null) {
            this.randomTaskSystem.destroy();
        }
        this.randomTaskSystem = null;
    }

    /**
     * The returned callback restores touch on either result or cancel; both arguments are ignored.
     */
    @Override
    public LogicalHandleCallBack createCallBack(Object first, Object... rest) {
        return new LogicalHandleCallBack() {
            public void onResult(Object obj) {
                setIsTouchEnabled(true);
            }

            public void onCancel(Object obj) {
                setIsTouchEnabled(true);
            }
        };
    }

    /**
     * The floating label appears only for positive gains. The counter is set to the stored coin
     * total, so it shows whatever addCoins already did; this method does not change the balance.
     */
    public void showGoldGain(int gain) {
        if (gain > 0) {
            showGainLabel(gain);
        }
        if (goldCoinView != null) {
            goldCoinView.setAnchorPoint(0.5f, 0.5f);
            goldCoinView.setPosition(68.0f, 17.0f);
            goldCoinView.setNumber(UserDataManager.userData.getCoins(), true);
        }
    }

    /**
     * Spawns a floating number above every card; null entries are skipped and a null list does
     * nothing.
     */
    public void showItemGain(int amount, int zOrder) {
        if (this.weaponItems != null) {
            for (CardMenuItem weaponItem : this.weaponItems) {
                if (weaponItem != null) {
                    showWeaponFloatingNumber(weaponItem, amount, zOrder);
                }
            }
        }
    }

    /**
     * Adds change to coins, then books it: a positive change counts as earned, zero or negative as
     * spent by its absolute value, so -30 adds 30 to spent and 0 adds 0. The display updates
     * before the optional save, and the save result is only logged. An exception is logged and
     * skips the remaining steps.
     */
    public void applyGoldChange(int change, boolean needUpdateDB) {
        try {
            UserDataManager.userData.addCoins(change);
            if (change > 0) {
                UserDataManager.userData.addGoldEarned(Math.abs(change));
            } else {
                UserDataManager.userData.addGoldSpent(Math.abs(change));
            }
            showGoldGain(change);
            if (needUpdateDB) {
                SqlExecutor.logMessage("Update data to [userdata] is " + UserDataManager.getInstance().saveGold(UserDataManager.userData));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Removes the blinking arrow, tag 3073, that showWeaponArrow added, if the card has one.
     */
    public void hideWeaponArrow(CardMenuItem weaponItem) {
        if (weaponItem != null) {
            CCNode arrow = weaponItem.getChildByTag(3073);
            if (arrow != null) {
                arrow.removeSelf();
            }
        }
    }

    /**
     * Same fade-and-jump animation as showGainLabel, but placed at the card, drawn from another
     * atlas and at a z-order the caller chooses.
     */
    public void showWeaponFloatingNumber(CardMenuItem weaponItem, int amount, int zOrder) {
        CCLabelAtlas numLabel = CCLabelAtlas.label("", "UI/New_Num_x1_20x39.png", 20, 39, '0');
        numLabel.setAnchorPoint(0.5f, 0.5f);
        numLabel.setPosition(weaponItem.getPosition());
        numLabel.setString(":" + amount);
        addChild(numLabel, zOrder);

        numLabel.runAction(CCSequence.actions(
                CCSpawn.actions(
                    CCFadeOut.action(0.75f),
                    CCEaseExponentialOut.action(CCJumpBy.action(0.5f, CGPoint.ccp(0.0f, 50.0f), -50.0f, 1))),
                RemoveNodesAction.create()));
    }

    /**
     * Opens the upgrade dialog, then logs a LEVELUP_ event with the slot index; a failure in
     * either is logged.
     */
    public void showLevelUp(SlotInfo level) {
        try {
            showUpgradeDialog(level);
            logBannerPair("LEVELUP_", String.valueOf(level.getIndex()));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * The cost shown is the multiple times the config's cost: multiple 3 with cost 20 shows '60'.
     * A null config leaves the old text in place.
     */
    public void updateWeaponCost(LevelConfig config) {
        if (config != null) {
            try {
                int multiple = MultipleManager.getInstance().getMultiple();
                this.weaponCostLabel.setAnchorPoint(0.0f, 0.5f);
                this.weaponCostLabel.setPosition(88.0f, 14.0f);
                this.weaponCostLabel.setString(String.valueOf(multiple * config.getCostMoney()));
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
    }

    /**
     * Finds the card whose id matches the weapon's config and stops at the first match. A count of
     * 0 or more also sends message 3 with the quote id to GameActivity and enables the card only
     * when the count is non-zero; a negative count leaves the enabled state alone. The count text
     * is set either way. A null weapon or an empty list does nothing.
     */
    public void updateWeaponItem(GameWeapon weapon) {
        LevelProgress levelProgress;
        try {
            if (!(weapon == null || this.weaponItems == null || this.weaponItems.isEmpty())) {
                levelProgress = weapon.getWeaponConfig();
                LevelConfig levelConfig = levelProgress.getConfig();
                Iterator<CardMenuItem> it = this.weaponItems.iterator();
                while (it.hasNext()) {
                    CardMenuItem item = it.next();
                    if (item.getCardId() == levelConfig.getId()) {
                        if (levelProgress.getItemCount() >= 0) {
                            ((GameActivity) CCDirector.theApp).sendObject(3, levelProgress.getQuoteId());
                            item.setIsEnabled(levelProgress.getItemCount() != 0);
                        }
                        item.setCountText(levelProgress.getItemCount());
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Depth-first: pauses the scheduler and actions of each descendant but not of node itself, so
     * calling it on this layer leaves the layer's own scheduled calls running.
     */
    public void pauseAll(CCNode node) {
        if (!(node == null || node.getChildren() == null)) {
            for (CCNode child : node.getChildren()) {
                child.pauseSchedulerAndActions();
                if (child.getChildren() != null) {
                    pauseAll(child);
                }
            }
        }
    }

    /**
     * Mode picks sound variant 0 for MULTIPLE_SIGNLE and 1 for MULTIPLE_MORE; any other mode plays
     * nothing.
     */
    @Override
    protected void playPageSound(boolean loop) {
        MultipleMode multipleMode = MultipleManager.getInstance().getMode();
        if (multipleMode == MultipleMode.MULTIPLE_SIGNLE) {
            SoundManager.playLayerSound(getPageType(), loop, 0);
        } else if (multipleMode == MultipleMode.MULTIPLE_MORE) {
            SoundManager.playLayerSound(getPageType(), loop, 1);
        }
    }

    /**
     * Re-anchors on each call so the number stays centred at (20, 55) inside the box.
     */
    public void setCountdownSeconds(int seconds) {
        if (this.countdownAtlas != null) {
            this.countdownAtlas.setAnchorPoint(0.5f, 0.0f);
            this.countdownAtlas.setPosition(20.0f, 55.0f);
            this.countdownAtlas.setString(String.valueOf(seconds));
        }
    }

    /**
     * Shown only when the caller asks and toGetGold is 1. A time that formats to 00:00:00, such as
     * 0 or -1, is stored as -1; any other value is stored in user data for
     * callBack_selector_updateDjsGGTime to count down. For example 3725 is stored and shown as
     * 01:02:05.
     */
    public void setCountdownLabel(int time, boolean visible) {
        if (this.countdownLabel != null) {
            this.countdownLabel.setVisible(visible && UserStateManager.getInstance().getToGetGold() == 1);
            this.countdownLabel.setAnchorPoint(0.5f, 0.5f);
            this.countdownLabel.setPosition(65.0f, 21.0f);
            String text = formatTime(time);
            if (!"00:00:00".equals(text)) {
                this.countdownLabel.setUserData(time);
                this.countdownLabel.setString(text);
                return;
            }
            this.countdownLabel.setUserData(-1);
            this.countdownLabel.setString("00:00:00");
        }
    }

    /**
     * Mirror of pauseAll: resumes descendants depth-first, not node itself.
     */
    public void resumeAll(CCNode node) {
        if (!(node == null || node.getChildren() == null)) {
            for (CCNode child : node.getChildren()) {
                child.resumeSchedulerAndActions();
                if (child.getChildren() != null) {
                    resumeAll(child);
                }
            }
        }
    }

    public void setCountdownVisible(boolean visible) {
        if (this.countdownBox != null) {
            this.countdownBox.setVisible(visible);
        }
    }

    /**
     * Disables touch and opens the pay-gold dialog; the GoldChangeCallBack from createGoldHandle
     * receives its result.
     */
    public void btnAddGold_CallBack(Object obj) {
        try {
            ((CCMenuItemSprite) obj).getVisible();
            setIsTouchEnabled(false);
            CCPayGoldDialog dialog = CCPayGoldDialog.attachToLayer(CCNewGameLayer.this);
            dialog.setResultCallback(createGoldHandle());
            dialog.showInParent();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * The first use is free: when cjms is still unused it is marked used and entered at once.
     * Otherwise payment id 9 runs, with createCjmsCallBack to enter on completion. The button and
     * touch are switched off before either branch.
     */
    public void btnCjms_CallBack(Object obj) {
        try {
            CCMenuItemSprite menuItem = (CCMenuItemSprite) obj;
            menuItem.setIsEnabled(false);
            setIsTouchEnabled(false);
            UserStateManager userStateManager = UserStateManager.getInstance();
            if (userStateManager.isCjmsUnused()) {
                userStateManager.markCjmsUsed();
                enterCjms();
                return;
            }
            ThirdSdkDelegate thirdSdkDelegate = ThirdSdkDelegate.getInstance();
            thirdSdkDelegate.payById(9, thirdSdkDelegate.createCallback(CCNewGameLayer.this, menuItem, createCjmsCallBack()));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Changes the multiple only while the weapon loader reports its weapon empty, switching touch
     * off first; inside this class touch is switched back on by step 4 of updateMuleNum_CallBack.
     */
    public void btnDouble_CallBack(Object obj) {
        try {
            ((CCMenuItemSprite) obj).getZOrder();
            if (this.weaponLoader.isWeaponEmpty()) {
                setIsTouchEnabled(false);
                MultipleManager.getInstance().updateMultiple();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Disables the icon and touch, stops the bounce, and opens the gift bag dialog with a reward
     * callback and a close callback holding the icon.
     */
    public void btnGiftBag_CallBack(Object obj) {
        try {
            CCMenuItemSprite giftBagSprite = (CCMenuItemSprite) obj;
            giftBagSprite.setIsEnabled(false);
            setIsTouchEnabled(false);
            giftBagSprite.stopAllActions();
            CCGiftBagDialog giftBagDialog = CCGiftBagDialog.create(CCNewGameLayer.this);
            giftBagDialog.setCallback(this.createGiftBagRewardCallBack());
            giftBagDialog.setCloseCallback(this.createGiftBagCloseCallBack(giftBagSprite));
            giftBagDialog.showInParent();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Keeps the dialog in pauseDialog with open and close callbacks from PauseOpenCallBack and
     * PauseCloseCallBack; onRefresh also calls this, passing pauseButton as the sender.
     */
    public void btnPause_CallBack(Object obj) {
        try {
            ((CCMenuItemSprite) obj).getVisible();
            setIsTouchEnabled(false);
            this.pauseDialog = CCInGamePauseDialog.attachToLayer(CCNewGameLayer.this);
            this.pauseDialog.setOpenCallback(createPauseOpenCallBack());
            this.pauseDialog.setCloseCallback(createPauseCloseCallBack());
            this.pauseDialog.showInParent();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Same free-first flow as cjms, with payment id 10 and createShmsCallBack.
     */
    public void btnShms_CallBack(Object obj) {
        try {
            CCMenuItemSprite menuItem = (CCMenuItemSprite) obj;
            menuItem.setIsEnabled(false);
            setIsTouchEnabled(false);
            UserStateManager userStateManager = UserStateManager.getInstance();
            if (userStateManager.isShmsUnused()) {
                userStateManager.markShmsUsed();
                enterShms();
                return;
            }
            ThirdSdkDelegate thirdSdkDelegate = ThirdSdkDelegate.getInstance();
            thirdSdkDelegate.payById(10, thirdSdkDelegate.createCallback(CCNewGameLayer.this, menuItem, createShmsCallBack()));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Free the first time like cjms and shms, with payment id 11, but touch and the button are
     * left as they are; useSkill switches them off itself.
     */
    public void btnSkill_CallBack(Object obj) {
        try {
            CCMenuItemSprite menuItem = (CCMenuItemSprite) obj;
            menuItem.getVisible();
            UserStateManager userStateManager = UserStateManager.getInstance();
            if (userStateManager.isZhjlUnused()) {
                userStateManager.markZhjlUsed();
                useSkill();
                return;
            }
            ThirdSdkDelegate thirdSdkDelegate = ThirdSdkDelegate.getInstance();
            thirdSdkDelegate.payById(11, thirdSdkDelegate.createCallback(CCNewGameLayer.this, menuItem, createSkillCallBack()));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Returns the first card whose id matches, or null when none does or the list is null, in
     * which case the exception is logged.
     */
    public CardMenuItem findWeaponItemByType(int cardTypeId) {
        try {
            Iterator<CardMenuItem> it = this.weaponItems.iterator();
            while (it.hasNext()) {
                CardMenuItem item = it.next();
                if (item.getCardId() == cardTypeId) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * The pulse, a 0.1 s grow to 1.25 and a 0.1 s shrink back repeated forever, is tagged 40092 so
     * getAction can find it. It is started whatever value enabled has.
     */
    public void setSkillEnabled(boolean enabled) {
        if (this.skillButton != null) {
            this.skillButton.stopAllActions();
            this.skillButton.setIsEnabled(enabled);
            CCAction action = this.skillButton.getAction(40092);
            if (action == null) {
                CCRepeatForever repeat = CCRepeatForever.action(CCSequence.actions(
                        CCScaleTo.action(0.1f, 1.25f),
                        CCScaleTo.action(0.1f, 1.0f)));
                repeat.setTag(40092);
                this.skillButton.runAction(repeat);
            }
        }
    }

    @Override
    protected boolean shouldPreload() {
        return true;
    }

    /**
     * Runs once a second from scheduleAddGold. At 200 coins or fewer the 60-second countdown
     * starts; above 200 it stops and resets. Both calls check the box's visibility first, so
     * repeated ticks do not restart a countdown already running.
     */
    public void callBack_selector_addGold() {
        try {
            if (UserDataManager.userData.getCoins() <= 200) {
                startCountdown();
            } else {
                stopCountdown();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Grants the reward only when the time status is not -1, the status that shows the offline
     * icon, and toGetGold is 0. The amount comes from LevelCache for the current level; it is
     * added and saved, toGetGold becomes 1, and a type-1 time sync starts so
     * callBack_selector_updateGold records the server time as the claim time.
     */
    public void callBack_selector_getGold(Object obj) {
        try {
            int timeStatus = UserStateManager.getInstance().getTimeStatus();
            int toGetGold = UserStateManager.getInstance().getToGetGold();
            if (timeStatus != -1 && toGetGold == 0) {
                int level = UserStateManager.getInstance().getLevel();
                int num = LevelCache.getInstance().getRewardGold(level);
                applyGoldChange(num, true);
                UserStateManager.getInstance().setToGetGold(1);
                UserStateManager.getInstance().startTimeSync(true, CCNewGameLayer.this, "callBack_selector_updateGold", 1);
                // Toast with the granted amount.
                SpriteHelper.showGameToast("已领取金币 " + num);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Skill side effects picked by obj[0]: 1 stops spawning, 2 kills every zombie and shows a gold
     * toast, 3 restarts spawning and reloading and gives back the skill button and touch. Other
     * values do nothing.
     */
    public void callBack_selector_killZombie(Object obj) {
        try {
            switch ((Integer) ((Object[]) obj)[0]) {
                case 1:
                    this.zombieLoader.stopSpawn();
                    break;
                case 2: {
                    // killCount is final so the toast callback can use it. The toast's z-order is
                    // Integer.MAX_VALUE minus 100. When it opens, showGoldGain(killCount) animates
                    // the number and redraws the balance but adds no coins itself.
                    final int killCount = this.zombieLoader.killAll();
                    CCGoldGameToast toast = CCGoldGameToast.create(CCNewGameLayer.this, killCount, 2147483547);
                    toast.setOpenCallback(new LogicalHandleCallBack() {
                        public void handleWith(Object dialog, Object... args) {
                            showGoldGain(killCount);
                        }
                    });
                    toast.showInParent();
                    break;
                }
                case 3:
                    this.zombieLoader.scheduleSpawn();
                    this.zombieLoader.scheduleReload();
                    setSkillEnabled(true);
                    setIsTouchEnabled(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Setup order: initLogic loads the frame sheets that createSprite needs, setupMenus builds the
     * HUD nodes, initSprites adds them to the layer, then the weapon loader, zombie loader and
     * random task system are created. An exception anywhere skips every remaining step and is only
     * logged.
     */
    public void callBack_selector_loadSelf(Object sender) {
        try {
            initLogic();
            setupMenus();
            initSprites();
            initWeapons();
            initZombieLoader();
            createRandomTaskSystem();
            // Tutorial frames are loaded before the loading view is hidden.
            NewManSystem newManSystem = NewManSystem.getInstance();
            newManSystem.loadFrames(CCNewGameLayer.this);
            hideLoadingView();
            scheduleAddGold();
            logPathUpdate(getPath(), getBannerName());
            // When tutorial step 1 has not been seen it is triggered and zombies and random tasks
            // are not started here; otherwise both start at once.
            if (!newManSystem.isSeen(1)) {
                newManSystem.trigger(1, this);
            } else {
                resetZombies();
                startRandomTasks();
            }
            start();
            // start() has enabled touch and music; a type-0 time sync then refreshes the
            // reward-gold icons and countdown.
            UserStateManager.getInstance().startTimeSync(true, CCNewGameLayer.this, "callBack_selector_updateGold", 0);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Sound 281, played on each stomp by the trample steps.
     */
    public void callBack_selector_playTrampleOnEffect() {
        SoundManager.playKeyEffect(281);
    }

    // Boss trample effect: each stage schedules the next one through CCCallFuncND
    public void callBack_selector_trampleOn(Object obj) {
        // Each case runs frames on a sprite and ends with a CCCallFuncND that calls this method
        // again with the next step number and the sprites it needs in obj; frames last 0.1 s
        // unless noted. Four feet stomp in turn: at (314, 96), at (36, 206) 10 z-orders lower, at
        // (-206, 96) 10 higher, and at (-484, 206). The layer is moved by 10 on y during stomps,
        // and step 29 puts it back at the origin.
        try {
            Object[] fxData = (Object[]) obj;
            int step = (Integer) fxData[0];
            switch (step) {
                case 1: {
                    // The holder only carries the delay: after 0.1 s it calls step 2 with the
                    // z-order and removes itself.
                    CCSprite holder = (CCSprite) fxData[1];
                    holder.runAction(CCSequence.actions(
                            CCDelayTime.action(0.1f),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{2, fxData[2]}),
                            CCRemoveSelf.action()));
                    break;
                }
                case 2: {
                    // The first foot is added at the z-order passed from addTrampleEffect, 80 when
                    // it comes from useSkill.
                    int zOrder = (Integer) fxData[1];
                    CCSprite foot = CCSprite.sprite("point.png");
                    foot.setAnchorPoint(0.0f, 0.0f);
                    foot.setPosition(314.0f, 96.0f);
                    addChild(foot, zOrder);
                    foot.runAction(CCSequence.actions(
                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_1.png")), false),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{3, foot})));
                    break;
                }
                case 3: {
                    CCSprite foot = (CCSprite) fxData[1];
                    // A bomb child sits at (122, -55) relative to the foot; the layer drops 10
                    // points while the stomp sound plays.
                    CCSprite bomb = CCSprite.sprite("point.png");
                    bomb.setAnchorPoint(0.0f, 0.0f);
                    bomb.setPosition(122.0f, -55.0f);
                    foot.addChild(bomb);
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_1.png")), false)),
                                    CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, -10.0f))),
                                    CCRunTargetAction.action(this, CCCallFunc.action(this, "callBack_selector_playTrampleOnEffect"))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{4, foot, bomb})));
                    break;
                }
                case 4: {
                    // The layer moves back up 10, undoing the drop from step 3.
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f))),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_2.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{5, foot, bomb})));
                    break;
                }
                case 5: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    // Smoke at (390, 174) goes one z-order above the foot so it draws in front.
                    CCSprite smoke = CCSprite.sprite("point.png");
                    smoke.setAnchorPoint(0.0f, 0.5f);
                    smoke.setPosition(390.0f, 174.0f);
                    addChild(smoke, foot.getZOrder() + 1);
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_3.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_1.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{6, foot, bomb, smoke})));
                    break;
                }
                case 6: {
                    // From here the bomb is no longer passed on; it stays a child of the first
                    // foot and goes with it when that foot is removed in step 11.
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    CCSprite smoke = (CCSprite) fxData[3];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_4.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_2.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{7, foot, smoke})));
                    break;
                }
                case 7: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{8, foot, smoke})));
                    break;
                }
                case 8: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    // Back smoke at (674, 144) goes one below the front smoke, and the second foot
                    // at (36, 206) goes 10 below the first, so it draws behind; the new foot's
                    // sequence now drives the chain.
                    CCSprite smokeBack = CCSprite.sprite("point.png");
                    smokeBack.setAnchorPoint(0.0f, 0.0f);
                    smokeBack.setPosition(674.0f, 144.0f);
                    addChild(smokeBack, smoke.getZOrder() - 1);
                    CCSprite nextFoot = CCSprite.sprite("point.png");
                    nextFoot.setAnchorPoint(0.0f, 0.0f);
                    nextFoot.setPosition(36.0f, 206.0f);
                    addChild(nextFoot, foot.getZOrder() - 10);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_1.png")), false),
                                    CCRunTargetAction.action(foot, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_3.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{9, foot, smoke, smokeBack, nextFoot})));
                    break;
                }
                case 9: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    // Second stomp: a new bomb under the second foot, the first foot rises 10 and
                    // changes frame, the layer drops 10 and the sound plays.
                    CCSprite bomb = CCSprite.sprite("point.png");
                    bomb.setAnchorPoint(0.0f, 0.0f);
                    bomb.setPosition(122.0f, -55.0f);
                    nextFoot.addChild(bomb);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, -10.0f)))),
                                    CCRunTargetAction.action(this, CCCallFunc.action(this, "callBack_selector_playTrampleOnEffect"))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{10, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 10: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    // The layer rises back 10; CCPlace moves the first foot straight to (174,
                    // 198).
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)))),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_2.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCPlace.action(CGPoint.ccp(174.0f, 198.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_6.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{11, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 11: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    // Front smoke at (112, 284) goes just above the second foot. The first foot is
                    // removed, and both smoke sprites loop four smoke frames at 0.25 s each while
                    // drifting left, 803 and 776 points over 8 s, then fade for 0.4 s and remove
                    // themselves. Step 12 gets only the second foot, its bomb and the front smoke.
                    CCSprite smokeFront = CCSprite.sprite("point.png");
                    smokeFront.setAnchorPoint(0.0f, 0.5f);
                    smokeFront.setPosition(112.0f, 284.0f);
                    addChild(smokeFront, nextFoot.getZOrder() + 1);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_3.png")), false)),
                                    CCRunTargetAction.action(smokeFront, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCRemoveSelf.action()),
                                    CCRunTargetAction.action(smoke, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-803.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action())),
                                    CCRunTargetAction.action(smokeBack, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-776.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action()))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{12, nextFoot, bomb, smokeFront})));
                    break;
                }
                case 12: {
                    // Steps 12 to 17 repeat steps 6 to 11 with the second foot as the old foot and
                    // a third foot as the new one.
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    CCSprite smoke = (CCSprite) fxData[3];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_4.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_2.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{13, foot, smoke})));
                    break;
                }
                case 13: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{14, foot, smoke})));
                    break;
                }
                case 14: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = CCSprite.sprite("point.png");
                    smokeBack.setAnchorPoint(0.0f, 0.0f);
                    smokeBack.setPosition(396.0f, 254.0f);
                    addChild(smokeBack, smoke.getZOrder() - 1);
                    // The third foot at (-206, 96) goes 10 z-orders above the old foot; the back
                    // smoke starts at (396, 254).
                    CCSprite nextFoot = CCSprite.sprite("point.png");
                    nextFoot.setAnchorPoint(0.0f, 0.0f);
                    nextFoot.setPosition(-206.0f, 96.0f);
                    addChild(nextFoot, foot.getZOrder() + 10);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_1.png")), false),
                                    CCRunTargetAction.action(foot, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_3.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{15, foot, smoke, smokeBack, nextFoot})));
                    break;
                }
                case 15: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    // Here the new foot itself also rises 10, along with the old one.
                    CCSprite bomb = CCSprite.sprite("point.png");
                    bomb.setAnchorPoint(0.0f, 0.0f);
                    bomb.setPosition(122.0f, -55.0f);
                    nextFoot.addChild(bomb);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, -10.0f)))),
                                    CCRunTargetAction.action(this, CCCallFunc.action(this, "callBack_selector_playTrampleOnEffect"))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{16, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 16: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    // The old foot jumps to (-104, 308) while the layer rises back 10.
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)))),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_2.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCPlace.action(CGPoint.ccp(-104.0f, 308.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_6.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{17, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 17: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    CCSprite smokeFront = CCSprite.sprite("point.png");
                    smokeFront.setAnchorPoint(0.0f, 0.5f);
                    // Front smoke is placed 76 right and 78 up from the new foot: a foot at (-206,
                    // 106), after its 10-point rise in step 15, gives (-130, 184).
                    smokeFront.setPosition(nextFoot.getPosition().x + 76.0f, nextFoot.getPosition().y + 78.0f);
                    addChild(smokeFront, nextFoot.getZOrder() + 1);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_3.png")), false)),
                                    CCRunTargetAction.action(smokeFront, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCRemoveSelf.action()),
                                    CCRunTargetAction.action(smoke, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-803.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action())),
                                    CCRunTargetAction.action(smokeBack, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-776.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action()))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{18, nextFoot, bomb, smokeFront})));
                    break;
                }
                case 18: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    CCSprite smoke = (CCSprite) fxData[3];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_4.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_2.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{19, foot, smoke})));
                    break;
                }
                case 19: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{20, foot, smoke})));
                    break;
                }
                case 20: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = CCSprite.sprite("point.png");
                    smokeBack.setAnchorPoint(0.0f, 0.0f);
                    // Back smoke sits 360 right and 48 up from the old foot: with the old foot at
                    // (-206, 106) that is (154, 154). The fourth foot goes at (-484, 206), 10
                    // z-orders below.
                    smokeBack.setPosition(foot.getPosition().x + 360.0f, foot.getPosition().y + 48.0f);
                    addChild(smokeBack, smoke.getZOrder() - 1);
                    CCSprite nextFoot = CCSprite.sprite("point.png");
                    nextFoot.setAnchorPoint(0.0f, 0.0f);
                    nextFoot.setPosition(-484.0f, 206.0f);
                    addChild(nextFoot, foot.getZOrder() - 10);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_1.png")), false),
                                    CCRunTargetAction.action(foot, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_3.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{21, foot, smoke, smokeBack, nextFoot})));
                    break;
                }
                case 21: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = CCSprite.sprite("point.png");
                    bomb.setAnchorPoint(0.0f, 0.0f);
                    bomb.setPosition(122.0f, -55.0f);
                    nextFoot.addChild(bomb);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, -10.0f)))),
                                    CCRunTargetAction.action(this, CCCallFunc.action(this, "callBack_selector_playTrampleOnEffect"))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{22, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 22: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    // The old foot jumps to (-346, 198) while the layer rises back 10.
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)))),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_2.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCPlace.action(CGPoint.ccp(-346.0f, 198.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_6.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{23, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 23: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    CCSprite smokeFront = CCSprite.sprite("point.png");
                    smokeFront.setAnchorPoint(0.0f, 0.5f);
                    // Same 76 and 78 offset from the new foot as in step 17.
                    smokeFront.setPosition(nextFoot.getPosition().x + 76.0f, nextFoot.getPosition().y + 78.0f);
                    addChild(smokeFront, nextFoot.getZOrder() + 1);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_3.png")), false)),
                                    CCRunTargetAction.action(smokeFront, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_1.png")), false)),
                                    CCRunTargetAction.action(foot, CCRemoveSelf.action()),
                                    CCRunTargetAction.action(smoke, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-803.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action())),
                                    CCRunTargetAction.action(smokeBack, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-776.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action()))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{24, nextFoot, bomb, smokeFront})));
                    break;
                }
                case 24: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite bomb = (CCSprite) fxData[2];
                    CCSprite smoke = (CCSprite) fxData[3];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_bomb_4.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_2.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{25, foot, smoke})));
                    break;
                }
                case 25: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    foot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_2.png")), false),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{26, foot, smoke})));
                    break;
                }
                case 26: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = CCSprite.sprite("point.png");
                    smokeBack.setAnchorPoint(0.0f, 0.0f);
                    // The last foot sits at (0, 0) and runs the point frame; the back smoke again
                    // sits 360 and 48 from the old foot.
                    smokeBack.setPosition(foot.getPosition().x + 360.0f, foot.getPosition().y + 48.0f);
                    addChild(smokeBack, smoke.getZOrder() - 1);
                    CCSprite nextFoot = CCSprite.sprite("point.png");
                    nextFoot.setAnchorPoint(0.0f, 0.0f);
                    nextFoot.setPosition(0.0f, 0.0f);
                    addChild(nextFoot, foot.getZOrder() + 10);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false),
                                    CCRunTargetAction.action(foot, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_3.png")), false)),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_3.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{27, foot, smoke, smokeBack, nextFoot})));
                    break;
                }
                case 27: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    // The bomb sits at (0, 0) on the last foot and uses the point frame; the layer
                    // moves of 0 keep it still in this step.
                    CCSprite bomb = CCSprite.sprite("point.png");
                    bomb.setAnchorPoint(0.0f, 0.0f);
                    bomb.setPosition(0.0f, 0.0f);
                    nextFoot.addChild(bomb);
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 10.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_4.png")), false)),
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 0.0f))))),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{28, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 28: {
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    // The CCPlace target is computed when the action is built: 140 left and 102 up
                    // from the old foot's position at that moment. After the spawn, killZombie
                    // step 2 kills every zombie and shows the gold toast before step 29 is called.
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCRunTargetAction.action(this,
                                            CCRunTargetAction.action(this, CCMoveBy.action(0.1f, CGPoint.ccp(0.0f, 0.0f)))),
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false)),
                                    CCRunTargetAction.action(foot, CCSpawn.actions(
                                            CCPlace.action(CGPoint.ccp(foot.getPosition().x - 140.0f, foot.getPosition().y + 102.0f)),
                                            CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_foot_4.png")), false))),
                                    CCRunTargetAction.action(smoke, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_6.png")), false)),
                                    CCRunTargetAction.action(smokeBack, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_smoke_5.png")), false))),
                            CCCallFuncND.action(this, "callBack_selector_killZombie", new Object[]{2}),
                            CCCallFuncND.action(this, "callBack_selector_trampleOn", new Object[]{29, foot, smoke, smokeBack, nextFoot, bomb})));
                    break;
                }
                case 29: {
                    // Puts the layer back at the origin so no offset from the moves is left over.
                    setPosition(0.0f, 0.0f);
                    CCSprite foot = (CCSprite) fxData[1];
                    CCSprite smoke = (CCSprite) fxData[2];
                    CCSprite smokeBack = (CCSprite) fxData[3];
                    CCSprite nextFoot = (CCSprite) fxData[4];
                    CCSprite bomb = (CCSprite) fxData[5];
                    CCSprite smokeFront = CCSprite.sprite("point.png");
                    smokeFront.setAnchorPoint(0.0f, 0.5f);
                    smokeFront.setPosition(112.0f, 284.0f);
                    addChild(smokeFront, nextFoot.getZOrder() + 1);
                    // The back smoke's sequence ends with killZombie step 3, so spawning, the
                    // skill button and touch return after its 8 s drift and 0.4 s fade. The last
                    // foot then removes the bomb and front smoke, and itself.
                    nextFoot.runAction(CCSequence.actions(
                            CCSpawn.actions(
                                    CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false),
                                    CCRunTargetAction.action(bomb, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false)),
                                    CCRunTargetAction.action(smokeFront, CCAnimate.action(CCAnimation.animation("", 0.1f, getFrame("effect_boss_trample_on_point.png")), false)),
                                    CCRunTargetAction.action(foot, CCRemoveSelf.action()),
                                    CCRunTargetAction.action(smoke, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-803.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCRemoveSelf.action())),
                                    CCRunTargetAction.action(smokeBack, CCRepeatForever.action(CCSequence.actions(
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_6.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_3.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_4.png")), true),
                                            CCAnimate.action(CCAnimation.animation("", 0.25f, getFrame("effect_boss_trample_on_smoke_5.png")), true))),
                                            CCSequence.actions(
                                                    CCMoveBy.action(8.0f, CGPoint.ccp(-776.0f, 0.0f)),
                                                    CCFadeOut.action(0.4f),
                                                    CCCallFuncND.action(this, "callBack_selector_killZombie", new Object[]{3}),
                                                    CCRemoveSelf.action()))),
                            CCRemoveTargetSequence.action(bomb, smokeFront),
                            CCRemoveSelf.action()));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Counts down by parsing the atlas's own text: '60' becomes 59 and so on. At 0 the countdown
     * stops, the box hides and resets to 60, and 10 coins are added and saved. Text that is not a
     * number throws and is logged.
     */
    public void callBack_selector_updateDjsAtlas() {
        try {
            int seconds = Integer.valueOf(this.countdownAtlas.getString()).intValue() - 1;
            setCountdownSeconds(seconds);
            if (seconds == 0) {
                stopCountdown();
                applyGoldChange(10, true);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Reads the seconds left from the label's user data. Above 0 the new value is shown. At 0 or
     * below the ticking stops, the label hides with -1, toGetGold returns to 0, and a type-0 time
     * sync refreshes the icons.
     */
    public void callBack_selector_updateDjsGGTime() {
        try {
            int seconds = ((Integer) this.countdownLabel.getUserData()).intValue() - 1;
            if (seconds > 0) {
                setCountdownLabel(seconds, true);
                return;
            }
            this.countdownLabel.stopAllActions();
            setCountdownLabel(-1, false);
            UserStateManager.getInstance().setToGetGold(0);
            UserStateManager.getInstance().startTimeSync(true, CCNewGameLayer.this, "callBack_selector_updateGold", 0);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Handles the time sync result, with the type in obj[0]. Without a server time the countdown
     * stops and hides. With type 1 the server time becomes the new claim time. The next claim time
     * is the claim time passed through shiftTimeByHours; if that is 12:00:00 and the server says
     * 11:59:00, the gap is 60 seconds and a 00:01:00 countdown starts. A missing claim time
     * returns before stopTimeSync.
     */
    public void callBack_selector_updateGold(Object obj) {
        try {
            int type = (Integer) ((Object[]) obj)[0];
            updateTakeGoldIcon();
            updateOfflineIcon();
            String nextTime = UserStateManager.getInstance().getGetGoldTime();
            String serverTime = UserStateManager.getInstance().getServerTime();
            if (serverTime == null) {
                this.countdownLabel.stopAllActions();
                setCountdownLabel(-1, false);
            } else {
                if (type == 1) {
                    UserStateManager.getInstance().setGetGoldTime(serverTime);
                    nextTime = serverTime;
                }
                if (nextTime == null) {
                    return;
                }

                String nextUpdateTime = UserStateManager.getInstance().shiftTimeByHours(nextTime);
                Date nextDate = SpriteHelper.parseDefaultDate(nextUpdateTime);
                Date currentDate = SpriteHelper.parseDefaultDate(serverTime);
                int diffSeconds = (int) ((nextDate.getTime() - currentDate.getTime()) / 1000L);
                LogUtil.logInfo("Test", "下次领取时间 = " + nextUpdateTime);
                LogUtil.logInfo("Test", "现在网络时间 = " + serverTime);
                LogUtil.logInfo("Test", "间隔时间秒数 = " + diffSeconds);
                // A gap of 0 or less makes gold claimable again; visibility passes toGetGold == 1,
                // which is false right after it is set to 0, so the label hides.
                if (diffSeconds <= 0) {
                    UserStateManager userStateManager = UserStateManager.getInstance();
                    userStateManager.setToGetGold(0);
                    userStateManager.updateTimeStatus();
                    updateTakeGoldIcon();
                    updateOfflineIcon();
                    setCountdownLabel(-1, userStateManager.getToGetGold() == 1);
                } else {
                    startCountdownTimer(diffSeconds);
                }
            }
            UserStateManager.getInstance().stopTimeSync();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent motionEvent) {
        // While the tutorial is inactive, a touch inside weaponLoader.upperArea goes to the loader
        // unless it lands on the gift bag, then to the weapon cards, then to the HUD buttons;
        // these are not exclusive. The parent handler always runs with the event.
        try {
            CGPoint point = TouchConverter.getInstance().convertTouchPoint(this, motionEvent);
            if (!NewManSystem.getInstance().isActive()) {
                if (CGRect.containsPoint(this.weaponLoader.upperArea, point) && !touchAny(motionEvent, new CCMenuItem[]{this.giftBagButton})) {
                    this.weaponLoader.handleTouch(motionEvent, point);
                }
                dispatchTouchToItems(motionEvent);
                touchAny(motionEvent, new CCMenuItem[]{this.doubleButton, this.skillButton, this.takeGoldButton, this.cjmsButton, this.shmsButton, this.pauseButton, this.addGoldButton});
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return super.ccTouchesBegan(motionEvent);
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent motionEvent) {
        // During the tutorial, touch ends go only to NewManSystem; otherwise the routing matches
        // touch begins without the weapon cards.
        try {
            CGPoint point = TouchConverter.getInstance().convertTouchPoint(this, motionEvent);
            if (NewManSystem.getInstance().isActive()) {
                NewManSystem.getInstance().onTouch(motionEvent);
            } else {
                if (CGRect.containsPoint(this.weaponLoader.upperArea, point) && !touchAny(motionEvent, new CCMenuItem[]{this.giftBagButton})) {
                    this.weaponLoader.handleTouch(motionEvent, point);
                }
                touchAny(motionEvent, new CCMenuItem[]{this.doubleButton, this.skillButton, this.takeGoldButton, this.cjmsButton, this.shmsButton, this.pauseButton, this.addGoldButton});
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return super.ccTouchesEnded(motionEvent);
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent motionEvent) {
        // Moves follow the begin routing without the weapon cards and are ignored during the
        // tutorial.
        try {
            CGPoint point = TouchConverter.getInstance().convertTouchPoint(this, motionEvent);
            if (!NewManSystem.getInstance().isActive()) {
                if (CGRect.containsPoint(this.weaponLoader.upperArea, point) && !touchAny(motionEvent, new CCMenuItem[]{this.giftBagButton})) {
                    this.weaponLoader.handleTouch(motionEvent, point);
                }
                touchAny(motionEvent, new CCMenuItem[]{this.doubleButton, this.skillButton, this.takeGoldButton, this.cjmsButton, this.shmsButton, this.pauseButton, this.addGoldButton});
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return super.ccTouchesMoved(motionEvent);
    }

    /**
     * Returns the first card whose slot use level equals useLevel. A card with a null slot throws,
     * and the search ends with null.
     */
    public CardMenuItem findWeaponItemByUseLevel(int useLevel) {
        try {
            Iterator<CardMenuItem> it = this.weaponItems.iterator();
            while (it.hasNext()) {
                CardMenuItem item = it.next();
                if (item.getSlot().getUseLevel() == useLevel) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }

    /**
     * The loading view appears after BaseLayer's own loading step has run.
     */
    @Override
    protected void beginLoading() {
        super.beginLoading();
        showLoading();
    }

    /**
     * Flags the level bar for redraw on the next scheduled updateLevelBar; synchronized on this
     * layer like updateLevelBar.
     */
    public synchronized void setLevelBarData(boolean refresh) {
        if (this.levelBar != null) {
            this.levelBar.setUserData(refresh);
        }
    }

    /**
     * Only registers the loading routine; the HUD is built later inside
     * callBack_selector_loadSelf.
     */
    @Override
    protected void setupLayer() {
        startLoading();
    }

    /**
     * Adds a blinking arrow above the card at useLevel, once per card: the tag 3073 check skips a
     * card that already has one. The arrow blinks twice every 0.8 s until hideWeaponArrow removes
     * it.
     */
    public void showWeaponArrow(int useLevel) {
        CardMenuItem item = findWeaponItemByUseLevel(useLevel);
        if (item != null && item.getChildByTag(3073) == null) {
            CCSprite arrow = CCSprite.sprite("UI/arrow_weapon.png");
            item.addChild(arrow);
            arrow.setTag(3073);
            arrow.setAnchorPoint(0.5f, 0.0f);
            arrow.setPositionWithCcso(0.0f, 29.0f);
            arrow.runAction(CCRepeatForever.action(CCBlink.action(0.8f, 2)));
        }
    }

    /**
     * Formats seconds as HH:MM:SS with two-digit padding: 3725 is 1 hour, 2 minutes, 5 seconds, so
     * '01:02:05'. Negative parts print as 00, so -1 gives '00:00:00'. Hours are not capped: 360000
     * gives '100:00:00'.
     */
    String formatTime(int time) {
        int hour = time / 3600;
        int minute = (time % 3600) / 60;
        int second = (time % 3600) % 60;
        String strHour = hour < 10 ? "0" + (hour < 0 ? 0 : hour) : String.valueOf(hour);
        String strMinute = minute < 10 ? "0" + (minute < 0 ? 0 : minute) : String.valueOf(minute);
        String strSecond = second < 10 ? "0" + (second < 0 ? 0 : second) : String.valueOf(second);
        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /**
     * Nodes are created here and added to the layer by initSprites; weapon cards are the
     * exception, since createWeaponItems adds them at once.
     */
    @Override
    protected void setupMenus() {
        initBackground();
        initGoldBox();
        initDoubleButton();
        initStarBox();
        initWeaponItems();
        initSkillButton();
        initLevelBox();
        initTakeGoldButton();
        initCjmsButton();
        initShmsButton();
        initPauseButton();
        initAddGoldButton();
        initGiftBagButton();
    }

    /**
     * Ends loading, enables touch and starts the looping screen music.
     */
    @Override
    protected void start() {
        setLoading(false);
        setIsTouchEnabled(true);
        playPageSound(true);
    }

    /**
     * Starts the once-a-second tick on the label, tagged 3, only when seconds is positive and no
     * tagged tick is running, so a second sync does not stack timers; each tick calls
     * callBack_selector_updateDjsGGTime.
     */
    public void startCountdownTimer(int seconds) {
        if (this.countdownLabel != null) {
            CCAction action = this.countdownLabel.getAction(3);
            if (seconds > 0 && action == null) {
                setCountdownLabel(seconds, true);
                action = CCRepeatForever.action(CCSequence.actions(
                        CCDelayTime.action(1.0f),
                        CCCallFunc.action(CCNewGameLayer.this, "callBack_selector_updateDjsGGTime")));
                action.setTag(3);
                this.countdownLabel.runAction(action);
            }
        }
    }

    /**
     * Removes every HUD node, clears zombies, releases the weapon loader and nulls the fields,
     * resets the star counters to 3 and 0, tears down random tasks, turns the tutorial off and
     * purges the director's cached data. The null checks let it run on a partly built layer.
     */
    protected void clearViews() {
        if (this.background != null) {
            this.background.removeSelf();
        }
        if (this.cjmsButton != null) {
            this.cjmsButton.removeSelf();
        }
        if (this.doubleButton != null) {
            this.doubleButton.removeSelf();
        }
        if (this.takeGoldButton != null) {
            this.takeGoldButton.removeSelf();
        }
        if (this.pauseButton != null) {
            this.pauseButton.removeSelf();
        }
        if (this.shmsButton != null) {
            this.shmsButton.removeSelf();
        }
        if (this.skillButton != null) {
            this.skillButton.removeSelf();
        }
        if (this.countdownLabel != null) {
            this.countdownLabel.removeSelf();
        }
        if (this.takeGoldIcon != null) {
            this.takeGoldIcon.removeSelf();
        }
        if (this.offlineIcon != null) {
            this.offlineIcon.removeSelf();
        }
        if (this.zombieLoader != null) {
            zombieLoader.clearZombies();
        }
        if (this.countdownAtlas != null) {
            this.countdownAtlas.removeSelf();
        }
        if (this.countdownBox != null) {
            this.countdownBox.removeSelf();
        }
        if (this.levelLabel != null) {
            this.levelLabel.removeSelf();
        }
        if (this.levelBar != null) {
            this.levelBar.removeSelf();
        }
        if (this.levelBox != null) {
            this.levelBox.removeSelf();
        }
        if (this.muleSprite != null) {
            this.muleSprite.removeSelf();
        }
        if (this.doubleLabel != null) {
            this.doubleLabel.removeSelf();
        }
        if (this.muleFrames != null) {
            this.muleFrames.clear();
        }
        if (this.selectedSprite != null) {
            this.selectedSprite.removeSelf();
        }
        if (this.weaponLoader != null) {
            this.weaponLoader.release();
        }
        if (this.goldCoinView != null) {
            this.goldCoinView.removeSelf();
        }
        if (this.goldBox != null) {
            this.goldBox.removeSelf();
        }
        if (this.weaponItems != null) {
            this.weaponItems.clear();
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
        this.cjmsButton = null;
        this.doubleButton = null;
        this.takeGoldButton = null;
        this.pauseButton = null;
        this.shmsButton = null;
        this.skillButton = null;
        this.starSprites = null;
        this.countdownLabel = null;
        this.takeGoldIcon = null;
        this.offlineIcon = null;
        this.zombieLoader = null;
        this.countdownAtlas = null;
        this.countdownBox = null;
        this.levelLabel = null;
        this.levelBar = null;
        this.levelBox = null;
        this.gameLoading = null;
        this.muleSprite = null;
        this.doubleLabel = null;
        this.muleFrames = null;
        this.selectedSprite = null;
        this.weaponLoader = null;
        this.goldCoinView = null;
        this.goldBox = null;
        this.weaponItems = null;
        this.starBox = null;
        this.weaponCostLabel = null;
        this.weaponCostBox = null;
        this.maxStars = 3;
        this.starCount = 0;
        stopRandomTasks();
        NewManSystem.getInstance().setActive(false);
        CCDirector.sharedDirector().purgeCachedData();
    }

    /**
     * Z-orders: background 0; gold box, double and skill buttons 100; star box 9999; stars, level
     * bar and box and the top buttons 10000. The level bar and box are passed in that order at the
     * same z-order.
     */
    @Override
    protected void initSprites() {
        addChild(this.background, 0);
        addChild(this.goldBox, 100);
        addChild(this.doubleButton, 100);
        addChild(this.skillButton, 100);
        addChild(this.starBox, 9999);
        addChildren(10000, this.starSprites);
        addChildren(10000, this.levelBar, this.levelBox);
        addChild(this.takeGoldButton, 10000);
        addChild(this.cjmsButton, 10000);
        addChild(this.shmsButton, 10000);
        addChild(this.pauseButton, 10000);
        addChild(this.addGoldButton, 10000);
        addChild(this.giftBagButton, 10000);
    }

    /**
     * Loads frame sheets before any createSprite call: the mode's JPG sheet, the shared UI and
     * effect sheets, effect_3 only in MULTIPLE_MORE for the mule frames, the zombie plot dialog
     * only below level 5, and the four trample sheets the skill effect reads.
     */
    @Override
    protected void initLogic() {
        MultipleMode multipleMode = MultipleManager.getInstance().getMode();
        boolean isMultiple = multipleMode == MultipleMode.MULTIPLE_MORE;
        int level = UserStateManager.getInstance().getLevel();
        addJpgFrames(multipleMode.getPlistName());
        addFrames("UI/Game_UI.plist");
        addFrames("UI/Store_UI.plist");
        addFrames("UI/GiftBag_UI.plist");
        addFrames("UI/FunnyGame_Dialog_UI.plist");
        addFrames("zombie/Zombie_Pao.plist");
        addFrames("effect/effect_1.plist");
        if (isMultiple) {
            addFrames("effect/effect_3.plist");
        }
        if (level < 5) {
            addFrames("zombie/ZombiePlot_Dialog_UI.plist");
        }
        addFrames("effect/effect_boss_trample_on_bomb.plist");
        addFrames("effect/effect_boss_trample_on_foot.plist");
        addFrames("effect/effect_boss_trample_on_smoke_x1.plist");
        addFrames("effect/effect_boss_trample_on_smoke_x2.plist");
    }

    @Override
    protected void initViews() {
        // Clears the views of whatever instance the static field holds and drops the reference, so
        // the next getInstance builds a new layer.
        if (instance != null) {
            instance.clearViews();
            instance = null;
        }
    }

    public LogicalHandleCallBack createGoldHandle() {
        return new GoldChangeCallBack(this);
    }

    /**
     * Fixed point (29.5, 42) handed to callers as the gold destination.
     */
    public CGPoint getGoldTargetPosition() {
        return CGPoint.make(29.5f, 42.0f);
    }

    /**
     * Shrinks the mule sprite to 0.88 over 0.05 s, then runs step 1 of updateMuleNum_CallBack.
     */
    public void muleNumAnim_CallBack(Object obj) {
        try {
            CCScaleTo scale = CCScaleTo.action(0.05f, 0.88f);
            CCCallFuncND callFunc = CCCallFuncND.action(this, "updateMuleNum_CallBack", new Object[]{1});
            muleSprite.runAction(CCSequence.actions(scale, callFunc));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Opens the pause dialog only when not loading and not in the tutorial; setLoading(true)
        // comes first, so a repeated refresh fails the isLoading check.
        if (!isLoading() && !NewManSystem.getInstance().isActive()) {
            setLoading(true);
            btnPause_CallBack(this.pauseButton);
        }
    }

    /**
     * Marks loading, so touch is switched off, and pauses every descendant node.
     */
    @Override
    public void onReady() {
        setLoading(true);
        setIsTouchEnabled(!isLoading());
        pauseAll(this);
    }

    /**
     * Opened when the star-full blink ends; the dialog closes through a LuckyDrawCloseCallBack.
     */
    public void onGameStarFull_CallBack(Object obj) {
        try {
            CCFunnyGameDialog dialog = CCFunnyGameDialog.attachToLayer(CCNewGameLayer.this);
            dialog.setCloseCallback(createStarFullHandle());
            dialog.showInParent();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Reverse of onReady: clears loading, turns touch back on and resumes every descendant.
     */
    @Override
    public void onLoaded() {
        setLoading(false);
        setIsTouchEnabled(!isLoading());
        resumeAll(this);
    }

    /**
     * Shows the box and starts the once-a-second tick only when the box is hidden, so repeated
     * calls add no extra ticks; a null box throws and is logged.
     */
    public void startCountdown() {
        try {
            if (!this.countdownBox.getVisible()) {
                setCountdownVisible(true);
                CCSequence sequence = CCSequence.actions(
                        CCDelayTime.action(1.0f),
                        CCCallFunc.action(CCNewGameLayer.this, "callBack_selector_updateDjsAtlas"));
                this.countdownAtlas.runAction(CCRepeatForever.action(CCSequence.actions(sequence)));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Acts only while the box is visible: stops the tick, hides the box and resets the number to
     * 60 for the next run.
     */
    public void stopCountdown() {
        try {
            if (this.countdownBox.getVisible()) {
                this.countdownAtlas.stopAllActions();
                setCountdownVisible(false);
                setCountdownSeconds(60);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Pads the multiple to two digits: 5 gives '05', 12 gives '12'.
     */
    void updateDoubleLabel() {
        if (this.doubleLabel != null) {
            int multiple = MultipleManager.getInstance().getMultiple();
            String text = multiple < 10 ? "0" + multiple : "" + multiple;
            this.doubleLabel.setString(text);
            this.doubleLabel.setAnchorPoint(0.0f, 0.5f);
            this.doubleLabel.setPosition(10.0f, 31.0f);
        }
    }

    /**
     * Lights the first unlit star and stores the new count. With count 2, the third star lights
     * and count reaches 3, equal to maxStars, so count becomes -1, storage resets to 0, touch is
     * switched off, a toast appears and the star-full blink starts. While count is -1 the method
     * does nothing. If every star is already lit, the count is stored unchanged.
     */
    public synchronized void collectStar() {
        int index = 0;
        if (this.starCount != -1) {
            for (; index < this.maxStars; index++) {
                CCSprite sprite = this.starSprites[(index * 2) + 1];
                if (!sprite.getVisible()) {
                    sprite.setVisible(true);
                    this.starCount++;
                    break;
                }
            }
            UserStateManager.getInstance().setSmallgameStarCount(this.starCount);
            if (this.starCount == this.maxStars) {
                this.starCount = -1;
                UserStateManager.getInstance().setSmallgameStarCount(0);
                setIsTouchEnabled(false);
                SpriteHelper.showGameToast("您已集齐3颗小星星,即将进入幸运大抽奖!");
                playStarFullEffect();
            }
        }
    }

    /**
     * Switches the loader to the tapped card's weapon, then refreshes the cost label from the new
     * weapon.
     */
    public void targetUserWqkItem_CallBack(Object obj) {
        try {
            CardMenuItem item = (CardMenuItem) obj;
            this.weaponLoader.changeWeaponType(item.getCardId());
            updateWeaponCost(this.weaponLoader.getWeapon().getWeaponConfig().getConfig());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Each lit star blinks 9 times over 3 s; the star box waits 3.75 s, 0.75 s past the blink,
     * then opens the lucky draw dialog.
     */
    public void playStarFullEffect() {
        for (int i = 0; i < this.maxStars; i++) {
            CCBlink blink = CCBlink.action(3.0f, 9);
            this.starSprites[(i * 2) + 1].runAction(blink);
        }
        this.starBox.runAction(CCSequence.actions(
                CCDelayTime.action(3.75f),
                CCCallFuncND.action(this, "onGameStarFull_CallBack", null)));
    }

    /**
     * Redraws only while the flag in user data is true, then clears it. Fill = (exp - levelMax) /
     * (nextMax - levelMax), forced to 1 at level 80: exp 150 with bounds 100 and 200 gives 0.5.
     * The texture rect is cut to that fraction of the frame width minus 90, so a 290-wide frame at
     * half fill is 100 wide. The top-left anchor keeps the bar's left edge at (96, 460).
     */
    public synchronized void updateLevelBar(float delta) {
        try {
            if (this.levelBar != null && (Boolean) this.levelBar.getUserData()) {
                this.levelBar.setUserData(false);
                int level = UserStateManager.getInstance().getLevel();
                float curExp = UserStateManager.getInstance().getCurrentExp();
                float maxExp = LevelCache.getInstance().getMaxExp(level);
                float ratio = (curExp - maxExp) / (LevelCache.getInstance().getNextMaxExp(level) - maxExp);
                float percent = level == 80 ? 1.0f : ratio;
                CCSpriteFrame frame = getFrame("Game_UI_Bar_Level.png");
                CGRect rect = frame.getRect();
                float x = rect.origin.x;
                float y = rect.origin.y;
                float width = rect.size.width - 90.0f;
                float height = rect.size.height;
                this.levelBar.setAnchorPoint(0.0f, 1.0f);
                this.levelBar.setPosition(96.0f, 460.0f);
                this.levelBar.setTextureRect(CGRect.make(x, y, percent * width, height), frame.getRotated());
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public void updateMuleNum_CallBack(Object obj) {
        try {
            // Mule animation steps by obj[0]. Step 1 plays frames 0 to 2 at 0.05 s each, runs
            // steps 2 and 3, then frames 3 to 5 and step 4. Step 2 scales the sprite back to 1.0
            // over 0.1 s, undoing the 0.88 shrink. Step 3 refreshes the multiple label, logs the
            // skill state and recomputes the weapon cost. Step 4 turns touch back on.
            switch ((Integer) ((Object[]) obj)[0]) {
                case 1:
                    this.muleSprite.stopAllActions();
                    this.muleSprite.runAction(CCSequence.actions(
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(0)), true),
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(1)), true),
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(2)), true),
                            CCCallFuncND.action(this, "updateMuleNum_CallBack", new Object[]{2}),
                            CCCallFuncND.action(this, "updateMuleNum_CallBack", new Object[]{3}),
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(3)), true),
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(4)), true),
                            CCAnimate.action(CCAnimation.animation("", 0.05f, (CCSpriteFrame) this.muleFrames.get(5)), true),
                            CCCallFuncND.action(this, "updateMuleNum_CallBack", new Object[]{4})));
                    break;
                case 2:
                    this.muleSprite.runAction(CCScaleTo.action(0.1f, 1.0f));
                    break;
                case 3:
                    updateDoubleLabel();
                    updateSkillBarByWeapon_CallBack(new Object[]{MultipleManager.getInstance().isSkillFull()});
                    updateWeaponCost(this.weaponLoader.getWeapon().getWeaponConfig().getConfig());
                    break;
                case 4:
                    setIsTouchEnabled(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Only logs the boolean in obj[0]; nothing on screen changes.
     */
    public void updateSkillBarByWeapon_CallBack(Object obj) {
        try {
            LogUtil.logInfo("Test", "updateSkillBar:" + ((Boolean) ((Object[]) obj)[0]).booleanValue());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * obj holds the change as an Integer and the save flag as a Boolean, in that order.
     */
    public void updateUserGold_CallBack(Object obj) {
        try {
            Object[] data = (Object[]) obj;
            applyGoldChange(((Integer) data[0]).intValue(), ((Boolean) data[1]).booleanValue());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Unwraps the GameWeapon in obj[0] and passes it on.
     */
    public void updateUserWqkItemsByWeapon_CallBack(Object obj) {
        try {
            updateWeaponItem((GameWeapon) ((Object[]) obj)[0]);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public void updateUserWqkItems_CallBack(Object obj) {
        try {
            refreshWeaponItems();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * The banner name is the current mode's display name; the cjms and shms layers receive it as
     * their path.
     */
    @Override
    public String getBannerName() {
        return MultipleManager.getInstance().getMode().getDisplayName();
    }

    LogicalHandleCallBack createStarFullHandle() {
        return new LuckyDrawCloseCallBack(this);
    }

    /**
     * Returns the position of the first unlit star; when all are lit it falls back to
     * starSprites[0], the first grey star, which shares the first slot's position.
     */
    public CGPoint getFreeStarPosition() {
        CGPoint freePosition = null;
        for (int index = 0; index < this.maxStars; index++) {
            CCSprite sprite = this.starSprites[(index * 2) + 1];
            if (!sprite.getVisible()) {
                freePosition = sprite.getPosition();
                break;
            }
        }
        if (freePosition == null) {
            freePosition = this.starSprites[0].getPosition();
        }
        return freePosition;
    }

    /**
     * Syncs cards with saved weapon records, mapped by quote id, so a later duplicate replaces an
     * earlier one. A card with a record is enabled unless isBelowUseLevel reports true for the
     * player's level; nowUse 1 gets the shared selection frame; non-default cards show their count
     * and are disabled at 0. A card without a record is disabled with count 0. An empty record
     * list leaves every card unchanged.
     */
    public void refreshWeaponItems() {
        int iLevel = UserStateManager.getInstance().getLevel();
        try {
            if (!(this.weaponItems == null || this.weaponItems.isEmpty())) {
                List result = UserWeaponDao.getInstance().getAll();
                if (!result.isEmpty()) {
                    HashMap<Integer, LevelProgress> tempMap = new HashMap<>();
                    for (Object next : result) {
                        LevelProgress levelProgress = (LevelProgress) next;
                        tempMap.put(levelProgress.getQuoteId(), levelProgress);
                    }
                    for (CardMenuItem item : this.weaponItems) {
                        LevelConfig levelConfig = item.getSlot();
                        if (tempMap.containsKey(levelConfig.getId())) {
                            LevelProgress levelProgress = tempMap.get(levelConfig.getId());
                            int nowUse = levelProgress.getNowUse();
                            int itemCount = levelProgress.getItemCount();
                            boolean selected = nowUse == 1;
                            boolean unEnable = levelConfig.isBelowUseLevel(iLevel);
                            boolean isDefaultWeapon = levelConfig.getId() == 10015;
                            item.setIsEnabled(!unEnable);
                            if (selected) {
                                item.setOverlay(getSelectedSprite());
                            }
                            if (!isDefaultWeapon) {
                                item.setCountText(itemCount);
                                if (itemCount == 0) {
                                    item.setIsEnabled(false);
                                }
                            }
                        } else {
                            item.setIsEnabled(false);
                            item.setCountText(0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * MathUtils.random(1, size - 1) includes both ends, so any card but the first can come back:
     * with 5 cards the index is 1 to 4. With a single card the range is empty, the random call
     * throws, and null is returned.
     */
    public CardMenuItem pickRandomWeaponItem() {
        try {
            int index = MathUtils.random(1, this.weaponItems.size() - 1);
            return this.weaponItems.get(index);
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }
}
