/*
 * Unit checks on two CommonFunctions helpers: the colour for a rating and the zero-padded clock
 * text.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionsTest {

	@Test
	public void ratingColourRunsFromPaleToOrangeAndIsTransparentPastAHundred() {
		// Rating 0 gives pale yellow, rating 100 gives orange, and any value past 100 gives 0, a
		// fully transparent colour.
		assertEquals(Color.rgb(255, 245, 100), CommonFunctions.prepareColor(0));
		assertEquals(Color.rgb(255, 123, 0), CommonFunctions.prepareColor(100));
		assertEquals(0, CommonFunctions.prepareColor(101));
	}

	@Test
	public void displayedTimeIsZeroPadded() {
		// Hours and minutes below ten get a leading zero, so 9 and 5 become "09:05".
		assertEquals("09:05", CommonFunctions.correctDisplayedTime(9, 5));
		assertEquals("21:30", CommonFunctions.correctDisplayedTime(21, 30));
	}
}
