/*
 * Builds one menu-item row for a ranking record. The row holds a count atlas, a bar sprite that
 * carries a second number atlas, and the nickname label. The number type is 1 for gold and high
 * score, and any other value for star and kill count. A null record gives an invisible row with no
 * children, which the list uses to pad out the last row.
 */
package com.sydatro.game.layer.itemlist;

import com.sydatro.game.config.PlayerRecord;
import com.sydatro.game.config.UserStateManager;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.ccColor3B;

class ItemCell extends CCMenuItem {	
	final ItemListLayer layer;
	

	public ItemCell(ItemListLayer layer, PlayerRecord record, int type) {
		super(null, null);		
		
		this.layer = layer;
		// Padding rows still take the layer's cell size, so they occupy the same space as real
		// rows.
		boolean isVisible = record == null ? false : true;
		setVisible(isVisible);
		setAnchorPoint(0, 0);
		setContentSize(layer.cellSize);	

		if(isVisible) {
			// //////////////// Add CountAtlas /////////////////
			addCountAtlas(record, type, 1);
			
			// //////////////// Add BadgeSprite /////////////////
			addBadgeSprite(record, type, 2);
			
			// //////////////// Add NameLabel /////////////////
			addNameLabel(record, 3);		
		}		
	}
	
	private void addNameLabel(PlayerRecord record, int zOrder) {
		CCLabel nameLabel = CCLabel.makeLabel(" ","",24f ,1);
		nameLabel.setString(record.getNickname());
		nameLabel.setColor(ccColor3B.ccc3(30, 30, 30));
		nameLabel.setAnchorPoint(0, 0.5f);
		nameLabel.setPosition(96f, getContentSizeRef().height*0.5f);
		addChild(nameLabel, zOrder);
		
	}

	private void addCountAtlas(PlayerRecord record, int type, int zOrder){
		CCLabelAtlas countAtlas = CCLabelAtlas.label("", "UI/New_Num_x_14x17.png",
						 									14, 17, '0');
	
		// Only type 1 shows gold. Every other type value, 2 included, shows the star count.
		int count = (type == 1 ? record.getGold() : record.getStar() );
		
		setAtlasValue(countAtlas, count);
		addChild(countAtlas, zOrder);			
	}
	
	private void addBadgeSprite(PlayerRecord record, int type, int zOrder){
		// The row of the top record's user id gets the 01 bar image, others 02.
		boolean isCurrentPlayer = UserStateManager.getInstance().topRecord.getUserId() == record.getUserId() ? true: false;
		String badge = type == 1? "Jbb" : "Lsb";
		String order = isCurrentPlayer ? "01" : "02";
		// For example, type 1 with a matching user id gives "GameTop_UI_Img_JbbBar_01.png", and
		// type 2 without a match gives "GameTop_UI_Img_LsbBar_02.png".
		String fileName = "GameTop_UI_Img_" + badge + "Bar_" + order + ".png";

		CCSprite badgeSprite = layer.dialog.createSprite(fileName);
		
		badgeSprite.setTag(2);
		badgeSprite.setAnchorPoint(0, 0);
		badgeSprite.setPosition(80f, 0f);
		addChild(badgeSprite, zOrder);	
		
		CCLabelAtlas badgeAtlas = CCLabelAtlas.label("", "UI/New_Num_x_16x22.png",
				 									16, 22, '0');		
		// Tag 1 is what setSpriteValue looks up, so the atlas must be tagged and attached before
		// the call below.
		badgeAtlas.setTag(1);
		badgeSprite.addChild(badgeAtlas);
		int count = type == 1 ? record.getHighScore() :  record.getKillCount();		
		setSpriteValue(badgeSprite, count);
	}
	
	public void setAtlasValue(CCLabelAtlas selfNode, int value) {
		if(selfNode != null) {
			// Zero or negative values hide the count entirely. The clamped text below only matters
			// if the node is shown again later.
			selfNode.setVisible(value > 0);
			selfNode.setAnchorPoint(0.5f, 0.5f);
			selfNode.setPosition(37.5f, 33f);
			int number = value <= 0 ? 0 : value;
			selfNode.setString(String.valueOf(number));
		}
	}	
	
	public void setSpriteValue(CCSprite selfNode, int value) {
		int tag = 1;
		// The tag-1 child is cast to CCLabelAtlas. If no such child exists, the sprite is left
		// unchanged.
		CCLabelAtlas selfNodeAtlas = (CCLabelAtlas) selfNode.getChildByTag(tag);
		
		if(selfNodeAtlas != null) {
			selfNodeAtlas.setAnchorPoint(0f, 0.5f);
			selfNodeAtlas.setPosition(351.25f, 31.25f);
			// Negative counts are shown as "0", so -5 displays as "0".
			int number = value <= 0 ? 0 : value;
			selfNodeAtlas.setString(String.valueOf(number));
		}
	}		
}
