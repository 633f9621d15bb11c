/*
 * Lazily created singleton that keeps the player's persistent state in the private
 * SharedPreferences file "user_state": level, experience, the top record, the music flag,
 * gold-claim values, three fee-use markers, small-game stars and an activation tag. Most setters
 * write and commit at once. Level and experience instead go out as a "key,value" message through
 * GameActivity and are saved only when processMessage handles that message, which also refreshes
 * an open CCNewGameLayer. It also owns at most one time-sync thread, started and stopped under the
 * instance lock, which fills serverTime and timeStatus.
 */
package com.sydatro.game.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import cn.cmgame.billing.api.GameInterface;

import com.sydatro.game.activity.GameActivity;
import com.sydatro.game.config2.LevelCache;
import com.sydatro.game.config2.UserDataManager;
import com.sydatro.game.layer.CCNewGameLayer;
import com.sydatro.game.util.LogUtil;
import com.sydatro.game.util.SpriteHelper;

import java.util.Calendar;

import org.cocos2d.nodes.CCDirector;

public class UserStateManager {

    private static UserStateManager instance;

    /**
     * Static cache set by the constructor through initPrefs; every instance method reads it, so
     * getInstance must have run first.
     */
    private static SharedPreferences prefs;

    private int gameMode;// 游戏模式

    private String networkTime;

    // 网络时间检查
    volatile NetworkTimeThread timeSyncThread;

    public PlayerRecord topRecord;// 最高记录
    /**
     * Formatted time from the last sync, or null when the fetch failed or no sync has run.
     */
    String serverTime = null;
    /**
     * -1 while the server time is unknown; otherwise the saved to_get_gold value copied in by
     * updateTimeStatus.
     */
    int timeStatus = -1;// 领取金币的使用状态

    /**
     * Order matters: prefs must be cached before the music flag is written and the top record is
     * read. The stored music flag is overwritten with the GameInterface value each time the
     * instance is created.
     */
    private UserStateManager() {
        initPrefs();

        // 音乐开关状态初始化
        setMusicEnabled(GameInterface.isMusicEnabled());

        // 最高记录读取
        loadTopRecord();
    }

    /**
     * Needs CCDirector.theApp to be the running GameActivity; any other object makes the cast
     * throw ClassCastException.
     */
    private static SharedPreferences getPrefs() {
        return ((GameActivity) CCDirector.theApp).getSharedPreferences("user_state", Context.MODE_PRIVATE);
    }
    

	/**
	 * Commits synchronously and then reads the key back, so callers get the value actually stored;
	 * -1 comes back if the write throws.
	 */
	private int saveInt(String key,int value){
		int setResult = -1;
		try{
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putInt(key, value);
			editPrefs.commit();
			setResult = prefs.getInt(key, -1);
		}catch(Exception ex){
			LogUtil.logException(ex);
		}
		return setResult;
	}
	
	/**
	 * Same write-then-read-back pattern as saveInt, returning null on failure.
	 */
	private String saveString(String key,String value){
		String setResult = null;
		try{
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putString(key, value);
			editPrefs.commit();
			setResult = prefs.getString(key, null);
		}catch(Exception ex){
			LogUtil.logException(ex);
		}
		return setResult;
	}

	/**
	 * Same pattern again, returning false on failure, so a failed write and a stored false look
	 * alike.
	 */
	private boolean saveBoolean(String key,boolean value){
		boolean setResult = false;
		try{
			SharedPreferences.Editor editPrefs = prefs.edit();
			editPrefs.putBoolean(key, value);
			editPrefs.commit();
			setResult = prefs.getBoolean(key, false);
		}catch(Exception ex){
			LogUtil.logException(ex);
		}
		return setResult;
	}
    private static void initPrefs() {
        prefs = getPrefs();// 缓存
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserStateManager getInstance() {
        if (instance == null) {
            instance = new UserStateManager();
        }
        return instance;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    /** 获取等级，默认为：1级 */
    public int getLevel() {
        // A missing key reads as -1 and is replaced by a stored 1, so the first call returns 1.
        int myLevel = prefs.getInt("level", -1);
        if (myLevel == -1) {
            myLevel = saveInt("level", 1);
        }

        return myLevel;
    }

    /** 保存等级 */
    public void setLevel(int level) {
        // Does not write immediately: the value travels through the activity as a message and is
        // saved in processMessage, so getLevel may still return the old value right after this call.
        sendGameMessage("level", level);
    }

    /** 增加等级 */
    public void addLevel(int delta) {
        // Adds to the level as currently saved; the sum is sent as a message, not written here.
        setLevel(getLevel() + delta);
    }

    /** 获取当前经验值 */
    public int getCurrentExp() {
        // The key "curret_exp" must stay spelled this way to match data already saved and the key
        // checked in processMessage.
        int currentExp = prefs.getInt("curret_exp", -1);
        if (currentExp == -1) {
            currentExp = saveInt("curret_exp",0); 
        }
        return currentExp;
    }

    /** 增加经验值 */
    public void addExp(int delta) {
        setCurrentExp(getCurrentExp() + delta);
    }

    /** 设置当前经验值 */
    public void setCurrentExp(int value) {
        sendGameMessage("curret_exp", value);
    }

    /**
     * 增加经验值，带等级递增
     */
    public void addExpWithLevelUp(int delta) {

        // 已满级不处理
        int myLevel = getLevel();
        // 80 is the top level, and at that level nothing is added, not even experience.
        if (myLevel == 80) {
            return;
        }

        int currentExp = getCurrentExp();
        int currentLevel = myLevel;

        // levelExp is the threshold LevelCache gives for the current level; reaching it means at
        // least one level-up.
        int levelExp = LevelCache.getInstance().getNextMaxExp(currentLevel);
        if ((currentExp + delta) >= levelExp) {

            // Reaching 80 pins experience to the last level's max and returns before the delta is
            // added below.
            if (currentLevel + 1 == 80) {
                setLevel(80);
                setCurrentExp(LevelCache.getInstance().getLastMaxExp());
                return;
            }

            int levelCount = 1;// 至少升一级
            // Finds the level i whose max exp the new total reaches but whose next level's max
            // does not. For example, level 3 with exp 50 and delta 200, where level 4's max is 100
            // and level 5's is 300: total 250 stops at i = 4, giving one level. With no match the
            // count stays 1.
            for (int i = (currentLevel + 1); i <= 80; i++) {
                int totalExp = currentExp + delta;
                levelExp = LevelCache.getInstance().getLevel(i).getMaxExp();
                int nextLevelExp = LevelCache.getInstance().getLevel(i + 1).getMaxExp();
                if (totalExp >= levelExp && totalExp < nextLevelExp) {
                    levelCount = i - currentLevel;
                    break;
                }
            }

            addLevel(levelCount);
        }

        // Adds the absolute delta, so a negative delta still raises experience. The base is the
        // saved experience, which the level message sent above does not change.
        addExp(Math.abs(delta));
    }

    /**
     * Parses the saved line only when the key exists, then replaces the high score and kill count
     * with values from UserDataManager.userData. With no saved line, topRecord is left as it was.
     */
    public void loadTopRecord() {
        String recordStr = prefs.getString("key_user_top", null);
        if (hasTopRecord()) {
            topRecord = new PlayerRecord();
            topRecord.parseRecord(recordStr);

            topRecord.setHighScore(UserDataManager.userData.getCoins());
            topRecord.setKillCount(UserDataManager.userData.getZombieKills());
        }
    }

    /**
     * <p>
     * 是否有最高记录
     * </p>
     * 
     * @return boolean
     */
    public boolean hasTopRecord() {
        String recordStr = prefs.getString("key_user_top", null);
        if (recordStr != null) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * 保存最高记录
     * </p>
     */
    public void saveTopRecord() {
        // Needs topRecord set first; the line is in the PlayerRecord.toString format that
        // loadTopRecord parses back.
        saveString("key_user_top",topRecord.toString());
    }

    public void setTopRecord(PlayerRecord record) {
        topRecord = record;
    }

    public void setMusicEnabled(boolean enabled) {
        saveBoolean("music_lock",enabled);
    }

    public boolean isMusicEnabled() {
        // Defaults to on when the key has never been written.
        return prefs.getBoolean("music_lock", true);
    }

    public void setNetworkTime(String time) {
        networkTime = time;
    }

    /* 检查领取金币时间 */
    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(int status) {
        timeStatus = status;
    }

    public void updateTimeStatus() {
        try {
            // A null server time, meaning the fetch failed, gives -1; otherwise the status is the
            // saved to_get_gold value, which defaults to 0.
            timeStatus = getServerTime() == null ? -1 : getToGetGold();
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    /**
     * Runs both from the UI side and from the sync thread's own run, so it holds the manager's
     * lock, as startTimeSync does.
     */
    public synchronized void stopTimeSync() {
        // The field is cleared before the interrupt, so startTimeSync can start a new thread right
        // away while the old one finishes.
        if (timeSyncThread != null) {
            timeSyncThread.cancel();
            Thread tempThread = timeSyncThread;
            timeSyncThread = null;
            if (tempThread != null) {
                tempThread.interrupt();
            }
        }
    }

    public synchronized void startTimeSync(boolean withCallback, Object object, String callback, Object... args) {
        // Does nothing while a thread is running, so a second request and its callback are dropped
        // until the first thread ends and clears the field through stopTimeSync.
        if (timeSyncThread == null) {
            timeSyncThread = new TimeCheckThread(this);
            timeSyncThread.setSyncEnabled(true);
            // callbackEnabled set to true means the callback is invoked after the fetch; with false the
            // callback is never run.
            timeSyncThread.setCallbackEnabled(withCallback);
            timeSyncThread.setCallback(object, callback, args);
            timeSyncThread.start();
        }
    }

	/**
	 * Handles messages sent by sendGameMessage. The bundle string stored under the message's what
	 * code is "key,value": for example, "level,12" saves 12 and, if a CCNewGameLayer is showing,
	 * updates its label and shows the level-up. Unknown keys are ignored, and parse errors are
	 * logged.
	 */
	public void processMessage(Message msg) {
        try{
    		Bundle data = msg.getData();
    		String keyValue = data.getString(String.valueOf(msg.what));
    		String[] parts = keyValue.split(",");
    		String key = parts[0];
    		if("level".equals(key)){//等级
    			int level = Integer.valueOf(parts[1]);
    			saveInt("level",level);
    			CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
    			if(layer!=null){
    			    SlotInfo slot = LevelCache.getInstance().getLevel(level);
                    // The level label is refreshed before the new slot info is applied.
                    layer.updateLevelLabel();
    			    layer.showLevelUp(slot);//游戏面板升级
    			}
    		}else if("curret_exp".equals(key)){//当前经验值变化
    			int exp = Integer.valueOf(parts[1]);
    			saveInt("curret_exp",exp);
    			CCNewGameLayer layer = CCNewGameLayer.getCurrentInstance();
    			if(layer!=null){
    				layer.setLevelBarData(true);//详情页面刷新
    			}
    		}
        }catch(Exception ex){
        	LogUtil.logException(ex);
        }
	}
	
	/**
	 * Builds "key,value" from the value's string form, for example "curret_exp,340"; if sending
	 * throws, the error is logged and the value is never saved.
	 */
	public void sendGameMessage(String key,Object value){
		try{
			((GameActivity) CCDirector.theApp).sendObject(5, key+","+value);
		}catch(Exception ex){
			LogUtil.logException(ex);
		}
	}

    public void setGetGoldTime(String currentDate) {
        saveString("get_gold_time",currentDate);
    }

    public void setToGetGold(int getGold) {
        saveInt("to_get_gold",getGold);
    }

    public int getToGetGold() {
        return prefs.getInt("to_get_gold", 0);
    }

    public String getGetGoldTime() {
        return prefs.getString("get_gold_time", null);
    }

    // 时间调整+4h
    public String shiftTimeByHours(String serverTime) {
        // Adds four hours to a time parsed by SpriteHelper.parseDefaultDate and formats it back,
        // so 22:00 becomes 02:00 of the next day; unparsable input is logged and gives null.
        String adjustTime = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(SpriteHelper.parseDefaultDate(serverTime));
            calendar.add(Calendar.HOUR, 4);
            adjustTime = SpriteHelper.formatDate(calendar.getTime());
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return adjustTime;
    }
    
    /**
     * Each fee-use key reads 0 until marked. The matching Unused check is true for a value below
     * 1, and the matching mark method stores 1.
     */
    public int getCjmsLimit(){
    	return prefs.getInt("PP_FEE_USELIMIT_MAX_CJMS", 0);
    }
    
    public int getShmsLimit(){
    	return prefs.getInt("PP_FEE_USELIMIT_MAX_SHMS", 0);
    }
    
    public int getZhjlLimit(){
    	return prefs.getInt("PP_FEE_USELIMIT_MAX_ZHJL", 0);
    }
    
    public boolean isCjmsUnused(){
    	return getCjmsLimit()<1;
    }

    public boolean isShmsUnused(){
    	return getShmsLimit()<1;
    }
    
    public boolean isZhjlUnused(){
    	return getZhjlLimit()<1;
    }
    
    public void markCjmsUsed(){
        saveInt("PP_FEE_USELIMIT_MAX_CJMS",1); 
    }
    
    public void markShmsUsed(){
        saveInt("PP_FEE_USELIMIT_MAX_SHMS",1); 
    }
    
    public void markZhjlUsed(){
        saveInt("PP_FEE_USELIMIT_MAX_ZHJL",1); 
    }
    //小游戏记星
    public int getSmallgameStarCount(){
    	// The first read stores and returns 0, so later reads find the key.
    	int count = prefs.getInt("smallgame_star_count",-1);
    	if(count!=-1){
    		return count;
    	}else{
    		count = saveInt("smallgame_star_count",0); 
    		return count;
    	}
    }
    public void setSmallgameStarCount(int count){
    	 saveInt("smallgame_star_count",count);
    }
    
    //游戏激活
    public int getActivateGameTag(){
    	return prefs.getInt("activate_game_tag",0);
    }
    public void setActivateGameTag(int tag){
    	 saveInt("activate_game_tag",tag);
    }
    /**
     * True only for a stored tag of exactly 1; the default 0 or any other value counts as not
     * activated.
     */
    public boolean isGameActivated(){
    	return getActivateGameTag()==1;
    }

}
