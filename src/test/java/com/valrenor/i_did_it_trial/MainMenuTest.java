/*
 * Checks the main menu (SexLife) inside and after the trial period. During the trial each button
 * starts its own screen. Once expiry_date in the applife table is in the past, the buttons only
 * show the trial toast.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void insideTheTrialEachButtonOpensItsScreen() throws Exception {
		SexLife menu = Screens.start(SexLife.class, new Intent());
		// A freshly created database gives this reminder text.
		assertEquals("29 days left", ((TextView) menu.findViewById(R.id.reminder)).getText().toString());

		int[] buttons = { R.id.btnPartners, R.id.btnEvents, R.id.btnReports, R.id.btnGuide };
		Class<?>[] screens = { ViewPartnersGrid.class, CalendarActivity.class, RatingReport.class, Guide.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity consumes the intent it returns, so each check sees only the
			// screen started by that click.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// The guide is started for real here to show that its layout inflates.
		menu.findViewById(R.id.btnGuide).performClick();
		Guide guide = (Guide) Screens.next(menu);
		assertNotNull(guide.findViewById(R.id.guideHeader));

		// The download text opens a view intent on a market search URI.
		menu.findViewById(R.id.txtdownload).performClick();
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname%3Acom.valrenor.i_did_it", market.getData().toString());
	}

	@Test
	public void afterTheTrialTheButtonsOnlyShowTheTrialText() throws Exception {
		SQLiteDatabase db = Screens.sql();
		// expiry_date holds epoch milliseconds as text; setting it one second in the past ends the
		// trial.
		db.execSQL("update applife set expiry_date = '" + (System.currentTimeMillis() - 1000) + "'");
		db.close();
		SexLife menu = Screens.start(SexLife.class, new Intent());
		assertEquals("Demo version has expired!", ((TextView) menu.findViewById(R.id.reminder)).getText().toString());

		menu.findViewById(R.id.btnPartners).performClick();
		// After expiry a button starts nothing and only shows the trialText toast.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trialText), ShadowToast.getTextOfLatestToast());
	}
}
