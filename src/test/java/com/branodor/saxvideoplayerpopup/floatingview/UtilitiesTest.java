/*
 * Checks LBRT_Utilities' timer text and seek-bar maths directly. The constructor gets null, so
 * these methods must not use it.
 */
package com.branodor.saxvideoplayerpopup.floatingview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {
    private final LBRT_Utilities utils = new LBRT_Utilities(null);

    @Test
    public void timerShowsHoursOnlyWhenThereAreAnyAndPadsTheSeconds() {
        assertEquals("1:05", utils.milliSecondsToTimer(65_000));
        assertEquals("12:30", utils.milliSecondsToTimer(750_000));
        assertEquals("1:2:05", utils.milliSecondsToTimer(3_725_000));
    }

    @Test
    public void progressAndPositionConvertInWholeSeconds() {
        // Works in whole seconds: 45_999 ms counts as 45 s, and 45 of 90 gives 50; a zero duration
        // gives 0; 50% of 90_500 gives 45_000.
        assertEquals(50, utils.getProgressPercentage(45_999, 90_000));
        assertEquals(0, utils.getProgressPercentage(0, 0));
        assertEquals(45_000, utils.progressToTimer(50, 90_500));
    }
}
