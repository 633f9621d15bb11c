/*
 * Shows a vertically scrolling table of ranking records inside a dialog. loadData turns a JSON
 * object into records sorted by key, then rebuildTable throws away the old row nodes and table. It
 * builds one ItemCell per record, padded to full rows, sets the row count and container offset,
 * and attaches a new table. That table's data source and delegate call back into this layer. Touch
 * events are passed on to the table only while it exists and accepts touches.
 */
package com.sydatro.game.layer.itemlist;

import android.view.MotionEvent;

import com.sydatro.game.config.PlayerRecord;
import com.sydatro.game.config.UserStateManager;
import com.sydatro.game.dialog.base.CCDialog;
import com.sydatro.game.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2d.extensions.scroll.CCTableView;
import org.cocos2d.extensions.scroll.CCTableViewCell;
import org.cocos2d.extensions.scroll.CCTableViewDataSource;
import org.cocos2d.extensions.scroll.CCTableViewDelegate;
import org.cocos2d.extensions.scroll.util.CCTableViewUtil;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListLayer extends CCNode {

	private int rowCount;
	private int columnCount;
	private float offsetY;	
	
	private CCTableView tableView;

	private CGSize viewSize = CGSize.make(730f, 273f);	
	private CGSize cellGap = CGSize.make(0f, 2f);	
	
	/**
	 * Each row is 66 tall plus the 2-unit gap, so 68 in total.
	 */
	CGSize cellSize = CGSize.make(730f, 66f + cellGap.height);
	private CGPoint viewPosition = CGPoint.ccp(0f, 0f);
	private CGPoint containerOffset = CGPoint.zero();
	
	/**
	 * Holds every built ItemCell in record order, followed by padding cells. fillCell indexes into
	 * it by row, and only rebuildTable empties it.
	 */
	private List cellNodes = new ArrayList();
	
	/**
	 * Holds PlayerRecords in ascending key order. parseItems fully replaces the contents.
	 */
	private List items = new ArrayList(); 
	
	CCDialog dialog;	
	
	private ItemListLayer(CCDialog dialog) {
		super();
		this.dialog = dialog;
		setContentSize(CGSize.make(730f, 273f));
		setAnchorPoint(0f, 0f);
		setPosition(0f, 68f);
	}
	
	public static ItemListLayer create(CCDialog dialog){
		return new ItemListLayer(dialog);
	}
	
	public CCTableViewDelegate createDelegate(){
		return new CellTouchDelegate(this);
	}
	
	void fillCell(CCTableViewCell cell, int row) {
		int nodeRowCount = cellNodes.size();
		int dsIndex = CCTableViewUtil.asDataSourceStartIndexByCell(nodeRowCount, row, getColumnCount()); 
		int dsCount = CCTableViewUtil.asDataSourceCountByCell(nodeRowCount, row, getColumnCount());
		
		// A recycled cell still carries the nodes of the row it last showed, so they are removed
		// before this row's nodes are added.
		cell.removeAllChildren(true);
		for (int i = 0; i < dsCount; i++) {
			ItemCell button = (ItemCell)cellNodes.get(dsIndex + i);
			cell.addChild(button);
		}
	}
	
	private void releaseResources(){
		
	}	
	
	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	} 
	
	public void refreshWithType(int type) {		
		// A null result makes parseItems empty the list, so the table is rebuilt without any
		// records.
		loadData(null, type);
	}
	
	private void buildCells(int type) {
		try {
			int itemCount = items.size();
			int fullCount = CCTableViewUtil.converToCellFullCount(itemCount, getColumnCount());
			
			// cells beyond the item count are created empty to fill the last row
			for (int i = 0; i < fullCount; i++) {
				boolean isPadding = i < itemCount ? false : true;
				PlayerRecord item = isPadding ? null : (PlayerRecord)items.get(i);
				ItemCell cellNode = new ItemCell(this, item, type);
				cellNode.setAnchorPoint(0, 0);
				cellNode.setPosition(0, 0);
				cellNodes.add(cellNode);
			}
			
		} catch (Exception e) {
			// When an exception is logged, cellNodes keeps whatever was added before it, and the
			// table is still shown with those cells.
			LogUtil.logException(e);
		}
	} 
	
	public void showTable(CCNode parent, int zOrder, int type){		
		
		// The column count has to be set before buildCells and getTableRowCount read it.
		setColumnCount(1);
		buildCells(type);
		setRowCount(CCTableViewUtil.getTableRowCount(cellNodes.size(), getColumnCount()));
		
		// With 10 rows the offset is 273 - 10 * 68 = -407. This places the container so that its
		// top lines up with the top of the 273-high view.
		float containerYMin = viewSize.height - rowCount * cellSize.height;
		CGPoint cOffset = CGPoint.ccp(0, containerYMin);
		setContainerOffset(cOffset);
		
		setOffsetY(cellSize.height*2);
		
		CCTableViewDelegate delegate = createDelegate();
		CCTableViewDataSource dataSource = createDataSource();
		
		tableView = CCTableView.view(dataSource, viewSize);
		tableView.tDelegate = delegate;
		tableView.dataSource = dataSource;
		
		tableView.setAnchorPoint(0, 0);
		tableView.setPosition(viewPosition);
		tableView.direction = 2;
		tableView.setVerticalFillOrder(1);
		// The container position is applied before reloadData, so the first layout starts from the
		// top rows.
		tableView.getContainer().setPosition(containerOffset);
		

		tableView.reloadData();
		
		parent.addChild(tableView, zOrder);	
	}

	public void setContainerOffset(CGPoint offset){
		containerOffset.set(offset);
 	}

	public CCTableViewDataSource createDataSource(){
		return new CellDataSource(this);
	}	
	
	public void parseItems(JSONObject result, int type){
		try {
			items.clear();
			
			// A null or empty result returns with items empty and leaves the top record untouched.
			if(result == null || result.length() == 0) return; 
						 				
			Iterator iterator = result.keys();
			Map map = new HashMap();
			int currentItemId = 0;
			
			UserStateManager manager = UserStateManager.getInstance();
			
			while(iterator.hasNext()){				
				
				String field = iterator.next().toString();				
				JSONArray jArray = result.getJSONArray(field);	
				// Every key must parse as an integer. That integer becomes the gold (type 1) or
				// star (type 2) value and also the map key. Each array is read as [userId,
				// nickname, high score or kill count].
				int id = Integer.parseInt(field);
				PlayerRecord entry = new PlayerRecord();
				entry.setUserId(jArray.getInt(0));
				entry.setNickname(jArray.getString(1));
				
				if(type == 1){
					entry.setGold(id);
					entry.setHighScore(jArray.getInt(2));	
				}
				
				if(type == 2){
					entry.setStar(id);
					entry.setKillCount(jArray.getInt(2));					
				}
				
				map.put(id, entry);

				// The entry whose user id equals the stored top record's updates and saves that
				// record; if several match, the last one read wins.
				if(entry.getUserId() == manager.topRecord.getUserId()){
					currentItemId = id;				
					if(type==1) {
						manager.topRecord.setGold(id);
						manager.topRecord.setHighScore(jArray.getInt(2));
					}
					
					if(type==2){
						manager.topRecord.setStar(id);
						manager.topRecord.setKillCount(jArray.getInt(2));
					}
					manager.saveTopRecord();
				}
					
			}		
			
			// When no entry matches, currentItemId stays 0, giving "0" of length 1, so nothing is
			// removed. A matched key of 150 gives "150" and is dropped.
			String idString = String.format("%s", currentItemId);
			
			// the matching entry is left out when its id has three or more digits
			if(idString.length() >= 3) {
				map.remove(currentItemId);	
			}			

			// The keys are copied into an Integer array so they can be sorted ascending; the
			// lowest gold or star value comes first.
			Object[] objects = map.keySet().toArray();
    		Integer[] rankIDs = new Integer[objects.length];
			System.arraycopy(objects, 0, rankIDs, 0, objects.length);
			Arrays.sort(rankIDs, new ItemIdComparator(this));
		
			for(int rankID: rankIDs){
	    		PlayerRecord entry = (PlayerRecord)map.get(rankID);
	    		items.add(entry);
			}

		} catch (Exception e) {
			// An exception while reading keys leaves items empty, because records are only added
			// after the whole object has been read.
			LogUtil.logException(e);
		}
		
	}
	
	public boolean onTouchBegan(final MotionEvent event) {		 
		try {
			// With no table or touches disabled, a touch-down still reports true, while
			// onTouchEnded reports false in the same case.
			if(tableView == null || !tableView.isTouchEnabled()) return true;
			
			return tableView.ccTouchesBegan(event);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		
		return true;
	}

	public void rebuildTable(int type){
		// buildCells appends to this list, so it must be emptied first or the old rows would be
		// duplicated.
		cellNodes.clear();
		
		if(tableView != null)
			tableView.removeSelf();
		
		tableView = null;
		// The new table is added to this layer at z-order 1.
		showTable(this, 1, type);
	}
	
	public void loadData(JSONObject result, int type) {
		parseItems(result, type);
		rebuildTable(type);
	}

	public boolean onTouchEnded(final MotionEvent event) {
		try {
			if(tableView == null || !tableView.isTouchEnabled()) return false;		
			
			return tableView.ccTouchesEnded(event);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		
		return false;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	@Override
	public void removeSelf() {
		super.removeSelf();
		releaseResources();
	}	
}
