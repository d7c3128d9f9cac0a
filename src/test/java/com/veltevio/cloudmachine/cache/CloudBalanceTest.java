/*
 * Checks the text the shared CloudBalance instance formats. The display helper sets a balance and
 * reads getDisplayText back, so each assertion depends only on the value set just before it.
 */
package com.veltevio.cloudmachine.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance text the home top bar and the combo picker show. */
@RunWith(RobolectricTestRunner.class)
public class CloudBalanceTest {

    private static String display(double balance) {
        CloudBalance.getInstance().setBalance(balance);
        return CloudBalance.getInstance().getDisplayText();
    }

    @Test
    public void showsTwoDecimalsCutNotRoundedAndWanFromTenThousand() {
        // 12345.678 over 10000 is 1.2345678, which is cut to 1.23 and given the 万 suffix; 10000
        // itself becomes 1.00万.
        assertEquals("1.23万", display(12345.678));
        assertEquals("5.50", display(5.5));
        assertEquals("5.00", display(5.0));
        // 1.999 giving 1.99, and 9999.999 giving 9999.99, show that the third decimal is dropped
        // rather than rounded up.
        assertEquals("1.99", display(1.999));
        assertEquals("9999.99", display(9999.999));
        assertEquals("1.00万", display(10000));
    }

    @Test
    public void resetAtLogoutClearsTheShownBalance() {
        display(88.8);
        CloudBalance.getInstance().setFetched(true);
        CloudBalance.getInstance().reset();
        assertEquals("0.00", CloudBalance.getInstance().getDisplayText());
        assertEquals(false, CloudBalance.getInstance().isFetched());
    }
}
