/*
 * Pairs one stored weapon entry (idKey, quoteId, itemCount, nowUse) with its LevelConfig. It
 * derives a hold count of 0 or 1 from the item count and the config's wave count, and flattens
 * itself into a five-string row. computeHoldCount needs config set first; without it the call logs
 * the exception and yields 0.
 */
package com.sydatro.game.config;

import java.util.ArrayList;
import java.util.List;

import com.sydatro.game.util.LogUtil;

/**
 * One userweapons row together with the LevelConfig it refers to.
 */
public class LevelProgress {

    private int idKey;

    private int quoteId;
    private int holdCount;
    private int itemCount;
    private int nowUse;
    private LevelConfig config;

    public int getIdKey() {
        return idKey;
    }

    public void setIdKey(int idKey) {
        this.idKey = idKey;
    }

    public void setConfig(LevelConfig config) {
        this.config = config;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(int quoteId) {
        this.quoteId = quoteId;
    }

    /**
     * Returns 1 when itemCount / waveCount plus itemCount % waveCount is nonzero, and 0 otherwise.
     * For example, 7 items with wave count 3 gives 2 + 1, so 1, and 0 items gives 0. A zero wave
     * count or a null config throws inside the try, is logged, and returns 0.
     */
    public int computeHoldCount() {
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

    public void setHoldCount(int holdCount) {
        this.holdCount = holdCount;
    }

    /**
     * Stores the recomputed value; toStringArray does not read this stored field.
     */
    public void updateHoldCount() {
        setHoldCount(computeHoldCount());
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

    public int getNowUse() {
        return nowUse;
    }

    public void setNowUse(int nowUse) {
        this.nowUse = nowUse;
    }

    public LevelConfig getConfig() {
        return config;
    }

    /**
     * Row order is the literal "NULL", quoteId, hold count, itemCount, nowUse; idKey is not part
     * of the row.
     */
    public String[] toStringArray() {
        List<String> ls = new ArrayList<String>();
        ls.add("NULL");
        ls.add(String.valueOf(getQuoteId()));
        // Recomputed here rather than taken from the stored holdCount field.
        ls.add(String.valueOf(computeHoldCount()));
        ls.add(String.valueOf(getItemCount()));
        ls.add(String.valueOf(getNowUse()));
        return ls.toArray(new String[0]);
    }

    public void reset() {
        // Clears the referenced config in place before the reference is nulled below; done after
        // the nulling, the config would not be reached.
        if (config != null) {
            config.reset();
        }
        this.idKey = 0;

        this.quoteId = 0;
        this.holdCount = 0;
        this.itemCount = 0;
        this.nowUse = 0;

        this.config = null;

    }
}
