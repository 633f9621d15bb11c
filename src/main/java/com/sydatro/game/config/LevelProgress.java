package com.sydatro.game.config;

import java.util.ArrayList;
import java.util.List;

import com.sydatro.game.util.LogUtil;

/**
 * Per-stage progress counters together with the LevelConfig they refer to.
 */
public class LevelProgress {

    private int stageIndex;

    private int starCount;
    private int partialPage;
    private int itemCount;
    private int totalCount;
    private LevelConfig config;

    public int getStageIndex() {
        return stageIndex;
    }

    public void setStageIndex(int stageIndex) {
        this.stageIndex = stageIndex;
    }

    public void setConfig(LevelConfig config) {
        this.config = config;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }

    /**
     * Returns 1 whenever itemCount is nonzero and 0 when it is zero; for example, 7 items with 5
     * waves gives d=1, m=2, so 1. A wave count of 0 throws, which is logged, and the method
     * returns 0.
     */
    public int computePartialPage() {
        int count = 0;
        try {
            int d = itemCount / config.getWaveCount();
            int m = itemCount % config.getWaveCount();
            if (d + m != 0) {
                count = 1;
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
        return count;
    }

    public void setPartialPage(int partialPage) {
        this.partialPage = partialPage;
    }

    public void updatePartialPage() {
        setPartialPage(computePartialPage());
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void addItemCount(int count) {
        this.itemCount += count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public LevelConfig getConfig() {
        return config;
    }

    public String[] toStringArray() {
        List<String> ls = new ArrayList<String>();
        // Slot 0 is a fixed "NULL" placeholder, so the values start at index 1.
        ls.add("NULL");
        ls.add(String.valueOf(getStarCount()));
        // Recomputed here rather than taken from the stored partialPage field.
        ls.add(String.valueOf(computePartialPage()));
        ls.add(String.valueOf(getItemCount()));
        ls.add(String.valueOf(getTotalCount()));
        return ls.toArray(new String[0]);
    }

    /**
     * Resets the shared config in place before dropping it, so any other holder of the same
     * LevelConfig also sees cleared values.
     */
    public void reset() {
        if (config != null) {
            config.reset();
        }
        this.stageIndex = 0;

        this.starCount = 0;
        this.partialPage = 0;
        this.itemCount = 0;
        this.totalCount = 0;

        this.config = null;

    }
}
