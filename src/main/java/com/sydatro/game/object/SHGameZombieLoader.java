/*
 * Spawns and tracks the rope zombies. setup provides the parent node and z base. scheduleStart
 * then arms a delay on a hidden point sprite, and its callback adds 1–3 zombies, capped at 25 live
 * ones, and rearms every second. The loader also builds the shared rope texture once and places
 * each zombie node at the base z order plus the zombie's own. stopLoading halts the cycle.
 */
package com.sydatro.game.object;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.math.MathUtils;
import com.cynos.zwfjz.R;
import com.sydatro.game.util.ScreenConfig;
import com.sydatro.game.util.SpriteHelper;

import java.util.ArrayList;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;

public class SHGameZombieLoader
{
	/**
	 * Shared by every zombie's rope sprite and cached under one key, so it is built only once.
	 */
	private CCTexture2D	ropeTexture;

	private static SHGameZombieLoader	instance;
	/**
	 * Live zombies; each removes itself through removeZombie when recycled.
	 */
	private ArrayList<GameBaseZombie>	zombies;
	
	public static SHGameZombieLoader getInstance()
	{
		if( instance == null )
		{
			instance = new SHGameZombieLoader();
		}
		return instance;
	}

	private int maxZombies;
	private int	minSpawn,maxSpawn;
	private int		zOrderBase;

	private CCNode          parentNode;
	private CCSprite	pointSprite;


	public SHGameZombieLoader()
	{
		maxZombies=25;
		minSpawn=1;maxSpawn=3;
		zombies = new ArrayList<GameBaseZombie>();
	}

	private void startZombies( int[] indices )
	{
		for( int i : indices )
		{
			zombies.get( i ).update();
		}
	}

	private void loadRopeTexture()
	{
		try
		{
			ropeTexture=CCTextureCache.sharedTextureCache().getTexture( "guardian_rope" );
			if(ropeTexture==null){
				// On a cache miss, the tile is stacked into a bitmap as wide as the tile and as
				// tall as the visible screen, uploaded, and both bitmaps are released.
				Bitmap tile = BitmapFactory.decodeResource( CCDirector.sharedDirector().getActivity().getResources(), R.drawable.rope );
				int width=tile.getWidth();
				int height=tile.getHeight();
				int standardHeight=(int)ScreenConfig.visibleSize.height;
				Bitmap bitmap=SpriteHelper.getInstance().createBitmap(width,standardHeight,new TiledRopeDrawer(this,standardHeight,height,tile));
				ropeTexture= CCTextureCache.sharedTextureCache().addImage(bitmap,"guardian_rope");
				tile.recycle();
				bitmap.recycle();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}


	private int randomSpawnCount()
	{
		// The roll is inclusive, 1–3, then clamped to the free slots; e.g. 24 live zombies and a
		// roll of 3 give 1.
		int newZombiesCount = MathUtils.random( minSpawn, maxSpawn );
		if( ( zombies.size() + newZombiesCount ) > maxZombies )
		{
			newZombiesCount = maxZombies - zombies.size();
		}
		return newZombiesCount;
	}

	public void scheduleStart( float delay )
	{
		if(pointSprite!=null){
			// Nothing is scheduled until setup has created the point sprite, which serves only to
			// carry this timer.
			pointSprite.runAction( CCSequence.actions( CCDelayTime.action( delay ), CCCallFunc.action( this, "callBack_selector_startLoader" ) ) );
		}
	}


	public void setZOrderBase( int zOrderBase )
	{
		this.zOrderBase = zOrderBase;
	}

	public void removeZombie( SHGameZombie zombie )
	{
		zombies.remove( zombie );
	}


	public void setParentNode( CCNode parentNode )
	{
		this.parentNode = parentNode;
	}


	/**
	 * The parent must be set before createPointSprite adds to it.
	 */
	public void setup(CCNode parentNode,int zOrderBase){
		setZOrderBase(zOrderBase);
		setParentNode(parentNode);
		createPointSprite();
		loadRopeTexture();
	}

	
	public CCNode addZombieNode( CCNode node, int zOrder )
	{
		return parentNode.addChild( node, this.zOrderBase + zOrder );
	}
	
	public void recycle(){
		if(zombies!=null) zombies.clear();
		if(pointSprite!=null) pointSprite.removeSelf();
		parentNode=null;pointSprite=null;ropeTexture=null;
		
	}

	public void stopLoading()
	{
		if(pointSprite!=null){
			pointSprite.stopAllActions();
		}
	}
	
	public void callBack_selector_startLoader()
	{
		try
		{
			if( ( zombies.size() < maxZombies ) )
			{
				int newZombiesCount = randomSpawnCount();
				SHGameZombie zombie;
				int[] indices = new int[newZombiesCount];
				for( int i = 0; i < newZombiesCount; i++ )
				{
					zombie = new SHGameZombie( this,FlowerCreater.getInstance() );
					zombie.init();
					zombies.add( zombie );
					// All zombies are added first and started only afterwards, through their
					// indices.
					indices[i] = zombies.indexOf( zombie );
				}
				startZombies( indices );
			}
			// Rearms even at the cap, so spawning resumes once zombies are removed.
			scheduleStart( 1 );

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}


	public void createPointSprite()
	{
		pointSprite=CCSprite.sprite( "point.png" );
		parentNode.addChild(pointSprite,-1);
	}

	public CCTexture2D getRopeTexture()
	{
		return ropeTexture;
	}
	
}
