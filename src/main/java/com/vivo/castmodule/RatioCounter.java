/*
 * Process-wide progress counter: setTotal gives the expected amount, addCurrent accumulates
 * progress, and getPercent reports it as a whole percentage.
 */
package com.vivo.castmodule;

public class RatioCounter {
    private long total = 0;
    private long current = 0;
    private RatioCounter() {
    }
    public static RatioCounter getInstance() {
        return RatioHolder.INSTANCE;
    }
    private static abstract class RatioHolder {
        private static final RatioCounter INSTANCE = new RatioCounter();
    }
    // 0 ~ 100
    public int getPercent() {
        // A total of 0 or less reports 100. Example: 250 of 1000 gives 25; fractions are
        // truncated, and current above total gives more than 100.
        if (total <= 0) {
            return 100;
        }
        return (int)(current / (float)total * 100);
    }
    public void reset() {
        this.total = 0;
        this.current = 0;
    }
    public void setTotal(long total) {
        this.total = total;
    }

    public void addCurrent(long add) {
        this.current += add;
    }
}
