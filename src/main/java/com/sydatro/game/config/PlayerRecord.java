/*
 * Player summary that converts to and from one comma-separated line. parseRecord reads userId,
 * nickname, gold, highScore, star and killCount in that order, and toString writes the same order,
 * so a record survives a round trip as long as the nickname holds no comma.
 */
package com.sydatro.game.config;

public class PlayerRecord {

    /** 玩家ID */
    private int userId;
    /** 玩家昵称 */
    private String nickname;
    /** 玩家金币 */
    private int gold;
    /** 最高分数 */
    private int highScore;
    /** 玩家星数 */
    private int star;
    /** 玩家击杀数量 */
    private int killCount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

	/**
	 * Expects at least six fields, for example "3,abc,120,4500,9,30". Fewer fields, or a
	 * non-number in a numeric place, throws here uncaught, after the fields before it have already
	 * been set.
	 */
	public void parseRecord(String record){
		String[] ss = record.split(",");
		userId = Integer.parseInt(ss[0]);//ID
		nickname = ss[1];//昵称
		gold = Integer.parseInt(ss[2]);//金币
		highScore = Integer.parseInt(ss[3]);//最高记录
		star = Integer.parseInt(ss[4]);//总星
		killCount = Integer.parseInt(ss[5]);//击杀数
	}
	
	public int getGold(){
		return gold;
	}
	
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	
	public void setGold(int gold){
		this.gold = gold;
	}

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getHighScore() {
        return highScore;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    public int getKillCount() {
        return killCount;
    }

    public void setKillCount(int killCount) {
        this.killCount = killCount;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        // A null nickname is written as the text "null", and parseRecord would read it back as
        // that text.
        StringBuffer buffer = new StringBuffer();
        buffer.append(userId).append(",");
        buffer.append(nickname).append(",");
        buffer.append(gold).append(",");
        buffer.append(highScore).append(",");
        buffer.append(star).append(",");
        buffer.append(killCount);
        return buffer.toString();
    }

}
