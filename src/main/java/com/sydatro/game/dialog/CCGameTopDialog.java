/*
 * Shows a ranking dialog with two tabs, tagged 1 and 2. Each tab has a menu button, a summary bar
 * and an ItemListLayer, and rankType says which tab is focused and visible. onShown loads the
 * sprite sheet, builds every node and only then attaches them to the frame. When the start
 * animation ends, requestRank shows a loading indicator and fetches one tab's ranking a second
 * later. A non-null response switches rankType and refreshes the buttons, bars and lists, while a
 * null one opens an error dialog with two choices; input stays disabled from the request until one
 * of these paths re-enables it.
 */
package com.sydatro.game.dialog;

import android.content.DialogInterface;
import android.view.MotionEvent;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.http.GameHttpHelper;
import com.sydatro.game.layer.itemlist.ItemListLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.LogicalHandleCallBack;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.json.JSONObject;

public class CCGameTopDialog extends CCDialog{

	/**
	 * Summary bars for tab 1 and tab 2, built by createBar and shown only while their tab equals
	 * rankType.
	 */
	CCSprite jbbBar;
	CCSprite lsbBar;
	/**
	 * Ranking lists for tab 2 and tab 1; each is filled by loadData only when a response for its
	 * own type arrives.
	 */
	ItemListLayer lsbRankLayer;
	ItemListLayer jbbRankLayer;
	private CCMenuItemSprite closeButton;
	CCMenuItemSprite
		jbbButton,
		lsbButton;
	private LogicalHandleCallBack callback;
	/**
	 * Focused tab, 1 or 2, starting on tab 1; requestRank does not change it, and the delayed
	 * fetch handler sets it to the fetched type once data arrives.
	 */
	int rankType = 1;
	/**
	 * At -1 the dialog runs in normal mode: base show and dismiss, the close button visible, and
	 * the frame sprite left as loaded.
	 */
	private int pendingRankType = -1;
		
	protected CCGameTopDialog(CCLayer parentLayer) {
		super(parentLayer);
	}
	
	private void initLsbButton() {
		lsbButton = SpriteHelper.createMenuItem(
			"GameTop_UI_Btn_Lsb_FocusIn.png", 
			this, 
			"rankBtn_CallBack", 
			CGPoint.zero(), 2);
		lsbButton.setPosition(305f, 365.75f);
		lsbButton.setPlaySoundEffect(274);
		// userData holds {request counter, request limit}: the counter starts at -1 so the first
		// tap always requests, and the limit is a random int from 5 to 8 inclusive.
		lsbButton.setUserData(new Integer[] {-1, MathUtils.random(5,8)} );
		updateTabImage(lsbButton);		
	}

	private void initLsbBar() {
		UserStateManager stateManager = UserStateManager.getInstance();
		// Type 2 selects the Lsb bar art; the bar shows star count and kill count and is visible
		// only when rankType is 2.
		lsbBar = createBar(2);
		setupBar(lsbBar, rankType == 2, 
			stateManager.topRecord.getStar(), 
			UserStateManager.getInstance().topRecord.getKillCount());
	}
	
	private void initLsbLayer() {
		lsbRankLayer = ItemListLayer.create(this);
		lsbRankLayer.refreshWithType(2);
		lsbRankLayer.setVisible(rankType == 2);
	}
	
	public static CCGameTopDialog create(CCLayer parentLayer) {
		return new CCGameTopDialog(parentLayer);
	}
	
	private void notifyCallback(boolean noLogic) {
		if(callback != null) {
			callback.handleWith(this, noLogic);
		}
	}
	
	/**
	 * Builds a 630x66 background holding a count label (tag 1) and the tab's bar image (tag 2),
	 * which in turn holds a rank label (tag 1) and the nickname label (tag 2). setCountLabel and
	 * setRankValue find their labels through exactly these tags, so changing a tag here breaks
	 * them.
	 */
	private CCSprite createBar(int type) {
		CGSize contentSize = CGSize.make(630f, 66f);
		CCSprite background = CCSprite.sprite(
			"point.png", CGRect.make(CGPoint.zero(), contentSize));			
		background.setAnchorPoint(0f, 0f);
		background.setPosition(0f,2f);

		CCLabelAtlas rankClabel = CCLabelAtlas.label(
			"", "UI/New_Num_x_14x17.png", 14, 17, '0');
		rankClabel.setTag(1);
		background.addChild(rankClabel, 1);
		
		CCSprite barSprite = createSprite(String.format(
			"GameTop_UI_Img_%sBar_01.png", type == 1 ? "Jbb" : "Lsb"));
		barSprite.setTag(2);
		barSprite.setAnchorPoint(0f, 0f);		
		barSprite.setPosition(80f, 0f);
		background.addChild(barSprite, 2);
		
		CCLabelAtlas rankValue = CCLabelAtlas.label(
			"", "UI/New_Num_x_16x22.png", 16, 22, '0');
		rankValue.setTag(1);
		barSprite.addChild(rankValue);
		
		String nickname = UserStateManager.getInstance().topRecord.getNickname();
		CCLabel userLabel = CCLabel.makeLabel(" ", "", 24f, 1);
		userLabel.setTag(2);
		// A null nickname falls back to a single space, matching the text the label was created
		// with.
		userLabel.setString(nickname == null ? " " : nickname);
		userLabel.setColor(ccColor3B.ccc3(30,30,30));
		userLabel.setAnchorPoint(0f, 0.5f);
		userLabel.setPosition(16f, barSprite.getContentSizeRef().height * 0.5f);
		
		barSprite.addChild(userLabel);
		return background;
	}
	
	/**
	 * Builds the handler that requestRank posts with a one-second delay; rank is captured so that
	 * the retry choice can request the same type again.
	 */
	private LogicalHandleCallBack createRankCallback(final int rank) {
		return new LogicalHandleCallBack() {
						
			@Override
			public void onHandle() {
				try {
					UserStateManager stateMgr = UserStateManager.getInstance();
					int userId = stateMgr.topRecord.getUserId();

					// A null result is handled below as a failed request and leads to the error
					// dialog.
					JSONObject rankData = GameHttpHelper.getInstance()
						.getRanking(userId, rank);
					
					GameActivity theApp = ((GameActivity)CCDirector.theApp);
					// Loading is hidden before branching, so both the success path and the error
					// dialog start without the indicator.
					theApp.hideLoading();
					
					// 取得排行数据后刷新界面
					if(rankData != null) {
						LogUtil.logInfo("Test" , "rankType = " + rank);
						LogUtil.logInfo("Test" , "rankData = " + rankData.toString());

						// Only the layer matching the fetched type receives the data; the other
						// layer is hidden and not reloaded.
						rankType = rank;
						jbbRankLayer.setVisible(rankType == 1);
						if(rankType == 1) {
							jbbRankLayer.loadData(rankData, rank);
						}
						
						lsbRankLayer.setVisible(rankType == 2);
						if(rankType == 2) {
							lsbRankLayer.loadData(rankData, rank);
						}
						
						updateTabs(jbbButton, lsbButton);
						
						setupBar(jbbBar, rankType == 1, 
							stateMgr.topRecord.getGold(),
							UserDataManager.userData.getCoins());

						setupBar(lsbBar, rankType == 2, 
							stateMgr.topRecord.getStar(), 
							UserStateManager.getInstance().topRecord.getKillCount());
						
						// Re-enables the input that requestRank turned off.
						setIsTouchEnabled(true);
						
					} else {
						Integer[] jbbUserData = (Integer[])jbbButton.getUserData();
						if(jbbUserData[0] != -1 && rankType == 1) {
							rankType = 2;
						}
						
						Integer[] lsbUserData = (Integer[])lsbButton.getUserData();
						if(lsbUserData[0] != -1 && rankType == 2) {
							rankType = 1;
						}
						
						// 请求失败：弹出对话框，可取消或重试
						theApp.sendCallBack(
							GameHttpHelper.getInstance().createCallback(
							new LogicalHandleCallBack() {
								
								// First choice: closes the error dialog, re-enables input and
								// reports true to callback without sending a new request.
								@Override
								public void handleWith(Object target, Object... args) {
									((DialogInterface)target).dismiss();
									setIsTouchEnabled(true);									
									notifyCallback(true);
								}
							}, 
							new LogicalHandleCallBack() {
								
								// Second choice: keeps input off and calls requestRank with the
								// same rank, which shows loading again and waits another second.
								@Override
								public void handleWith(Object target, Object... args) {
									((DialogInterface)target).dismiss();
									setIsTouchEnabled(false);
									requestRank(rank);
								}
							}));
					}
					
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		};
	}
	
	/**
	 * Tab 1 is built first; because rankType starts at 1, its bar and list are the ones initially
	 * visible.
	 */
	private void initJbbItems() {
		initJbbButton();
		initJbbBar();
		initJbbLayer();
	}

	private void initJbbButton() {
		jbbButton = SpriteHelper.createMenuItem(
			"GameTop_UI_Btn_Jbb_FocusIn.png", 
			this, 
			"rankBtn_CallBack", 
			CGPoint.zero(), 1);
		jbbButton.setPosition(147.25f, 365.75f);
		jbbButton.setPlaySoundEffect(274);
		jbbButton.setUserData(new Integer[] {-1, MathUtils.random(5,8)} );
		updateTabImage(jbbButton);		
	}

	private void initJbbBar() {
		UserStateManager stateManager = UserStateManager.getInstance();
		jbbBar = createBar(1);
		setupBar(jbbBar, rankType == 1, 
			stateManager.topRecord.getGold(), UserDataManager.userData.getCoins());
	}
	
	private void initJbbLayer() {
		jbbRankLayer = ItemListLayer.create(this);
		jbbRankLayer.refreshWithType(1);
		jbbRankLayer.setVisible(rankType == 1);
	}

	private void initLsbItems() {
		initLsbButton();
		initLsbBar();
		initLsbLayer();
	}
	
	private void initCloseButton() {
		closeButton = SpriteHelper.createMenuItem(
			"GameTop_UI_Dialog_Btn_Close.png", 
			this, 
			"closeBtn_CallBack", 
			CGPoint.zero(), -1);
		closeButton.setPosition(717.5f, 390f);
		closeButton.setPlaySoundEffect(274);	
		// Must run after closeButton is assigned, because updateCloseVisibility does nothing while
		// the field is null.
		updateCloseVisibility();
	}
	
	@Override
	public void onShown() {
		loadResources();
		buildLayout();
		addChildrenToLayer();
	}
	
	/**
	 * The argument is the tab to fetch, 1 or 2. Input is disabled until the response or the error
	 * dialog turns it back on.
	 */
	public void requestRank(int type) {
		setIsTouchEnabled(false);
		// Reports false to callback at the start of each request; the error dialog's first choice
		// reports true.
		notifyCallback(false);
		GameActivity theApp = ((GameActivity)CCDirector.theApp);
		// The loading indicator appears at once; the delayed handler from createRankCallback hides
		// it when it runs.
		theApp.sendCallBack(theApp.createShowLoadingCallBack());
		// 延迟1秒后在回调中请求排行数据
		theApp.sendCallBackDelayed(createRankCallback(type), 1000L);
	}
	
	@Override
	protected void loadFrameSprite(String frameName) {
		super.loadFrameSprite(frameName);
		// Outside normal mode (pendingRankType not -1) the frame is reset to scale 1 and anchored
		// at its bottom-left corner.
		if(pendingRankType != -1) {
			getFrameSprite().setScale(1f);
			getFrameSprite().setAnchorPoint(0f, 0f);
			getFrameSprite().setAnchorPoint(0f, 0f);			
		}
	}
	
	/**
	 * The button's tag picks the art and a tag equal to rankType picks focus. For example, tag 2
	 * with rankType 1 yields GameTop_UI_Btn_Lsb_FocusOut.png; only the normal image's frame is
	 * swapped.
	 */
	public void updateTabImage(CCMenuItemSprite menuItem) {
		int type = menuItem.getTag();		
		boolean focus = rankType == type;
				
		String frameName = String.format("GameTop_UI_Btn_%s_Focus%s.png", "" +
			(type == 1 ? "Jbb" : "Lsb"), 
			(focus ? "In" : "Out"));
		
		((CCSprite)menuItem.getNormalImage()).setDisplayFrame(
			findSpriteFrame(frameName));
	}
	
	public void setCountLabel(CCSprite sprite, int labelText){
		// Tag 1 on the bar background is the count label from createBar; if it is missing, nothing
		// changes.
		CCLabelAtlas countLabel = (CCLabelAtlas)(sprite.getChildByTag(1));
		if(countLabel != null) {
			// Zero or negative counts hide the label and write 0, so -3 shows nothing, while 12
			// shows 12 centred at x 37.5.
			countLabel.setVisible(labelText > 0);
			countLabel.setAnchorPoint(0.5f, 0.5f);
			countLabel.setPosition(37.5f, sprite.getContentSizeHeight() * 0.5f);
			countLabel.setString( 
				String.valueOf(labelText > 0 ? labelText : 0));
		}
	}
	
	/**
	 * labelText feeds the count label on the background and rankValue the label inside the bar
	 * image; tab 1 passes gold and coins, tab 2 passes star and kill count.
	 */
	public void setupBar(CCSprite bar, 
		boolean visible, int labelText, int rankValue) {
		bar.setVisible(visible);
		setCountLabel(bar, labelText);
		setRankValue(bar, rankValue);
	}
	
	public void updateTabs(CCMenuItemSprite ... menuItems) {
		for(CCMenuItemSprite menuItem : menuItems) {
			updateTabImage(menuItem);
		}
	}
	
	protected void buildLayout() {		
		loadFrameSprite("GameTop_UI_Dialog_Box.png");
		initJbbItems();
		initLsbItems();
		initCloseButton();
	}
	
	/**
	 * Unlike the count label, the rank label stays visible and shows 0 for values of 0 or less.
	 * barSprite is used without a null check, so the bar must come from createBar.
	 */
	public void setRankValue(CCSprite parent, int rankValue){
		CCSprite barSprite = (CCSprite)parent.getChildByTag(2);
		CCLabelAtlas rankLabel = (CCLabelAtlas)
			barSprite.getChildByTag(1);
		if(rankLabel != null) {
			rankLabel.setAnchorPoint(0f, 0.5f);
			rankLabel.setPosition(351.25f, 31.25f);
			rankLabel.setString( 
				String.valueOf(rankValue > 0 ? rankValue : 0));
		}
	}
	
	protected void loadResources() {
		addSpriteFrames("UI/GameTop_UI.plist");
	}
	
	@Override
	public void callback_selector_showStartAnimation() {
		super.callback_selector_showStartAnimation();
		// Fetches the current tab once the opening animation completes, so the first list appears
		// about a second after the dialog does.
		requestRank(rankType);
	};
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		try {
			// 菜单按钮
			dispatchTouchToItems(event, jbbButton, lsbButton,
				closeButton);
			// 列表子项目
			if(jbbRankLayer != null) {
				jbbRankLayer.onTouchBegan(event);
			}
			if(lsbRankLayer != null) {
				lsbRankLayer.onTouchBegan(event);
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesBegan(event);
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		try {
			// 菜单按钮
			dispatchTouchToItems(event, jbbButton, lsbButton,
				closeButton);
			// 列表子项目
			if(jbbRankLayer != null) {
				jbbRankLayer.onTouchEnded(event);
			}
			if(lsbRankLayer != null) {
				lsbRankLayer.onTouchEnded(event);
			}
					
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesEnded(event);
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		try {
			// 菜单按钮
			dispatchTouchToItems(event, jbbButton, lsbButton,
				closeButton);			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return super.ccTouchesMoved(event);
	}
	
	public void closeBtn_CallBack(Object sender) {
		try {
			CCMenuItemSprite menuItem = (CCMenuItemSprite)sender;
			// The button and the dialog's input are disabled before dismissing, so further taps
			// are ignored while the dialog closes.
			menuItem.setIsEnabled(false);
			setIsTouchEnabled(false);
			dismiss();
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	@Override
	public void showInParent() {
		// In normal mode the base class shows the dialog; otherwise it is added directly to
		// parentNode at zOrder with input off.
		if(pendingRankType == -1) {
			super.showInParent();
		} else {
			setIsTouchEnabled(false);
			parentNode.addChild(this, zOrder);
		}
	}
	
	protected void addChildrenToLayer() {
		// Z orders stack buttons at 1, lists at 5, bars at 10 and the close button at 100, so the
		// bars draw over the lists. All fields must already be built by buildLayout.
		frameSprite.addChildren(1, jbbButton, lsbButton);
		frameSprite.addChildren(5, jbbRankLayer, lsbRankLayer);
		frameSprite.addChildren(10, jbbBar, lsbBar);
		frameSprite.addChild(closeButton, 100);
	}
	
	@Override
	protected void onDismissed() {

	}
	
	@Override
	public void dismiss() {
		if(pendingRankType == -1) {
			super.dismiss();
		} else {
			// Outside normal mode the node is simply removed and both parent references are
			// cleared, skipping the base dismissal.
			removeSelf();
			parentLayer = null;
			parentNode = null;
		}
	}

	public void updateCloseVisibility() {
		if(closeButton != null) {
			closeButton.setVisible(pendingRankType == -1);
		}
	}
	
	@Override
	public String getBannerName() {
		return "排行榜UI框";
	}
	
	/**
	 * Throttles requests per button. After a request the counter resets to 0 with a new limit, and
	 * each later tap raises it; a request is sent when it reaches the limit. For example, with
	 * limit 7, taps one to six only switch tabs locally and the seventh requests again.
	 */
	public void rankBtn_CallBack(Object sender) {
		try {
			CCMenuItemSprite menuItem = (CCMenuItemSprite)sender;
			
			// 点击对象的数据
			Integer[] userData = (Integer[])menuItem.getUserData();
			int reqCount = userData[0];
			int reqLimit = userData[1];
			
			// 增加请求次数
			userData[0]++;
			
			// 初始值为-1时必定请求
			if(reqCount == -1 || userData[0] >= reqLimit) {
				// 重置请求限制计数
				userData[0] = 0;
				// 重置请求限制数
				userData[1] = MathUtils.random(5, 8);
				menuItem.setUserData(userData);
				requestRank(menuItem.getTag());
			} else {
				// Below the limit no request is made: the tab switches using the data already
				// loaded in the layers, and tapping the already focused tab does nothing.
				if(rankType != menuItem.getTag()) {
					rankType = menuItem.getTag();
					UserStateManager stateManager = UserStateManager.getInstance();
					updateTabs(jbbButton, lsbButton);
					setupBar(jbbBar, rankType == 1, 
						stateManager.topRecord.getGold(), UserDataManager.userData.getCoins());
					setupBar(lsbBar, rankType == 2, 
						stateManager.topRecord.getStar(), UserStateManager.getInstance().topRecord.getKillCount());
					jbbRankLayer.setVisible(rankType == 1);
					lsbRankLayer.setVisible(rankType == 2);
				}
			}			
		} catch (Exception e) {
			LogUtil.logException(e);
		}
	}
	
	@Override
	protected void registerWithTouchDispatcher() {
		// Priority -1 places this dialog ahead of delegates registered at the default priority 0.
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, -1);
	}
	
}// class end
