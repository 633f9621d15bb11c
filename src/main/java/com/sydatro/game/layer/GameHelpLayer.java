/*
 * Shows the game's help screen: four help images in a vertically scrolling table, one image per
 * cell, plus a back button and two arrow buttons that scroll the table. BaseLayer hooks build it:
 * setupMenus creates the background, buttons and table, and initSprites then adds those nodes as
 * children, so setupMenus must run before initSprites. The table pulls its cells through the
 * data-source methods, which map a row to sprites through pageStartIndex and pageItemCount. The
 * touch handlers give each touch to the back button first, then the arrows, and only then to the
 * table. One shared instance is handed out by initNodes, and initViews releases it.
 */
package com.sydatro.game.layer;

import android.view.MotionEvent;

import com.sydatro.game.ui.BaseLayer;
import com.sydatro.game.ui.ScrollHelper;
import com.sydatro.game.util.LogUtil;

import java.util.List;

import org.cocos2d.extensions.scroll.CCTableView;
import org.cocos2d.extensions.scroll.CCTableViewCell;
import org.cocos2d.extensions.scroll.CCTableViewDataSource;
import org.cocos2d.extensions.scroll.CCTableViewDelegate;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGSize;

/**
 * 游戏帮助关卡
 */


public class GameHelpLayer extends BaseLayer implements CCTableViewDataSource,CCTableViewDelegate{
	/**
	 * 实例
	 */
	private static GameHelpLayer instance;
	/**
	 * 背景精灵
	 */
	private CCSprite bgSprite;
	/**
	 * 返回按钮
	 */
	private CCMenuItemSprite backButton;
	/**
	 * 滚动列表
	 */
	private CCTableView tableView;
	/**
	 * 图片精灵（帮助图片）
	 */
	private CCSprite[] cellSprites;
	/**
	 * 上滚动按钮
	 */
	private CCMenuItemSprite scrollUpButton;
	/**
	 * 下滚动按钮
	 */
	private CCMenuItemSprite scrollDownButton;

	/**
	 * 滚动速度
	 */
	private float scrollSpeed;
	/**
	 * 每页单元格个数
	 */
	int itemsPerPage = 1;
	/**
	 * 单元格个数
	 */
	int cellCount = 4;
	/**
	 * 滚动列表视图区域大小
	 */
	CGSize viewSize = CGSize.make(800, 429);
	/**
	 * 单元格大小
	 */
	CGSize cellSize = CGSize.make(800, 461);
	/**
	 * Private, so instances come only from initNodes.
	 */
	private GameHelpLayer(){
		super();
	}

	/**
	 * Returns the index of the first sprite on a page, which is pageIndex × itemsPerPage while
	 * that fits within itemCount. For example, with one item per page and 4 items, page 2 gives 2.
	 * Past the end it falls back to the previous page's start, so page 5 gives (5−1)×1 = 4.
	 */
	private int pageStartIndex(int itemCount, int pageIndex){
		
		int result;
		
		if(itemsPerPage * pageIndex <= itemCount){
			
			result = itemsPerPage * pageIndex;
			
		} else {
			
			result = (pageIndex - 1) * itemsPerPage;
		}
		return result;
	}
	/**
	 * 获取单例对象
	 * @return
	 */
	public static GameHelpLayer initNodes(){

		if(instance == null){
			
			instance = new GameHelpLayer();
		}
		return instance;
	}

	/**
	 * 填充图片
	 */
	private void fillCell(CCTableViewCell cell, int row){

		// With itemsPerPage at 1, each row gets exactly one sprite, so row 3 adds cellSprites[3].
		int startIndex = pageStartIndex(cellCount, row);
		/*
		 * 当前页单元格数
		 */
		int itemCount = pageItemCount(cellCount, row);
		// A dequeued cell may still hold the sprite of an earlier row, so it is emptied before
		// this row's sprites are added.
		cell.removeAllChildren(true);
		for(int i = 0; i < itemCount; i++){
			cell.addChild(cellSprites[startIndex + i]);
		}
	}
	/**
	 * 设置节点透明度
	 */
	private void setNodeOpacity(CCNode node,float opcity){

		// Scales a 0–1 fraction to the 0–255 opacity range, so 0.5 gives 127. It sets the node and
		// its direct children here, and recurses only into children that have children of their
		// own.
		if(node != null){
			if(node instanceof CCRGBAProtocol){
				((CCRGBAProtocol)node).setOpacity((int)(255 * opcity));
			}
			List<CCNode> children = node.getChildren();
			if(children != null){
				for(CCNode child : children){
					if(child instanceof CCRGBAProtocol){
						((CCRGBAProtocol)child).setOpacity((int)(255 * opcity));
					}
					/*
					 * 递归
					 */
					List<CCNode> grandChildren = child.getChildren();
					if(grandChildren != null && !grandChildren.isEmpty()){
						setNodeOpacity(child, opcity);
					}
				}
			}
		}
	}
	/**
	 * 计算当前页单元格数
	 */
	private int pageItemCount(int itemCount,int pageIndex){

		int result;
		
		// The page is full if its last slot fits; otherwise only the remainder counts. With 4
		// items and one per page, page 3 gives 1, while page 4 gives 5−4 = 1 extra, so 1−1 = 0.
		if(itemsPerPage * (pageIndex + 1) <= (itemCount)){
			
			result = itemsPerPage;
			
		} else {
			
			int moreItems = (itemsPerPage * (pageIndex + 1)) - itemCount;
			
			result = itemsPerPage - moreItems; 
		}
		return result;
	}
	/**
	 * 添加背景精灵
	 */
	private void addBackground(){
	
		bgSprite = createSprite("Bg_UI_Shared_x_Frame.jpg");
		// Anchored at its bottom-left corner and placed at the origin, so the image starts at the
		// screen's lower-left corner.
		bgSprite.setAnchorPoint(0f, 0f);
		bgSprite.setPosition(0f, 0f);
		addChild(bgSprite, 0);
	}
	/**
	 * 添加回退按钮
	 */
	private void addBackButton(){

		// The callback is named by string and bound to this layer. The button is only created
		// here; initSprites adds it to the layer.
		backButton = CCMenuItemSprite.item(createSprite("GameHelp_UI_Btn_Back.png"),
										this, "btnBack_CallBack");
		backButton.setAnchorPoint(0.5f, 0.5f);
		backButton.setPosition(761, 448);
		backButton.setAnimPressMode(true);
		backButton.setSafePressMode(true);
		backButton.setSafeResponseTime(1.5f);
		backButton.setPlaySoundEffect(274);
	}
	/**
	 * 添加滚动按钮
	 */
	private void addScrollButtons(){

		// Both arrows share one image and one callback. The tag tells them apart: 0 is the top
		// arrow, rotated 180° to point the other way, and 1 is the bottom arrow.
		scrollUpButton = CCMenuItemSprite.item(createSprite("GameHelp_UI_Img_Arrow.png"),
										this, "btnScrollBtn_CallBack");
		scrollUpButton.setTag(0);
		scrollUpButton.setRotation(180f);
		scrollUpButton.setAnchorPoint(0.5f, 0.5f);
		scrollUpButton.setPosition(400f, 432f);
		scrollUpButton.setAnimPressMode(true);
		scrollUpButton.setSafePressMode(true);
		scrollUpButton.setSafeResponseTime(0.5f);
		scrollUpButton.setPlaySoundEffect(274);
		/*
		 * 向下按钮
		 */
		scrollDownButton = CCMenuItemSprite.item(createSprite("GameHelp_UI_Img_Arrow.png"),
				this, "btnScrollBtn_CallBack");
		scrollDownButton.setTag(1);
		scrollDownButton.setAnchorPoint(0.5f, 0.5f);
		scrollDownButton.setPosition(400f, 16f);
		scrollDownButton.setAnimPressMode(true);
		scrollDownButton.setSafePressMode(true);
		scrollDownButton.setSafeResponseTime(0.5f);
		scrollDownButton.setPlaySoundEffect(274);
	}
	/**
	 * 添加滚动列表
	 */
	private void addTableView(){
		
		// The sprites must exist before reloadData, because tableCellAtIndex reads cellSprites.
		// Each arrow step is a quarter of a cell: 461 × 0.25 = 115.25.
		loadCellSprites();
		setScrollSpeed(cellSize.height * 0.25f);
		tableView = CCTableView.view(this, viewSize);
		tableView.tDelegate = this;
		tableView.dataSource = this;
		tableView.setPosition(0, 32);
		tableView.setDirection(2);
		tableView.setVerticalFillOrder(1);
		// Shifts the container so its top lines up with the top of the view: 429 − 4 × 461 =
		// −1415.
		tableView.getContainer().setPosition(0f, viewSize.height 
				- (cellCount * cellSize.height));
		tableView.reloadData();
	}
	/**
	 * 加载图片精灵
	 */
	private void loadCellSprites(){
		
		// Slot i holds help image i+1. The first image sits at x 51 and the others at x 46.
		cellSprites = new CCSprite[cellCount];
		cellSprites[0] = CCSprite.sprite("UI/GameHelp_UI_Img_1.png");
		cellSprites[0].setAnchorPoint(0f, 0f);
		cellSprites[0].setPosition(51f, 32f);
		
		cellSprites[2] = CCSprite.sprite("UI/GameHelp_UI_Img_3.png");
		cellSprites[2].setAnchorPoint(0f, 0f);
		cellSprites[2].setPosition(46f, 32f);
		
		cellSprites[3] = CCSprite.sprite("UI/GameHelp_UI_Img_4.png");
		cellSprites[3].setAnchorPoint(0f, 0f);
		cellSprites[3].setPosition(46f, 32f);
		
		cellSprites[1] = CCSprite.sprite("UI/GameHelp_UI_Img_2.png");
		cellSprites[1].setAnchorPoint(0f, 0f);
		cellSprites[1].setPosition(46f, 32f);
	}
	/**
	 * 设置滚动速度
	 */
	public void setScrollSpeed(float speed){
		
		scrollSpeed = speed;
	}
	protected void releaseResources() {
		
		/*
		 * 1.释放精灵
		 */
		if(bgSprite != null){
			// Detaches every node this layer built, then drops the references and resets the
			// counts.
			bgSprite.removeSelf();
		}
		if(backButton != null){
			backButton.removeSelf();
		}
		if(cellSprites != null){
			removeNodes(cellSprites);
		}
		if(tableView != null){
			tableView.removeSelf();
		}
		if(scrollUpButton != null){
			scrollUpButton.removeSelf();
		}
		if(scrollDownButton != null){
			scrollDownButton.removeSelf();
		}
		/*
		 * 2.清除引用
		 */
		bgSprite = null;
		// cellSize and viewSize are assigned only when the object is constructed.
		cellSize = null;
		viewSize = null;
		cellSprites = null;
		backButton = null;
		tableView = null;
		scrollUpButton = null;
		scrollDownButton = null;
		/*
		 * 3.清除属性值
		 */
		cellCount = 5;
		itemsPerPage = 1;
	}
	/**
	 * 返回按钮回调
	 */
	public void btnBack_CallBack(Object sender){

		try{
			((CCMenuItemSprite)sender).setIsEnabled(false);
			setIsTouchEnabled(false);
			BaseLayer pageLayer = (BaseLayer) createPageLayer();
			pageLayer.setPath(getBannerName());
			showLayer(pageLayer);
		} catch(Exception e){
			LogUtil.logException(e);
		}
	}
	/**
	 * 滚动按钮回调
	 */
	public void btnScrollBtn_CallBack(Object sender){

		try{
			CCMenuItemSprite button = (CCMenuItemSprite)sender;
			int tag;
			tag = button.getTag();
			// The tag set in addScrollButtons picks the direction: the top arrow (0) calls
			// scrollDown and the bottom arrow (1) calls scrollUp, both with scrollSpeed and 0.25f.
			// Any other tag does nothing.
			switch(tag){
			case 0:
				/*
				 * 向下滚动
				 */
				ScrollHelper.scrollDown(tableView, scrollSpeed, 0.25f);
				break;
			case 1:
				/*
				 * 向上滚动
				 */
				ScrollHelper.scrollUp(tableView, scrollSpeed, 0.25f);
				break;
			default:break;
			}
		}catch(Exception e){
			LogUtil.logException(e);
		}
	}
	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		
		// Returns whether the touch was used. When a button takes it, table touches are switched
		// off so the table does not also react. An arrow press also locks scrolling, and only an
		// unclaimed touch reaches the table.
		boolean consume = false;

		try{
			consume = touchAny(event, new CCMenuItem[]{backButton});
			if(consume){
				tableView.setIsTouchEnabled(false);
			} else {
				consume = touchAny(event, new CCMenuItem[]{scrollUpButton, 
						scrollDownButton});
				if(consume){
					tableView.setIsScrollLock(true);
					tableView.setIsTouchEnabled(false);
				} else {
					// While a drag is active the list is dimmed to half opacity, and
					// ccTouchesEnded sets it back to full wherever the touch ends.
					setNodeOpacity(tableView, 0.5f);
					tableView.setIsScrollLock(false);
					tableView.setIsTouchEnabled(true);
					consume = tableView.ccTouchesBegan(event);
				}
			}
		} catch(Exception e){
			LogUtil.logException(e);
		}
		return consume;
	}
	@Override
	public boolean ccTouchesEnded(MotionEvent event){
		
		boolean consume = false;

		try{
			// A drag may end over a button too, so the list gets its full opacity back first.
			setNodeOpacity(tableView, 1f);
			// Applies the same back-button, arrows, table priority as ccTouchesBegan, so the
			// table's touch and lock state always match where the touch ended.
			consume = touchAny(event, new CCMenuItem[]{backButton});
			if(consume){
				tableView.setIsTouchEnabled(false);
			} else {
				consume = touchAny(event, new CCMenuItem[]{scrollUpButton, 
						scrollDownButton});
				if(consume){
					tableView.setIsScrollLock(true);
					tableView.setIsTouchEnabled(false);
				} else {
					tableView.setIsScrollLock(false);
					tableView.setIsTouchEnabled(true);
					consume = tableView.ccTouchesEnded(event);
				}
			}
		} catch(Exception e){
			LogUtil.logException(e);
		}
		return consume;
	}
	@Override
	public boolean ccTouchesMoved(MotionEvent event){
	
		try{
			// The touchAny result is discarded; the return value comes from the superclass.
			touchAny(event, new CCMenuItem[]{backButton,
										scrollUpButton,scrollDownButton});
		} catch(Exception e){
			LogUtil.logException(e);
		}
		return super.ccTouchesMoved(event);
	}
	@Override
	public CGSize cellSizeForTable(CCTableView table) {
		// Every cell is 800×461, which is 32 px taller than the 429-high view, so a whole cell
		// never fits at once.
		return cellSize;
	}
	
	@Override
	protected void setupLayer() {
		/*
		 * 加载主题图
		 */
		addJpgFrames("background/Bg_UI_Shared_x.plist");
		// Registers the background frame list, then adds the background sprite.
		addBackground();
	}

	@Override
	protected void setupMenus() {
		
		addBackground();
		addBackButton();
		addScrollButtons();
		addTableView();
	}

	@Override
	protected void initSprites() {
		
		// Z-order stacks the table (1) over the background (0), the back button (2) over the
		// table, and the arrows at Integer.MAX_VALUE over everything.
		addChild(tableView,1);
		addChild(backButton,2);
		addChild(scrollUpButton,Integer.MAX_VALUE);
		addChild(scrollDownButton,Integer.MAX_VALUE);
	}

	@Override
	protected void initLogic() {
		
		/*
		 * 加载主题图
		 */
		addJpgFrames("background/Bg_UI_Shared_x.plist");
		// Loads the shared background frames and the help screen's own frame list.
		addFrames("UI/GameHelp_UI.plist");
	}

	@Override
	protected void initViews() {

		// Releases whatever the shared instance built and clears it, so the next initNodes builds
		// a fresh layer.
		if(instance != null){
			instance.releaseResources();
		}
		instance = null;
	}
	@Override
	public int numberOfCellsInTableView(CCTableView table) {
		/*
		 * 单元格个数
		 */
		return cellCount;
	}

	@Override
	public CCTableViewCell tableCellAtIndex(CCTableView table, int idx) {

		// Reuses a cell the table has recycled, or makes a new one, then fills it for this row.
		CCTableViewCell cell = table.dequeueCell();
		
		if(cell == null){
			cell = new CCTableViewCell();
		}
		fillCell(cell, idx);
		return cell;
	}

	/**
	 * Empty: tapping a cell does nothing.
	 */
	@Override
	public void tableCellTouched(CCTableView table, CCTableViewCell cell) {
	}
	@Override
	public String getBannerName() {

		// This name is also passed to the next page as its path in btnBack_CallBack.
		return "游戏帮助";
	}

}
