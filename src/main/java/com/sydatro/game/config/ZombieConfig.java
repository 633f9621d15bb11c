package com.sydatro.game.config;

import org.cocos2d.types.CGPoint;

/**
 * Per-zombie settings; asset paths for the shadow, gift icon and soil are fixed, not configured.
 */
public class ZombieConfig {

    private int id;
    private int level;
    private int rank;
    private String name;
    private int tier;

    private float scale;
    private String iconPath;
    private String texturePath;

    private String soundPath;

    private int reward;

    private float damage;
    private int cost;
    /** 僵尸速度 */
    private float speed;
    private float duration;

    private int count;

    private String pointsText;
    private float range;
    private float offset;

    public int getId() {
        return id;
    }

    /**
     * Only a two-entry pointsText is used: entry 1 when bulletIsLeft, otherwise entry 0. Any other
     * count gives (0,0), and a null pointsText throws.
     */
    public CGPoint getPoint(boolean bulletIsLeft) {
        CGPoint point = CGPoint.zero();
        String[] texts = pointsText.split("_");
        if (texts.length == 2) {
            int pos = 0;
            if (bulletIsLeft) {
                pos = 1;
            }
            String[] points = texts[pos].split(",");
            point.set(Float.valueOf(points[0]), Float.valueOf(points[1]));
        }
        return point;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public float getScale() {
        return scale;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }

    public int getLevel() {
        return level;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public int getRank() {
        return rank;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public int getTier() {
        return tier;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getCost() {
        return cost;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDuration() {
        return duration;
    }
    
    public float getRange() {
        return range;
    }

    public float getOffset() {
        return offset;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    /**
     * Example: offset 0.25 returns 25.
     */
    public float getOffsetPercent() {
        return this.offset * 100F;
    }
    public int getReward() {
        return reward;
    }

    public String getShadowImage() {
        return "zombie/shadow.png";
    }

    public String getGiftIconImage() {
        return "zombie/zombie_gift_icon.png";
    }

    public String getSoilPlistPath() {
        return "zombie/zombie_soil.plist";
    }
}
