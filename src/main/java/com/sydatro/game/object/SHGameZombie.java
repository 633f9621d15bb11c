/*
 * Drives one rope-hanging zombie that drops from above the screen onto a random flower, bobs there
 * for a few seconds, then rises back to its start point with the flower and removes itself and the
 * flower. updateTarget flips currentPosition between targetPosition and startPosition. onSpawn
 * starts the matching move, whose end calls callBack_selector_moveTo with a stage code. Hits enter
 * through onAccept, which tints the sprite, removes the bullet and applies random damage; at zero
 * life onRecycle plays the death frames and recycles. init must run before update.
 */
package com.sydatro.game.object;

import com.badlogic.gdx.math.MathUtils;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Guardian zombie: descends on a rope to a flower, waits there and then flies back up carrying the flower.
 */
public class SHGameZombie extends GameBaseZombie
{
	
	/**
	 * Carries the frames, the rope child and every action; recycle sets it to null, which makes
	 * onSpawn and startWalking skip their work.
	 */
	private CCSprite		sprite;
	private CCSpriteFrame	firstFrame, hitFrame;
	
	private ArrayList<CCSpriteFrame>	walkFrames, deadFrames;
	
	private CCSpriteFrameCache		frameCache;
	private int						zOrder;
	

	/**
	 * Hit points start at 100 and onEvent subtracts a random 50–100 per hit, so one or two hits
	 * kill.
	 */
	private float lifeLeft;
	/**
	 * startPosition is the off-screen drop point and targetPosition the stop point above the
	 * flower; currentPosition starts at zero and then holds whichever of the two the zombie is
	 * heading to.
	 */
	private CGPoint startPosition, targetPosition,currentPosition;
	
	private FlowerCreater flowerCreater;

	
	private CCSprite	plant;
	/**
	 * moveDuration is the time of each leg; moveDelay is the wait at the flower, counted down in
	 * stage 2 of callBack_selector_moveTo.
	 */
	private float	moveDuration, moveDelay;
	private float	targetDistance,routeLength;
	private SHGameZombieLoader loader;
	

	public SHGameZombie( SHGameZombieLoader loader, FlowerCreater flowerCreater )
	{
		// moveDelay is set to 3 again in initSprites.
		lifeLeft = 100;moveDelay=5;
		currentPosition=CGPoint.zero();
		frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		this.loader = loader;
		this.flowerCreater = flowerCreater;
		// The flower is picked at construction, so each zombie is bound to one plant for its whole
		// life.
		plant=flowerCreater.getRandomFlower();
		
	}
	
	private CCNode addNode( CCNode node, int zOrder )
	{
		return loader.addZombieNode( node, zOrder );

	}
	
	private void playDeathAnimation()
	{
		// Two fall frames play, the sprite is hidden, the remaining four frames play, and the last
		// callback recycles the zombie, which removes the node and the flower.
		sprite.runAction( CCSequence.actions(//倒地
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 0 ) ),
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 1 ) ),
				//隐藏
				CCCallFuncND.action( this, "callBack_selector_endOwnLife", new Object[]{ sprite, new Boolean( false ) } ),
				//死亡动画
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 2 ) ),
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 3 ) ),
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 4 ) ),
				SpriteHelper.getInstance().createAnimate( 0.1f, deadFrames.get( 5 ) ),
				CCCallFunc.action( this, "callBack_selector_recycleSelf" ) ) );
	}
	
	private void saveZOrder()
	{
		// The zombie shares its flower's z order, which addZombieNode offsets by the loader's
		// base.
		zOrder = plant.getZOrder();
	}

	private void loadFrames()
	{
		walkFrames = SpriteHelper.getInstance().loadFrames( "zombie/guardian_zombie.plist" );
		deadFrames=SpriteHelper.getInstance().loadFrames( "zombie/specialmode_zombie_dead.plist" );
		firstFrame = walkFrames.get( 0 );
		// Frame 5 is the single frame looped during the climb in onSpawn; frame 0 also sizes the
		// drop point, the rope offset and the hit bounds.
		hitFrame = walkFrames.get( 5 );
	}
	
	private void initSprites()
	{
		sprite = CCSprite.sprite( "point.png" );
		sprite.setAnchorPoint( 0.5f, 0.5f );
		// Starts above the visible area, directly over the flower: design height plus one frame
		// height plus the flower height.
		sprite.setPosition( plant.getPositionRefX(), ScreenConfig.designSize.height + firstFrame.getOriginalSize_().height+plant.getContentSizeHeight());
		addNode( sprite, zOrder );
		
		// Anchored at its bottom, placed at the frame centre and given z -1, the rope hangs upward
		// from the zombie's middle and is drawn behind it.
		CCSprite ropeSprite=CCSprite.sprite(loader.getRopeTexture());
		ropeSprite.setAnchorPoint( 0.5f, 0f );
		ropeSprite.setPosition( firstFrame.getOriginalSize_().width * 0.5f, firstFrame.getOriginalSize_().height*0.5f );
		sprite.addChild( ropeSprite,-1 );
		
		startPosition = sprite.getPosition();
		// Stops 1.3 flower heights above the flower's reference point, the same point distanceTo
		// measures to.
		targetPosition = CGPoint.make( plant.getPositionRefX(),plant.getPositionRefY()+plant.getContentSizeHeight()*1.3f);
		routeLength=distanceTo( startPosition, plant );
		targetDistance = CGPoint.ccpDistance( startPosition, flowerCreater.getStartPoint() );
		// based on distance to be covered(targetDistance and normal speed time)
		moveDuration = 1.25f * ( routeLength / targetDistance );
		// Waits 3 seconds at the flower before flying up.
		moveDelay = 3;
	}
	
	
	private void updateTarget()
	{
		// From the initial zero point or from startPosition this picks targetPosition (descend);
		// from targetPosition it picks startPosition (ascend).
		currentPosition.set( ( CGPoint.equalToPoint( currentPosition, targetPosition ) ) ? startPosition : targetPosition );
	}
	
	public float distanceTo( CGPoint point, CCSprite target )
	{
		CGPoint stopPoint;
		stopPoint = CGPoint.make( target.getPositionRefX(), target.getPositionRefY()+target.getContentSizeHeight()*1.3f );
		return CGPoint.ccpDistance( point, stopPoint );
	}
	
	public void init()
	{
		// Order is required: initSprites reads zOrder for addNode and firstFrame for its sizes.
		saveZOrder();
		loadFrames();
		initSprites();
	}
	
	@Override
	protected void onRecycle()
	{
		// Clears any red hit tint and stops the move, bob and attack-check actions before the
		// death sequence.
		sprite.setColor( ccColor3B.ccWHITE );
		sprite.stopAllActions();
		playDeathAnimation();
	}

	@Override
	public void onHit( CCSprite sprite, Object... objects )
	{

	}

	@Override
	public void onAccept( CCSprite sprite, Object... objects )
	{
		// Stage 1 runs at once (red tint, bullet removed, sound and blast); stage 2 follows 0.09 s
		// later, restores white and applies damage through onEvent.
		this.sprite.runAction( CCSequence.actions( CCCallFuncND.action( this, "callBack_selector_Weapon_WDP", new Object[]
		{ Integer.valueOf( 1 ), sprite } ), CCDelayTime.action( 0.09f ), CCCallFuncND.action( this, "callBack_selector_Weapon_WDP", new Object[]
		{ Integer.valueOf( 2 ) } ) ) );
	}
	
	@Override
	public void onEvent(Object... objects )
	{
		// The lower bound is drawn from 50–75 and the upper from 80–100, then power from between
		// them; e.g. bounds 60 and 90 give power 60–90, so life 100 drops to 10–40 after a first
		// hit.
		float power = MathUtils.random( MathUtils.random( 100 * 0.5f, 100 * 0.75f ), MathUtils.random( 100 * 0.8f, 100 * 1.0f ) );
		lifeLeft -= power;
		if( lifeLeft <= 0 )
		{
			onRecycle();
		}
	}

	public void recycle()
	{
		// Unregisters from the loader and the flower creator before the node is removed and the
		// fields are nulled.
		SHGameZombieLoader.getInstance().removeZombie( this );
		FlowerCreater.getInstance().removeFlower(plant);
		
		if(sprite!=null){
			sprite.removeSelf();
		}
		if(walkFrames!=null)walkFrames.clear();
		if(deadFrames!=null)deadFrames.clear();
		frameCache = null; sprite=null;firstFrame = null;hitFrame = null;walkFrames=null;deadFrames=null;
		startPosition=null;targetPosition=null;currentPosition=null;
	}

	@Override
	public void onReject( CCSprite sprite, Object... objects )
	{
	}

	@Override
	public void update()
	{
		// The first update starts the descent, because updateTarget moves currentPosition from
		// zero to targetPosition.
		onSpawn();
	}

	@Override
	public void callBack_selector_Weapon_CGP( Object data )
	{

	}

	

	@Override
	public void callBack_selector_Weapon_DMG( Object data )
	{

	}

	@Override
	public void callBack_selector_Weapon_JGP( Object data )
	{

	}
	
	@Override
	public void callBack_selector_Weapon_WDP( Object data )
	{
		GameWeapon weapon=GameWeaponLoader.getInstance().getWeapon();
		try
		{
			Object[] dataArray=(Object[])data;
			// Stage 1 comes from onAccept with the bullet sprite, stage 2 with no payload; any
			// cast or index failure is logged and ignored.
			switch(((Integer)dataArray[0]).intValue()){
				case 1:
					this.sprite.setColor( ccColor3B.ccRED );
					CCSprite bullet=(CCSprite)dataArray[1];
					weapon.hideAndRemove( bullet );
					weapon.playSpecialSound();
					weapon.playBombEffect( weapon.createPointSprite( bullet ) );
				break;
				case 2:
					this.sprite.setColor( ccColor3B.ccWHITE );
					this.onEvent( new Object[]{} );
				break;
			}
			
		}
		catch( Exception e )
		{
			LogUtil.logException(e );
		}
	}

	@Override
	public void callBack_selector_Weapon_XGTS( Object data )
	{

	}

	@Override
	public void callBack_selector_Weapon_XRZC( Object data )
	{

	}

	@Override
	public void callBack_selector_acceptedAttack( Object data )
	{
		try
		{
			GameWeapon weapon=GameWeaponLoader.getInstance().getWeapon();
			if(weapon!=null){
				// Only the weapon whose config id is 10015 acts on the zombie here; other weapons
				// do nothing.
				switch(weapon.getWeaponConfig().getConfig().getId()){
					case 10015:
						weapon.attackZombie( this );
					break;
				}
			}
		}
		catch( Exception e )
		{
			LogUtil.logException(e );
		}
	}

	@Override
	public void callBack_selector_endOwnLife( Object data )
	{
		try
		{
			// The payload is {sprite, Boolean visible}, as built in playDeathAnimation.
			Object[] dataArray=(Object[])data;
			((CCSprite)dataArray[0]).setVisible( (Boolean)dataArray[1] );
		}
		catch( Exception e )
		{
			LogUtil.logException(e );
		}
	}

	@Override
	public void callBack_selector_moveTo( Object data )
	{
		try
		{
			Object[] dataArray=(Object[])data;
			// Stage codes: -1 end of ascent, 0 bob step, 1 arrival at the flower, 2 end of the
			// wait.
			switch(((Integer)dataArray[0]).intValue()){
				case -1:
					// The flower is hidden before recycle removes it from the flower creator.
					plant.setVisible( false );
					recycle();
				break;
				case 0:
				{
					// vertical bobbing while waiting at the flower
					float offset=(Float)dataArray[1];
					this.sprite.setPosition( this.sprite.getPosition().x, offset+this.sprite.getPosition().y );
				}
				break;
				case 1:
					// Stops the descent walk loop, then starts the bob loop, the wait timer and
					// the attack check.
					this.sprite.stopAllActions();
					startWalking();
					startAttackCheck();
				break;
				case 2:
				{
					float elapsed=(Float)dataArray[1];
					// elapsed is the moveDelay captured when startWalking scheduled this call, so
					// with the default 3 s this reaches 0 on the first call and the zombie flies
					// up.
					moveDelay -= elapsed;
					if( moveDelay <= 0 )
					{
						// Stopping all actions ends the bob and attack-check loops before onSpawn
						// starts the ascent.
						this.sprite.stopAllActions();
						this.sprite.setColor( ccColor3B.ccWHITE );
						onSpawn();
					}
				}
				break;
			}
		}
		catch( Exception e )
		{
			LogUtil.logException(e );
		}
	}

	@Override
	public void callBack_selector_recycleSelf()
	{
		try
		{
			recycle();
		}
		catch( Exception e )
		{
			LogUtil.logException(e );
		}
	}

	@Override
	public void onSpawn()
	{
		if(this.sprite!=null){
			updateTarget();
			// Descent loops all walk frames every 0.2 s while moving to the flower, then reports
			// stage 1.
			if(CGPoint.equalToPoint(currentPosition, targetPosition )){
				this.sprite.runAction( CCRepeatForever.action(CCAnimate.action( CCAnimation.animation( "", 0.2f, walkFrames ), true )));
				this.sprite.runAction( CCSequence.actions( CCMoveTo.action( moveDuration, currentPosition ),
						CCCallFuncND.action(this, "callBack_selector_moveTo", new Object[]{Integer.valueOf( 1 )} ) ) );
			}else if(CGPoint.equalToPoint(currentPosition,startPosition )){//飞起来
				// Ascent loops the single hit frame and moves back up while the flower follows
				// over the same duration, then reports stage -1.
				this.sprite.runAction( CCRepeatForever.action(CCAnimate.action( CCAnimation.animation( "", 0.2f, hitFrame), true )));
				this.sprite.runAction( CCSequence.actions( CCMoveTo.action( moveDuration, currentPosition ),
						CCCallFuncND.action( this, "callBack_selector_moveTo", new Object[]{ Integer.valueOf( -1 ) } ) ) );
				FlowerCreater.getInstance().moveFlower(this.sprite, plant, moveDuration, currentPosition );
			}
		}
	}

	@Override
	public void onMiss( CCSprite sprite, Object... objects )
	{
	}




	@Override
	public void startAttackCheck()
	{
		// Calls callBack_selector_acceptedAttack over and over with the sprite as data until
		// stopAllActions cancels it.
		this.sprite.runAction( CCRepeatForever.action( CCSequence.actions( CCCallFuncND.action( this, "callBack_selector_acceptedAttack",  sprite ) )));
	}
	
	@Override
	public void onCollect( CCSprite sprite, Object... objects )
	{
		
	}

	@Override
	public CGRect getBounds()
	{
		// Bounds come from the first walk frame placed at the sprite and fill the inherited bounds
		// object, which is reused on every call.
		SpriteHelper.fillRectFromFrame( sprite, firstFrame, bounds );
		return bounds;
	}

	@Override
	public void onRelease( CCSprite sprite, Object... objects )
	{
	}

	@Override
	public int getType()
	{
		return 0;
	}

	/**
	 *  walk loop
	 **/
	public void startWalking()
	{
		// Bob cycle runs frames 0–4 and back; between frames the sprite shifts -1, +1, -1, +1 in
		// y, so each loop nets zero.
		if(this.sprite!=null){
			this.sprite.runAction( CCRepeatForever.action( CCSequence.actions( 
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 0 ) ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 1 ) ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 2 ) ),
					CCCallFuncND.action( this, "callBack_selector_moveTo", new Object[]{ Integer.valueOf( 0 ) ,new Float( -1.0f )} ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 3 ) ),
					CCCallFuncND.action( this, "callBack_selector_moveTo", new Object[]{ Integer.valueOf( 0 ) ,new Float( 1.0f ) } ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 4 ) ),
					CCCallFuncND.action( this, "callBack_selector_moveTo", new Object[]{ Integer.valueOf( 0 ) ,new Float( -1.0f ) } ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 3 ) ),
					CCCallFuncND.action( this, "callBack_selector_moveTo", new Object[]{ Integer.valueOf( 0 ) ,new Float( 1.0f ) } ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 2 ) ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 1 ) ),
					SpriteHelper.getInstance().createAnimate( 0.2f, walkFrames.get( 0 ) ) ) ) );
			
			// One-shot wait timer that passes its own duration so stage 2 can subtract it.
			this.sprite.runAction(CCSequence.actions( CCDelayTime.action(moveDelay ),
					CCCallFuncND.action(this, "callBack_selector_moveTo", new Object[]{Integer.valueOf( 2 ),new Float(moveDelay ) } ) ) );
		}
	}

	
	
}
