/*
 * Shows a dialog for reaching a new level, with a title, a level number and a gold reward taken
 * from the given SlotInfo. The constructor hands the SlotInfo to onCallback, which stores it and
 * then registers sprite sheets, builds the nodes and attaches them. This order means the info is
 * bound before the labels read it. The whole dialog is covered by an invisible button that closes
 * it on a tap, and touches are routed to that button directly. Once the start animation callback
 * runs, updateTouched is scheduled every second to keep touch on for this dialog and its parent
 * layer.
 */
package com.sydatro.game.dialog;

import android.view.MotionEvent;

import com.sydatro.game.config.SlotInfo;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SoundManager;
import com.sydatro.game.util.SpriteHelper;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;

public class CCUpGradeDialog extends CCDialog {

	private int level;
	/**
	 * Set by bindInfo; both label builders read it, and it is passed to the open and close
	 * callbacks.
	 */
	private SlotInfo upgradeInfo;
	private CCMenuItemSprite closeButton;
	private CCSprite titleSprite;
	private CCSprite levelToSprite;
	private CCSprite goldBoxSprite;
	private CCLabelAtlas levelLabel;
	private CCLabelAtlas goldLabel;

	protected CCUpGradeDialog(CCLayer parentLayer,SlotInfo upgradeInfo) {
	    
		super(parentLayer);
		 // Layout is built through onCallback, which casts its first argument to SlotInfo. A null
		 // upgradeInfo throws in bindInfo.
		 onCallback(upgradeInfo,new Object[0]);
	}

	public static CCUpGradeDialog attachToLayer(CCLayer layer , SlotInfo upgradeInfo) {
		return new CCUpGradeDialog(layer , upgradeInfo);
	}

	private void bindInfo(SlotInfo upgradeInfo)
	{

	
	        this.upgradeInfo = upgradeInfo;
            this.level = upgradeInfo.getIndex();
	      
	}
	
	private void createTitleSprite() {
		titleSprite = createSprite("UpGrade_Dialog_UI_Img_Title.png");
		titleSprite.setAnchorPoint(0.5f, 0.5f);
		titleSprite.setPosition(202.f, 227.f);
	}

	private void createLevelToSprite() {
		levelToSprite = createSprite("UpGrade_Dialog_UI_Img_LevelTo.png");
		levelToSprite.setAnchorPoint(0.5f, 0.5f);
		levelToSprite.setPosition(202f, 148f);
	}

	private void createLevelLabel() {
		// Digit glyphs are 16 by 15 pixels and the atlas starts at the character '0'; the text
		// starts empty and is set below, so an index of 7 shows 7.
		levelLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x15.png", 16, 15, '0');
		levelLabel.setAnchorPoint(0.5f , 0.5f);
		levelLabel.setPosition(250f, 147f);
		levelLabel.setString(String.valueOf(upgradeInfo.getIndex()));
	}

	private void createGoldBoxSprite() {
		goldBoxSprite = createSprite("UpGrade_Dialog_UI_Img_GoldNumBox.png");
		goldBoxSprite.setAnchorPoint(0.5f, 0.5f);
		goldBoxSprite.setPosition(202f, 84f);
	}

	private void createGoldLabel() {
		// Uses the same atlas scheme with taller 16 by 22 glyphs and shows getRewardGold, so a
		// reward of 300 becomes the string 300.
		goldLabel = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png", 16, 22, '0');
		goldLabel.setAnchorPoint(0.5f , 0.5f);
		goldLabel.setPosition(220f, 82f );
		
		goldLabel.setString(String.valueOf(upgradeInfo.getRewardGold()));
	}

	@Override
    protected void onCallback(Object eventObject, Object... args) {
        // Binding must come first because createLevelLabel and createGoldLabel read upgradeInfo
        // during buildLayout; an argument that is not a SlotInfo fails this cast.
        bindInfo((SlotInfo)eventObject);
        initFrameCache();
        buildLayout();
        attachNodes();
    }
	
	protected void initFrameCache() {
		addSpriteFrames("background/Bg_SharedDialog.plist");
		addSpriteFrames("UI/UpGrade_Dialog_UI.plist");
	}

	public void btnClose_CallBack(Object sender) {
		try{
		final CCMenuItemSprite button = (CCMenuItemSprite) sender;

		button.getVisible();
		// Dismisses on the first tap without switching touch off beforehand.
		dismiss();
	
		}  catch (Exception e) {
            LogUtil.logException(e);
        }
	}

	protected void buildLayout() {
		loadFrameSprite("Bg_SharedDialog_Frame.png");
		createTitleSprite();
		createLevelToSprite();
		createGoldBoxSprite();
		createLevelLabel();
		createGoldLabel();
		createCloseButton();
	}

	/**
	 * 响应当前对话框的关闭
	 */
	@Override
	public void callback_selector_showCancelAnimation() {
		super.callback_selector_showCancelAnimation();

		fireCloseCallback(new Object[] { upgradeInfo });
	}

	/**
	 * 响应对话框的开启事件
	 */
	@Override
	public void callback_selector_showStartAnimation() {
		super.callback_selector_showStartAnimation();

		fireOpenCallback(new Object[] { upgradeInfo });
		// From here on, updateTouched runs on a one-second interval.
		schedule("updateTouched", 1);
	}

	
	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesBegan(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Forwards each touch phase to the invisible close button before the layer's own handling;
		// the ended and moved handlers do the same.
		CCMenuItem.ccTouchesBegan(closeButton, event);
		return super.ccTouchesBegan(event);
	}

	/*
	 * @see org.cocos2d.nodes.CCLayer#ccTouchesEnded(android.view.MotionEvent)
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
        CCMenuItem.ccTouchesEnded(closeButton, event);
		return super.ccTouchesEnded(event);
	}

	 /* (non-Javadoc)
     * @see org.cocos2d.nodes.CCLayer#ccTouchesMoved(android.view.MotionEvent)
     */
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        CCMenuItem.ccTouchesMoved(closeButton, event);
        return super.ccTouchesMoved(event);
    }
	
	
	@Override
	public void showInParent() {
		super.showInParent();
		SoundManager.playKeyEffect(280);

	}

	/**
	 * 将元素添加到主视图中
	 */
	protected void attachNodes() {
		frameSprite.addChild(titleSprite, 100);
		frameSprite.addChild(levelToSprite,10);
		frameSprite.addChild(goldBoxSprite , 10);
		frameSprite.addChild(levelLabel, 20);
		frameSprite.addChild(goldLabel,20);
		// The title at z 100 sits over the icons at z 10 and the labels at z 20; the invisible
		// close button is lowest at z 1 and receives touches through the ccTouches overrides.
		frameSprite.addChild(closeButton,1);
	}

	/**
     * 销毁当前对话框的资源
     */
    @Override
    protected void onDismissed() {
        // Detaches each of the six nodes if present, then drops all the references.
        if (closeButton!= null){
            closeButton.removeSelf();
        }
        if (titleSprite != null){
            titleSprite.removeSelf();
        }
        if (goldLabel!= null){
            goldLabel.removeSelf();
        }
        if(goldBoxSprite != null){
            goldBoxSprite.removeSelf();
        }
        if(levelToSprite != null){
            levelToSprite.removeSelf();
        }
        if(levelLabel != null){
            levelLabel.removeSelf();
        }
            
        closeButton = null;
        titleSprite = null;
        goldLabel = null;
        goldBoxSprite = null;
        levelToSprite = null;
        levelLabel = null;
    }

	public void createCloseButton() {

		// 透明的全屏按钮，点击任意位置关闭
		closeButton = CCMenuItemSprite.item(createSprite("Bg_SharedDialog_Frame.png"), this, "btnClose_CallBack");
		closeButton.setOpacity(0);
		closeButton.setAnchorPoint(0.5f, 0.5f);
		// Centred at half the dialog's content size; it uses the frame image, so its hit area
		// matches the frame's size.
		closeButton.setPosition(SpriteHelper.scalePoint(getContentSize(), 0.5f));
		closeButton.setSafePressMode(true);
		closeButton.setSafeResponseTime(1.25f);
		closeButton.setPlaySoundEffect(274);
	}

	@Override
	public String getBannerName() {
		return "升级提示框";
	}
	
	
	/**
	 * Each tick turns touch back on for the dialog and its parent if either was off, then logs
	 * both states; exceptions, such as from a null parentLayer, are logged.
	 */
	public void updateTouched(float delta)
	{
	    try{
	    if (!isTouchEnabled())
        {
            setIsTouchEnabled(true);
        }
	    
        if (!parentLayer.isTouchEnabled())
        {
            parentLayer.setIsTouchEnabled(true);
        }
        LogUtil.logInfo("Test", "this \tisTouchEnabled = " + isTouchEnabled());
        LogUtil.logInfo("Test", "parent \tisTouchEnabled = " + parentLayer.isTouchEnabled());
	    } catch (Exception e) {
            LogUtil.logException(e);
        }
	}
}
