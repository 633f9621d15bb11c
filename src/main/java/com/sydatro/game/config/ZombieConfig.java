/*
 * Plain holder for one zombie type's settings, filled through setters, plus three kinds of derived
 * value. getPoint picks an x,y offset out of pointsText by the bullet's side, and
 * getSpeedTimePercent scales speedTime by 100. Three getters return fixed asset paths that ignore
 * every field.
 */
package com.sydatro.game.config;

import org.cocos2d.types.CGPoint;

public class ZombieConfig {

    private int id;
    private int level;
    private int moveType;
    private String name;
    private int variationId;

    private float scale;
    private String iconPath;
    private String texturePath;

    private String deadRes;

    private int entryMode;

    private float zombieCardDrop;
    private int appearGrade;
    /** 僵尸出现概率 */
    private float appearChance;
    private float weaponCardDrop;

    private int count;

    /**
     * Expected as two '_'-separated "x,y" pairs; only getPoint reads it.
     */
    private String pointsText;
    private float giftAppear;
    private float speedTime;

    public int getId() {
        return id;
    }

    /**
     * Uses the second pair when bulletIsLeft is true and the first pair otherwise, so "10,5_-10,5"
     * with true gives (-10,5). Any count of pairs other than two returns (0,0), and a null
     * pointsText throws.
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
            // Float.valueOf throws on a coordinate that is not a number, and only the first two
            // values of the pair are read.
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

    public void setAppearChance(float appearChance) {
        this.appearChance = appearChance;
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

    public void setZombieCardDrop(float zombieCardDrop) {
        this.zombieCardDrop = zombieCardDrop;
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

    public void setWeaponCardDrop(float weaponCardDrop) {
        this.weaponCardDrop = weaponCardDrop;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }

    public void setDeadRes(String deadRes) {
        this.deadRes = deadRes;
    }

    public int getMoveType() {
        return moveType;
    }

    public void setGiftAppear(float giftAppear) {
        this.giftAppear = giftAppear;
    }

    public void setVariationId(int variationId) {
        this.variationId = variationId;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public int getVariationId() {
        return variationId;
    }

    public void setSpeedTime(float speedTime) {
        this.speedTime = speedTime;
    }

    public void setAppearGrade(int appearGrade) {
        this.appearGrade = appearGrade;
    }

    public int getAppearGrade() {
        return appearGrade;
    }

    public void setEntryMode(int entryMode) {
        this.entryMode = entryMode;
    }

    public float getAppearChance() {
        return appearChance;
    }

    public float getWeaponCardDrop() {
        return weaponCardDrop;
    }
    
    public float getGiftAppear() {
        return giftAppear;
    }

    public float getSpeedTime() {
        return speedTime;
    }

    public String getTexturePath() {
        return texturePath;
    }

    public String getDeadRes() {
        return deadRes;
    }

    /**
     * Example: speedTime 0.25 returns 25.
     */
    public float getSpeedTimePercent() {
        return this.speedTime * 100F;
    }
    public int getEntryMode() {
        return entryMode;
    }

    /**
     * Every zombie gets the same path here, and the two getters below return fixed paths as well.
     */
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
