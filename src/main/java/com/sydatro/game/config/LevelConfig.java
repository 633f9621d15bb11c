/*
 * Stores one weapon's settings in plain fields filled through setters, and turns its two packed
 * strings into cocos2d points on request. Each parse method splits positions or pointsText again
 * on every call, picks one '_'-separated entry by a fixed index and reads that entry's
 * comma-separated x and y. Nothing is cached, so a later setter call is seen by the next parse.
 * reset puts every field back to zero or null, and LevelProgress.reset calls it on the config it
 * holds.
 */
package com.sydatro.game.config;

import org.cocos2d.types.CGPoint;

/**
 * Weapon settings (a weapons row); positions and pointsText are "_"-separated lists of "x,y"
 * pairs parsed on demand.
 */
public class LevelConfig {

    private int id;
    private String name;
    private int attackType;
    private int useLevel;
    private int shotType;
    private int costMoney;
    private float coefficientA;
    private float coefficientB;
    private float energy;
    private float shootInterval;
    private float shootDistanceMax;
    private float flyTime;
    private int waveCount;

    private String shotPlist;
    private String positions;
    private String bombEffectPlist;
    private String pointsText;

    public int getId() {
        return id;
    }

    public void setCoefficientA(float coefficientA) {
        this.coefficientA = coefficientA;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCoefficientB(float coefficientB) {
        this.coefficientB = coefficientB;
    }

    public void setAttackType(int attackType) {
        this.attackType = attackType;
    }

    public void setShotPlist(String shotPlist) {
        this.shotPlist = shotPlist;
    }

    public int getAttackType() {
        return attackType;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    public void setUseLevel(int useLevel) {
        this.useLevel = useLevel;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public int getUseLevel() {
        return useLevel;
    }

    public void setShootInterval(float shootInterval) {
        this.shootInterval = shootInterval;
    }

    public void setShotType(int shotType) {
        this.shotType = shotType;
    }

    public void setBombEffectPlist(String bombEffectPlist) {
        this.bombEffectPlist = bombEffectPlist;
    }

    public int getShotType() {
        return shotType;
    }

    public void setShootDistanceMax(float shootDistanceMax) {
        this.shootDistanceMax = shootDistanceMax;
    }

    public void setCostMoney(int costMoney) {
        this.costMoney = costMoney;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public int getCostMoney() {
        return costMoney;
    }

    public void setFlyTime(float flyTime) {
        this.flyTime = flyTime;
    }

    public void setWaveCount(int waveCount) {
        this.waveCount = waveCount;
    }
    
    public float getCoefficientA() {
        return coefficientA;
    }

    /**
     * True when the given level is under the required level, and equal counts as allowed: with
     * useLevel 5, level 4 gives true and level 5 gives false.
     */
    public boolean isBelowUseLevel(int level) {
        return level < useLevel;
    }

    public float getCoefficientB() {
        return coefficientB;
    }

    public float getEnergy() {
        return energy;
    }

    public float getShootInterval() {
        return shootInterval;
    }

    public float getFlyTime() {
        return flyTime;
    }

    public int getWaveCount() {
        return waveCount;
    }

    public String getShotPlist() {
        return shotPlist;
    }

    public String getBombEffectPlist() {
        return bombEffectPlist;
    }

    /**
     * Takes entry 0 of positions and reads its two comma-separated numbers as x and y, so
     * "12,30_40,8" gives (12,30). It throws if positions is null, has too few entries, or holds an
     * entry that is not two numbers.
     */
    public CGPoint parsePoint0() {
        String[] points = positions.split("_")[0].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    /**
     * Same parse for entry 1: "12,30_40,8" gives (40,8).
     */
    public CGPoint parsePoint1() {
        String[] points = positions.split("_")[1].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    /**
     * Entries 3 to 7 follow the same pattern, so positions must hold at least index plus one
     * entries for the method called; parsePoint7 needs eight.
     */
    public CGPoint parsePoint3() {
        String[] points = positions.split("_")[3].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    public CGPoint parsePoint4() {
        String[] points = positions.split("_")[4].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    public CGPoint parsePoint5() {
        String[] points = positions.split("_")[5].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    public CGPoint parsePoint6() {
        String[] points = positions.split("_")[6].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    public CGPoint parsePoint7() {
        String[] points = positions.split("_")[7].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    /**
     * Reads the first pointsText entry, and an entry with no comma falls back to the center (0.5,
     * 0.5). For example, "1_0.2,0.8" gives (0.5, 0.5), while "0.3,0.9" gives (0.3, 0.9).
     */
    public CGPoint parseAnchor() {
        String[] points = pointsText.split("_")[0].split(",");
        if (points.length == 1) {
            return CGPoint.make(0.5f, 0.5f);
        } else {
            return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
        }
    }

    /**
     * Reads the second pointsText entry with no fallback, so pointsText must contain an '_'
     * followed by an x,y pair; "1_0.2,0.8" gives (0.2, 0.8).
     */
    public CGPoint parseSecondAnchor() {
        String[] points = pointsText.split("_")[1].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    /**
     * After this call every parse method throws until positions or pointsText is set again,
     * because splitting a null string fails.
     */
    public void reset() {
        this.id = 0;
        this.name = null;
        this.attackType = 0;
        this.useLevel = 0;
        this.shotType = 0;
        this.costMoney = 0;
        this.coefficientA = 0F;
        this.coefficientB = 0F;
        this.energy = 0F;
        this.shootInterval = 0F;
        this.shootDistanceMax = 0F;
        this.flyTime = 0F;
        this.waveCount = 0;
        this.shotPlist = null;
        this.positions = null;
        this.bombEffectPlist = null;
        this.pointsText = null;
    }
}
