/*
 * Base for cocos2d page layers: subclasses fill in setup, menu, sprite and logic hooks, and this
 * class runs them when the layer's enter transition finishes, then enables touch. It tracks nodes
 * to remove on the next entry or when switching pages. It holds the shared sprite-frame cache
 * reference, dropping it in onExit and fetching it again on entry. It also routes touches to menu
 * items, switches pages by wrapping a layer in a new scene with a fade, and logs user navigation.
 */
package com.sydatro.game.ui;

import android.view.MotionEvent;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.util.LayerFactory;
import com.sydatro.game.util.LayerType;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SoundManager;

import java.util.ArrayList;
import java.util.Set;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.transitions.CCFadeTransition;

public abstract class BaseLayer extends CCLayer {

    protected CCSpriteFrameCache frameCache;

    protected LayerType pageType;

    /**
     * Nodes registered through addNode for later removal by clearNodes; this is null after
     * clearNodes until addNode makes a new list.
     */
    protected ArrayList nodes;

    protected String path;

    protected boolean loading;

    /**
     * setupLayer runs inside this constructor, before any subclass field initializers or
     * constructor body have run; touch stays off until start enables it.
     */
    protected BaseLayer() {
        initFrameCache();
        initNodes();
        setupLayer();
        setIsTouchEnabled(false);
    }

    private void initNodes() {
        if (nodes == null) {
            nodes = new ArrayList();
        }
    }

    /**
     * Casts the item to CCMenuItemSprite. Items in only-selected mode handle the event through
     * ccTouchSelected, and others get the began, ended or moved handler matching the action. Any
     * other action, such as cancel, returns false.
     */
    private boolean touchItem(CCMenuItem item, MotionEvent event) {
        CCMenuItemSprite menuItemSprite = (CCMenuItemSprite) item;
        boolean result = false;
        if (menuItemSprite != null && menuItemSprite.isOnlySelectedMode()) {
            result = menuItemSprite.ccTouchSelected(event);
        } else {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    result = CCMenuItem.ccTouchesBegan(item, event);
                }
                    break;

                case MotionEvent.ACTION_UP: {
                    result = CCMenuItem.ccTouchesEnded(item, event);
                }
                    break;

                case MotionEvent.ACTION_MOVE: {
                    result = CCMenuItem.ccTouchesMoved(item, event);
                }
                    break;

            }
        }
        return result;
    }

    private void initFrameCache() {
        frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
    }

    public String getPath() {
        return path;
    }

    public boolean isLoading() {
        return loading;
    }

    public LayerType getPageType() {
        // Derives the type from the runtime class name rather than the pageType field, so a class
        // named X needs a LayerType constant X or valueOf throws IllegalArgumentException.
        return LayerType.valueOf(this.getClass().getSimpleName());
    }

    /**
     * Uses the pageType field set through setPageType, not getPageType.
     */
    protected CCLayer createPageLayer() {
        return LayerFactory.createLayer(pageType);
    }

    /**
     * Removes each tracked node from its parent, then empties and drops the list; exceptions are
     * logged, not thrown.
     */
    protected void clearNodes() {
        try {
            if (nodes != null) {
                for (Object object : nodes) {
                    CCNode node = (CCNode) object;
                    node.removeSelf();
                }
                nodes.clear();
            }
            nodes = null;
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public LogicalHandleCallBack createCallBack(Object sender, Object... params) {
        return null;
    }

    /**
     * The returned callback shows curLayer, or a new layer built from pageType when curLayer is
     * null, and does nothing if no layer results. With autoClean, this layer's tracked nodes are
     * removed before the switch.
     */
    public LogicalHandleCallBack createLayerCallBack(final CCLayer curLayer, final boolean autoClean) {
        return new LogicalHandleCallBack() {

            @Override
            public void onHandle() {
                CCLayer layer = null;
                if (curLayer == null) {
                    layer = createPageLayer();
                } else {
                    layer = curLayer;
                }
                if (layer == null) {
                    return;
                }
                if (autoClean) {
                    clearNodes();
                }
                showLayer(layer);
            }
        };
    }

    protected ArrayList loadFrames(String plistName, String key, int length, int startIndex) {
        return frameCache.getSpriteFrames(plistName, key, length, startIndex);
    }

    public void setPageType(LayerType type) {
        this.pageType = type;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public void logPathUpdate(String from, String to) {
        if (from != null && to != null) {
            LogUtil.logInfo("UserAction", "UpdatePath: " + from + "→→→" + to);
        }
    }

    /**
     * Wraps the page in a fresh scene, applies the screen scale to that scene, and replaces the
     * running scene with a one-second fade; failures are logged.
     */
    public void showLayer(CCLayer page) {
        try {
            CCScene scene = CCScene.node();
            scene.addChild(page);
            ScreenConfig.applyScreenScale(scene);
            CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(1, scene));
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    protected void playPageSound(boolean loop) {
        SoundManager.playLayerSound(getPageType(), loop);
    }

    protected void removeNodes(CCNode... nodes) {
        try {
            for (CCNode node : nodes) {
                if (node != null) {
                    node.removeSelf();
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Offers the event to each item in order and stops at the first that handles it; returns false
     * for no items or when none handles it.
     */
    protected boolean touchAny(MotionEvent event, CCMenuItem... items) {
        boolean result = false;
        for (CCMenuItem item : items) {
            result = touchItem(item, event);
            if (result) {
                break;
            }
        }
        return result;
    }

    protected boolean touchChildren(CCNode parent, MotionEvent event) {
        boolean result = false;
        // Only CCMenuItem children are tried, in child order, stopping at the first that handles
        // the event.
        for (CCNode node : parent.getChildren()) {
            if (!(node instanceof CCMenuItem)) {
                continue;
            }
            result = touchItem((CCMenuItem) node, event);
            if (result) {
                break;
            }
        }
        return result;
    }

    public void logBanner(String banner) {
        String bannerName = this.getBannerName();
        if (banner != null) {
            LogUtil.logInfo("UserAction", "UpdateBanner: " + bannerName + "_" + banner);
        }
    }

    /**
     * Friend and banner are joined without a separator, e.g. banner name Shop, friend a, banner b
     * logs UpdateBanner: Shop_ab.
     */
    public void logBannerPair(String friend, String banner) {
        String bannerName = this.getBannerName();
        if (friend != null && banner != null) {
            LogUtil.logInfo("UserAction", "UpdateBanner: " + bannerName + "_" + friend + banner);
        }
    }

    public abstract String getBannerName();

    protected Set addFrames(String plistFileName) {
        return frameCache.addSpriteFrames(plistFileName);
    }

    /**
     * Duplicates are ignored, so each node is removed only once by clearNodes. After clearNodes
     * a new list is made.
     */
    protected void addNode(CCNode node) {
        initNodes();
        if (nodes.contains(node)) {
            return;
        }
        nodes.add(node);
    }

    protected boolean shouldPreload() {
        return false;
    }

    protected Set addJpgFrames(String plistFileName) {
        return frameCache.addSpriteFrames(plistFileName, ".jpg");
    }

    protected void beginLoading() {
        setLoading(true);
    }

    protected CCSpriteFrame getFrame(String frameName) {
        return frameCache.getSpriteFrame(frameName);
    }

    protected abstract void setupLayer();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected abstract void setupMenus();

    protected void onReady() {
    }

    @Override
    public void onEnterTransitionDidFinish() {
        try {
            super.onEnterTransitionDidFinish();
            // Clears nodes left from a previous entry and purges cached director data before
            // building; the frame cache is fetched again because onExit set it to null.
            clearNodes();
            CCDirector.sharedDirector().purgeCachedData();
            CCDirector.sharedDirector().reSetDisplayFPS(true);
            initFrameCache();
            // With preloading only the loading flag is set; in this class loading is cleared only
            // in the synchronous branch below.
            if (shouldPreload()) {
                beginLoading();
            } else {
                // build the page while flagged as loading
                setLoading(true);
                // The hooks run in this order: logic, menus, sprites, then start, which enables
                // touch and logs the path.
                initLogic();
                setupMenus();
                initSprites();
                start();
                setLoading(false);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

    public LogicalHandleCallBack createSelfCallBack(boolean autoClean) {
        return createLayerCallBack(this, autoClean);
    }

    public CCSprite createSprite(String frameName) {
        return CCSprite.sprite(getFrame(frameName));
    }

    @Override
    public void onExit() {
        super.onExit();
        // Frame helpers such as getFrame and addFrames need frameCache, which stays null until the
        // next onEnterTransitionDidFinish.
        frameCache = null;
        initViews();
    }

    protected abstract void initViews();

    protected abstract void initSprites();

    protected abstract void initLogic();

    protected void start() {
        setIsTouchEnabled(true);
        // Logs the move from the stored path to this page's banner name; nothing is logged if
        // either is null.
        logPathUpdate(getPath(), getBannerName());
    }

    protected void onLoaded() {

    }

    public void onRefresh() {
    }

    public void sendAction(String action) {
        try {
            // The cast fails for an app that is not a GameActivity; the action is sent with id -1,
            // and any exception is logged.
            GameActivity activity = (GameActivity) CCDirector.theApp;
            activity.sendObject(-1, action);
        } catch (Exception e) {
            LogUtil.logException(e);
        }

    }

}
