/*
 * Builds and runs the main menu layer: a background, a music toggle, a nickname badge, six menu
 * buttons and a pulsing purchase button. The six buttons and the music toggle share
 * menuItemBtns_CallBack, which switches on the item's tag. A single static instance is kept:
 * initNodes creates it on demand, initViews releases an earlier one, and start registers the
 * running layer. Touch is turned off before asynchronous steps such as a layer change, an SDK
 * purchase or a score upload, and the purchase, upload and login callbacks turn it back on. The
 * leaderboard path checks for a stored player record and posts a nickname registration dialog when
 * there is none. It then uploads coins and kills before opening the top dialog.
 */
package com.sydatro.game.layer;

import android.content.DialogInterface;
import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.action.CallBackAction;
import com.sydatro.game.action.RemoveNodesAction;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config.DebugLog;
import com.sydatro.game.config.MultipleManager;
import com.sydatro.game.config.MultipleMode;
import com.sydatro.game.config.PlayerRecord;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.dialog.CCGameTopDialog;
import com.sydatro.game.dialog.system.NicknameRegisterDialog;
import com.sydatro.game.http.GameHttpHelper;
import com.sydatro.game.sdk.third.ThirdSdkDelegate;
import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCNewMenuMainLayer extends BaseLayer
{
    /**
     * Shared slot for the layer in use. initNodes and start set it and initViews clears it, so it
     * may be null between those calls.
     */
    private static CCNewMenuMainLayer instance;

    /**
     * The six main buttons in creation order; each one's list index is also its tag.
     */
    private ArrayList<CCMenuItemSprite> menuItems = new ArrayList<CCMenuItemSprite>();
    /**
     * musicButton is created with tag 6 and zbzdButton with tag 40092; both tags are read back in
     * the callbacks and in startButtonPulse.
     */
    private CCMenuItemSprite musicButton, extraButton, zbzdButton;
    private CCSprite background, nicknameSprite;

    /**
     * Anchoring at the lower-left corner makes position (0,0) lay the backdrop from the layer's
     * origin.
     */
    private void initBackground()
    {
        background = createSprite("Background_Menu_Frame.jpg");
        background.setAnchorPoint(0, 0);
        background.setPosition(0, 0);
    }

    /**
     * Runs an endless 0.2 s pulse on the purchase button: scale to 1.25 in 0.1 s, then back to 1.0
     * in 0.1 s. Stopping all actions first clears any earlier pulse, and the new action carries
     * tag 40092, the same tag the button was created with.
     */
    private void startButtonPulse()
    {
        zbzdButton.stopAllActions();
        if (zbzdButton.getAction(40092) == null)
        {
            CCRepeatForever action = CCRepeatForever.action(CCSequence.actions(
                    CCScaleTo.action(0.1f, 1.25f), CCScaleTo.action(0.1f, 1.0f)));
            action.setTag(40092);
            zbzdButton.runAction(action);
        }
    }

    /**
     * The Off image named here is only the first frame; refreshMusicIcon then swaps it to match
     * the stored music setting.
     */
    private void initMusicButton()
    {
        musicButton = SpriteHelper.createMenuItem("MenuMain_UI_Btn_Music_Off.png", this, "menuItemBtns_CallBack",
                CGPoint.zero(), 6);
        musicButton.setPosition(36.25f, 438.75f);
        musicButton.setPlaySoundEffect(274);
        refreshMusicIcon();
    }

    /**
     * The label is stored under tag 1, and refreshNickname finds it by that tag, so the two must
     * agree. It starts as a single space until the stored record fills it in.
     */
    private void initNicknameSprite()
    {
        nicknameSprite = CCSprite.sprite("UI/nickname_icon.png");
        nicknameSprite.setAnchorPoint(0.5f, 0.5f);
        nicknameSprite.setPosition(400f, 423f);

        CCLabel nicknameLabel = CCLabel.makeLabel(" ", "", 16f, 1);
        nicknameLabel.setTag(1);
        nicknameLabel.setColor(ccColor3B.ccWHITE);
        nicknameSprite.addChild(nicknameLabel);

        refreshNickname();
    }

    private void initMenuButtons()
    {
        String[] names = new String[] { "Help", "About", "Start", "Top", "Exit", "More" };
        // Names and positions are parallel: button i uses positions[2i] and positions[2i+1]. So
        // Start (i = 2) lands at (404.5, 50) and More (i = 5) at (700.5, 440).
        float[] positions = new float[] { 94f, 33f, 243.75f, 33f, 404.5f, 50f, 567.5f, 33f,
                717.5f, 33f, 700.5f, 440f };

        CCMenuItemSprite item;

        for (int i = 0; i < names.length; i++)
        {
            // The loop index becomes the tag, giving Help 0 through More 5, which matches the case
            // labels in menuItemBtns_CallBack.
            item = SpriteHelper.createMenuItem("MenuMain_UI_Btn_" + names[i] + ".png", this, "menuItemBtns_CallBack",
                    CGPoint.zero(), i);
            item.setPosition(positions[i * 2], positions[i * 2 + 1]);
            item.setPlaySoundEffect(274);
            menuItems.add(item);
        }
    }

    /**
     * The purchase button is routed to zbzdBtn_CallBack rather than the shared menu callback, and
     * its pulse starts at once.
     */
    private void initZbzdButton()
    {
        zbzdButton = SpriteHelper.createMenuItem("Zbzd_UI_Btn.png", this, "zbzdBtn_CallBack",
                CGPoint.zero(), 40092);
        zbzdButton.setPosition(204f, 131.5f);
        zbzdButton.setPlaySoundEffect(274);
        startButtonPulse();
    }

    /**
     * Layer touch is blocked before the leaderboard dialog is created with this layer as its owner
     * and shown in it.
     */
    final void showTopDialog()
    {
        setIsTouchEnabled(false);

        CCGameTopDialog dialog = CCGameTopDialog.create(this);
        dialog.onShown();
        dialog.showInParent();
    }

    /**
     * Wraps refreshNickname so it can be passed as a dismiss callback of the registration dialog.
     */
    final LogicalHandleCallBack createNicknameRefreshCallBack()
    {
        return new LogicalHandleCallBack()
        {
            @Override
            public void onHandle()
            {
                refreshNickname();
            }
        };
    }

    /**
     * Wraps showTopDialog so it can run after a successful upload.
     */
    final LogicalHandleCallBack createTopDialogCallBack()
    {
        return new LogicalHandleCallBack()
        {
            @Override
            public void onHandle()
            {
                showTopDialog();
            }
        };
    }

    /**
     * With no stored top record, this disables touch, posts the login callback to the activity and
     * returns true. With a record it does nothing and returns false, so the caller goes straight
     * on to the upload.
     */
    private boolean handleNotLoggedIn()
    {
        boolean hasRecord = UserStateManager.getInstance().hasTopRecord();
        if (!hasRecord)
        {
            setIsTouchEnabled(false);
            GameActivity app = (GameActivity) CCDirector.theApp;
            app.sendCallBack(createLoginCallBack(app, hasRecord));
        }

        return !hasRecord;
    }

    /**
     * The record check is repeated when the posted callback runs, because a record may exist by
     * then; in that case touch is simply restored.
     */
    private LogicalHandleCallBack createLoginCallBack(final GameActivity app, final boolean hasRecord)
    {
        return new LogicalHandleCallBack()
        {
            @Override
            public void onHandle()
            {
                if (!UserStateManager.getInstance().hasTopRecord())
                {
                    NicknameRegisterDialog dialog = NicknameRegisterDialog.create(app);
                    // Three dismiss callbacks are given: a nickname refresh,
                    // createSelfCallBack(true), and a handler that continues to the upload and
                    // leaderboard only when its first argument is 1.
                    dialog.setDismissCallbacks(createNicknameRefreshCallBack(),
                            createSelfCallBack(true), new LogicalHandleCallBack()
                            {
                                @Override
                                public void handleWith(Object sender, Object... objects)
                                {
                                    // objects[0] is cast to Integer, so the caller must pass at
                                    // least one argument and it must be a boxed Integer.
                                    if ((Integer) objects[0] == 1)
                                    {
                                        runAfterLoading(createTopDialogCallBack());
                                    }
                                }
                            });

                    dialog.show();
                }
                else
                {
                    setIsTouchEnabled(true);
                }
            }
        };
    }

    /**
     * Starts an SDK payment for the pressed button; an exception while setting it up is logged and
     * swallowed here.
     */
    private void startThirdPartyPurchase(CCMenuItemSprite sender)
    {
        try
        {
            ThirdSdkDelegate sdk = ThirdSdkDelegate.getInstance();
            // The numeric id is passed through to the SDK unchanged. The reward is granted only
            // through the SDK callback; a failed or cancelled payment gives the button and touch
            // back (MenuEnableCallback.onCancel).
            sdk.payById(13, sdk.createCallback(this, sender, createRewardCallBack(sender)));
        }
        catch (Exception ex)
        {
            LogUtil.logException(ex);
        }
    }

    /**
     * Touch is disabled, the loading indicator is scheduled at 500 ms and the upload at 1000 ms,
     * so the indicator shows about half a second before network work starts. callback runs only
     * after a successful upload.
     */
    private void runAfterLoading(LogicalHandleCallBack callback)
    {
        setIsTouchEnabled(false);

        GameActivity app = (GameActivity) CCDirector.theApp;
        app.sendUpdateDelayed(app.createShowLoadingCallBack(), 500L);
        app.sendCallBackDelayed(createUploadCallBack(callback), 1000L);
    }

    /**
     * Exceptions from the reward animation are logged inside this callback rather than thrown back
     * to the SDK caller.
     */
    private LogicalHandleCallBack createRewardCallBack(final CCMenuItemSprite source)
    {
        return new LogicalHandleCallBack()
        {
            @Override
            public void onHandle()
            {
                try
                {
                    showGoldReward(source);
                }
                catch (Exception e)
                {
                    LogUtil.logException(e);
                }
            }
        };
    }

    /**
     * Both uploads use the user id from the stored top record, so that record must exist when this
     * runs.
     */
    private LogicalHandleCallBack createUploadCallBack(final LogicalHandleCallBack callback)
    {
        return new LogicalHandleCallBack()
        {
            @Override
            public void onHandle()
            {
                try
                {
                    UserStateManager stateManager = UserStateManager.getInstance();
                    int userId = stateManager.topRecord.getUserId();
                    int score = UserDataManager.userData.getCoins();
                    int kills = UserDataManager.userData.getZombieKills();
                    // Coins are sent with second argument 1, and kills with 2 only if the coins
                    // upload succeeded. So if coins fail, kills are never sent and success stays
                    // false.
                    boolean success = GameHttpHelper.getInstance().submitScore(userId, 1, score, 1);
                    LogUtil.logInfo("Test", "upload gold is " + success + " value = " + score);

                    if (success)
                    {
                        success = GameHttpHelper.getInstance().submitScore(userId, 2, kills, -1);
                    }
                    LogUtil.logInfo("Test", "upload kill is " + success + " value = " + kills);

                    final GameActivity app = (GameActivity) CCDirector.theApp;
                    app.hideLoading();
                    // Touch comes back only on success; on failure it stays off until the error
                    // dialog is answered.
                    setIsTouchEnabled(success);

                    if (success)
                    {
                        // The uploaded values are written into the local record and saved before
                        // callback runs, so the stored record matches what was sent.
                        stateManager.topRecord.setHighScore(score);
                        stateManager.topRecord.setKillCount(kills);

                        // save top record
                        stateManager.saveTopRecord();
                        callback.onHandle();
                    }

                    if (!success)
                    {
                        // The error dialog gets two handlers. The first dismisses it and
                        // re-enables touch. The second dismisses it and starts the whole
                        // loading-and-upload sequence again with the same final callback, so it
                        // can repeat as often as that choice is made.
                        app.sendCallBack(GameHttpHelper.getInstance().createCallback(new LogicalHandleCallBack()
                        {
                            @Override
                            public void handleWith(Object sender, Object... objects)
                            {
                                ((DialogInterface) sender).dismiss();

                                setIsTouchEnabled(true);
                            }
                        }, new LogicalHandleCallBack()
                        {
                            @Override
                            public void handleWith(Object sender, Object... objects)
                            {
                                ((DialogInterface) sender).dismiss();

                                setIsTouchEnabled(false);
                                runAfterLoading(callback);
                            }
                        }));
                    }
                }
                catch (Exception e)
                {
                    LogUtil.logException(e);
                }
            }
        };
    }

    private void showGoldReward(final CCMenuItemSprite source)
    {
        // MathUtils.random(int, int) is inclusive at both ends, so the reward is between 1 and 50.
        final int gold = MathUtils.random(1, 50);

        CCSprite goldSprite = createSprite("Smcj_UI_Effect_Gold.png");
        goldSprite.setAnchorPoint(0.5f, 0.5f);
        goldSprite.setPosition(400f, 240f);
        // Integer.MAX_VALUE as z-order draws the effect above every other child of the layer.
        addChild(goldSprite, Integer.MAX_VALUE);

        // Digit atlas with 27x33 glyphs starting at '0'; a gold value of 37 is drawn as two glyphs
        // next to the left-anchored origin.
        CCLabelAtlas label = CCLabelAtlas.label("", "UI/New_Num_x_27x33.png", 27, 33, '0');
        goldSprite.addChild(label, 1);
        label.setAnchorPoint(0f, 0.5f);
        label.setPositionWithCcso(-8.5f, 0f);
        label.setString(String.valueOf(gold));

        CGSize size = goldSprite.getContentSizeRef();
        CCSprite light = createSprite("Smcj_UI_Effect_Light.png");
        light.setAnchorPoint(0.5f, 0.5f);
        light.setPosition(SpriteHelper.scalePoint(size, 0.5f));
        goldSprite.addChild(light, -1);
        // The light sits at the centre of the gold sprite's content size, behind it at z -1. It
        // turns 36 degrees every 0.36 s, which is 100 degrees per second or one full turn every
        // 3.6 s.
        light.runAction(CCRepeatForever.action(CCRotateBy.action(0.36f, 36f)));

        // credit the gold after a short delay and re-enable the button
        goldSprite.runAction(CCSequence.actions(CCDelayTime.action(1.75f),
                CallBackAction.create(new LogicalHandleCallBack()
                {
                    @Override
                    public void onHandle()
                    {
                        // Coins and the earned or spent total are updated and saved together. The
                        // button and layer touch are then re-enabled before RemoveNodesAction ends
                        // the sequence.
                        UserDataManager.userData.addCoins(gold);
                        if (gold > 0)
                        {
                            UserDataManager.userData.addGoldEarned(Math.abs(gold));
                        }
                        else
                        {
                            UserDataManager.userData.addGoldSpent(Math.abs(gold));
                        }
                        DebugLog.d("Update data to [userdata] is "
                                + UserDataManager.getInstance().saveUserData(UserDataManager.userData));
                        source.setIsEnabled(true);
                        setIsTouchEnabled(true);
                    }
                }), RemoveNodesAction.create()));
    }

    private void refreshMusicIcon()
    {
        // Guards against a call before initMusicButton has created the button.
        if (musicButton != null)
        {
            // The "On" image is shown while music is enabled and the "Off" image otherwise.
            String suf = UserStateManager.getInstance().isMusicEnabled() ? "On" : "Off";
            CCSprite sp = (CCSprite) musicButton.getNormalImage();
            sp.setDisplayFrame(getFrame("MenuMain_UI_Btn_Music_" + suf + ".png"));
        }
    }

    /**
     * Each touch phase forwards the event to touchChildren first; an exception there is logged, so
     * the base class still receives the event.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event)
    {
        try
        {
            touchChildren(this, event);
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
        }

        return super.ccTouchesBegan(event);
    }

    /**
     * Same forwarding as for the began phase, applied to moves.
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event)
    {
        try
        {
            touchChildren(this, event);
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
        }

        return super.ccTouchesMoved(event);
    }

    /**
     * Same forwarding as for the began phase, applied to the end of a touch.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event)
    {
        try
        {
            touchChildren(this, event);
        }
        catch (Exception e)
        {
            LogUtil.logException(e);
        }

        return super.ccTouchesEnded(event);
    }

    @Override
    protected void initLogic()
    {
        // Registers the frame sheets whose names the sprites, buttons and reward effect of this
        // layer are created from.
        addFrames("UI/MenuMain_UI.plist");
        addFrames("UI/Smcj_UI.plist");
        addFrames("UI/Zbzd_UI.plist");
        addJpgFrames("background/Background_Menu.plist");
    }

    @Override
    protected void initSprites()
    {
        // The background goes at z 1, the badge and side buttons at z 2 and the six menu buttons
        // at z 10, so the menu buttons draw above the rest.
        addChild(background, 1);
        addChildren(2, nicknameSprite, musicButton, extraButton, zbzdButton);
        addChildren(menuItems, 10);
    }

    @Override
    protected void setupLayer()
    {
    }

    @Override
    protected void setupMenus()
    {
        // initNicknameSprite must build the badge and its label before refreshNickname looks them
        // up. initMusicButton sets musicButton before its own refreshMusicIcon call.
        initBackground();
        initMusicButton();
        initNicknameSprite();
        initZbzdButton();
        initMenuButtons();
    }

    @Override
    protected void start()
    {
        // Touch stays off while the path is set and logged, and is switched on only at the end.
        setIsTouchEnabled(false);
        // A menu shown again through showLayer(this) lost the static slot on its exit.
        instance = this;

        // With no path given, the banner name is used as the path before logging.
        if (getPath() == null)
        {
            setPath(getBannerName());
        }

        logPathUpdate(getPath(), getBannerName());

        setIsTouchEnabled(true);
        playPageSound(true);
    }

    @Override
    protected void initViews()
    {
        // Releases the earlier layer and clears the slot, so the next initNodes call builds a new
        // layer; releaseResources has an empty body here.
        if (instance != null)
        {
            instance.releaseResources();
            instance = null;
        }
    }

    public static CCNewMenuMainLayer getCurrentInstance()
    {
        // May return null after initViews and before start or initNodes runs.
        return instance;
    }

    public static CCNewMenuMainLayer initNodes()
    {
        // An existing layer is reused, so repeated calls return the same object until initViews
        // clears the slot.
        if (instance == null)
        {
            instance = new CCNewMenuMainLayer();
        }

        return instance;
    }

    protected void releaseResources()
    {
    }

    public void refreshNickname()
    {
        // Requires initNicknameSprite to have run, since both the badge and its tag-1 label are
        // dereferenced.
        PlayerRecord topRecord = UserStateManager.getInstance().topRecord;
        boolean hasNickname = (topRecord != null && topRecord.getNickname() != null);
        // The badge is hidden when there is no record or no nickname, and the label then falls
        // back to one space.
        nicknameSprite.setVisible(hasNickname);

        CCLabel nicknameLabel = (CCLabel) nicknameSprite.getChildByTag(1);
        nicknameLabel.setAnchorPoint(0.5f, 0.5f);
        nicknameLabel.setString(hasNickname ? topRecord.getNickname() : " ");
        nicknameLabel.setPositionWithCcso(37f, 3f);
    }

    /*
     * Implementation of BaseLayer
     */
    @Override
    public String getBannerName()
    {
        // This value is also passed as the path to the help and game layers and used as the
        // default path in start.
        return "主菜单";
    }

    /*
     * Call back
     */
    public void menuItemBtns_CallBack(Object sender)
    {
        // Dispatches on the item's tag: 0 help layer, 1 about message, 2 start game, 3
        // leaderboard, 4 and 5 activity messages, 6 music toggle. Other tags are ignored, and any
        // exception is logged.
        try
        {
            CCMenuItemSprite item = ((CCMenuItemSprite) sender);
            item.getVisible();
            switch (item.getTag())
            {
            case 0:
                setIsTouchEnabled(false);
                GameHelpLayer helpLayer = GameHelpLayer.initNodes();
                helpLayer.setPageType(getPageType());
                helpLayer.setPath(getBannerName());

                showLayer(helpLayer);
                break;

            case 1:
                setIsTouchEnabled(false);
                logBanner("游戏关于");
                GameActivity app = (GameActivity) CCDirector.theApp;
                app.sendObject(-5, "GAME_ABOUT," + getPageType().name());
                break;

            case 2:
                UserStateManager stateManager = UserStateManager.getInstance();
                // When the game is not activated and the level is 3 or more, a dialog is shown
                // with that level and touch stays on. Otherwise the multiple mode is set before
                // the game layer is shown.
                if (!stateManager.isGameActivated() && stateManager.getLevel() >= 3)
                {
                    setIsTouchEnabled(true);
                    GameActivity app1 = (GameActivity) CCDirector.theApp;
                    app1.showDialog(stateManager.getLevel(), createSelfCallBack(true), createSelfCallBack(true));
                }
                else
                {
                    setIsTouchEnabled(false);
                    MultipleManager.getInstance().setMode(MultipleMode.MULTIPLE_MORE);

                    CCNewGameLayer gameLayer = CCNewGameLayer.getInstance();
                    gameLayer.setPath(getBannerName());
                    showLayer(gameLayer);
                }

                break;

            case 3:
                // With no record the login flow runs instead, and the upload waits until
                // registration reports 1. With a record the upload and leaderboard follow at once.
                if (!handleNotLoggedIn())
                {
                    runAfterLoading(createTopDialogCallBack());
                }
                break;

            case 4:
                setIsTouchEnabled(false);
                ((GameActivity) CCDirector.theApp).sendObject(273, Integer.valueOf(-1));
                break;

            // Unlike the exit button, this one leaves layer touch enabled after posting its
            // message.
            case 5:
                logBanner("更多游戏");
                ((GameActivity) CCDirector.theApp).sendObject(546, Integer.valueOf(-1));
                break;

            case 6:
                // The label is logged from the state before the toggle: "关" is logged when music
                // was enabled and is now being turned off.
                boolean wasMusicEnabled = UserStateManager.getInstance().isMusicEnabled();
                UserStateManager.getInstance().setMusicEnabled(!wasMusicEnabled);

                refreshMusicIcon();
                logBanner("声音控制_声音" + (wasMusicEnabled ? "关" : "开"));
                playPageSound(true);
                break;

            default:
                break;
            }
        }
        catch (Exception ex)
        {
            LogUtil.logException(ex);
        }
    }

    public void zbzdBtn_CallBack(Object sender)
    {
        try
        {
            CCMenuItemSprite item = ((CCMenuItemSprite) sender);
            item.getVisible();

            // The button stays disabled until the gold reward is credited in showGoldReward (or the
            // payment fails), which blocks repeated purchases while one is pending.
            item.setIsEnabled(false);
            // Layer touch is blocked too, and the reward callback restores it together with the
            // button.
            setIsTouchEnabled(false);
            startThirdPartyPurchase(item);
        }
        catch (Exception ex)
        {
            LogUtil.logException(ex);
        }
    }
}
