/*
 * Holds the user's cloud-coin balance as a process-wide singleton and keeps a display string in
 * step with it. setBalance formats the number to two truncated decimals, switching to units of ten
 * thousand with a 万 suffix at 10000 or more; the fetched flag is set separately, and reset clears
 * both.
 */
package com.veltevio.cloudmachine.cache;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 云币余额
 */
public class CloudBalance {
    private static final DecimalFormat decimalFormat = new DecimalFormat(".##");
    static {
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);
    }
    private static volatile CloudBalance mInstance;
    private boolean fetched = false;
    private double balance = 0;
    private String displayText = "0.00";

    /**
     * Double-checked locking on the volatile field creates the instance lazily; the inner null
     * test stops a thread that waited on the lock from building a second one.
     */
    public static CloudBalance getInstance() {
        if (mInstance == null) {
            synchronized (CloudBalance.class) {
                if (mInstance == null) {
                    mInstance = new CloudBalance();
                }
            }
        }
        return mInstance;
    }

    public boolean isFetched() {
        return fetched;
    }

    public void setFetched(boolean fetched) {
        this.fetched = fetched;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setBalance(double balance) {
        this.balance = balance;
        String suffix = "";
        String text = String.valueOf(this.balance);
        if (this.balance / 10000.0 >= 1.0) { // 当大于万的时候
            suffix = "万";
            text = String.valueOf(this.balance / 10000f);
        }
        int length = text.length();
        String cloudStr = text;
        if (cloudStr.contains(".")) {
            int index = cloudStr.indexOf(".");
            // Digits past the second decimal are cut, not rounded: 12345.678 becomes 1.2345678
            // after the division and is shown as 1.23万, while 5.0 has one decimal and gets a 0
            // appended to read 5.00.
            if (index + 2 >= length) {
                cloudStr = cloudStr + "0";
            } else {
                cloudStr = cloudStr.substring(0, index + 2 + 1);
            }
        } else {
            cloudStr = cloudStr + ".00";
        }
        this.displayText = cloudStr + suffix;
    }

    /**
     * Zero formats as 0.00, so a reset balance still shows two decimals.
     */
    public void reset() {
        setBalance(0);
        this.fetched = false;
    }
}
