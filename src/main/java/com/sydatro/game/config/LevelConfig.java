package com.sydatro.game.config;

import org.cocos2d.types.CGPoint;

/**
 * Stage settings; positions and pointsText are "_"-separated lists of "x,y" pairs parsed on
 * demand.
 */
public class LevelConfig {

    private int id;
    private String name;
    private int minCount;
    private int maxCount;
    private int interval;
    private int spawnCount;
    private float speed;
    private float startX;
    private float startY;
    private float width;
    private float delay;
    private float height;
    private int waveCount;

    private String iconPath;
    private String positions;
    private String soundPath;
    private String pointsText;

    public int getId() {
        return id;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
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

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public int getInterval() {
        return interval;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setSpawnCount(int spawnCount) {
        this.spawnCount = spawnCount;
    }

    public void setPointsText(String pointsText) {
        this.pointsText = pointsText;
    }

    public int getSpawnCount() {
        return spawnCount;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWaveCount(int waveCount) {
        this.waveCount = waveCount;
    }
    
    public float getSpeed() {
        return speed;
    }

    public boolean isBelowMaxCount(int count) {
        return count < maxCount;
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getWaveCount() {
        return waveCount;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    /**
     * Each parsePointN reads pair N from positions; a missing index or a bad number throws at call
     * time. Index 2 has no accessor.
     */
    public CGPoint parsePoint0() {
        // Example: "10,20_30,40" gives (10,20) for index 0 and (30,40) for index 1.
        String[] points = positions.split("_")[0].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    public CGPoint parsePoint1() {
        String[] points = positions.split("_")[1].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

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
     * A first entry without a comma falls back to a centered anchor of (0.5, 0.5).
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
     * Requires a second "_" entry in pointsText, with no fallback.
     */
    public CGPoint parseSecondAnchor() {
        String[] points = pointsText.split("_")[1].split(",");
        return CGPoint.ccp(Float.valueOf(points[0]), Float.valueOf(points[1]));
    }

    /**
     * Returns every field to its default so the instance can be reused; null text fields make the
     * parse methods throw until they are set again.
     */
    public void reset() {
        this.id = 0;
        this.name = null;
        this.minCount = 0;
        this.maxCount = 0;
        this.interval = 0;
        this.spawnCount = 0;
        this.speed = 0F;
        this.startX = 0F;
        this.startY = 0F;
        this.width = 0F;
        this.delay = 0F;
        this.height = 0F;
        this.waveCount = 0;
        this.iconPath = null;
        this.positions = null;
        this.soundPath = null;
        this.pointsText = null;
    }
}
