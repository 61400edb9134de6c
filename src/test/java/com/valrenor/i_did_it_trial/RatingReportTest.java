/*
 * Checks the rating report list: its sorting by rating, date and name through the header texts,
 * the rows that open to show details, and the empty background. Data is seeded with Screens, and
 * order reads the row items after settling, because the report loads on worker threads.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingReportTest {

	private static String order(RatingReport report) throws InterruptedException {
		Screens.settle();
		ListAdapter rows = report.getListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++)
			names.append(rows.getItem(i)).append(' ');
		return names.toString().trim();
	}

	@Test
	public void headersSortByRatingDateAndName() throws Exception {
		// Ratings run 90, 50, 10 for Anna, Bob and Carl, while the dates run Anna on the 1st, Carl
		// on the 2nd and Bob on the 3rd.
		Screens.event(Screens.partner("Bob"), "3 March 2012", "21:00", 50, "-", 3000);
		Screens.event(Screens.partner("Anna"), "1 March 2012", "21:00", 90, "-", 1000);
		Screens.event(Screens.partner("Carl"), "2 March 2012", "21:00", 10, "-", 2000);
		RatingReport report = Screens.start(RatingReport.class, new Intent());
		// By default the report lists the highest rating first.
		assertEquals("Anna Bob Carl", order(report));

		// Each tap on the rating header flips the order, so two more taps leave it as before.
		report.findViewById(R.id.rateText).performClick();
		assertEquals("Carl Bob Anna", order(report));
		report.findViewById(R.id.rateText).performClick();
		assertEquals("Anna Bob Carl", order(report));
		report.findViewById(R.id.rateText).performClick();
		report.findViewById(R.id.rateText).performClick();
		assertEquals("Anna Bob Carl", order(report));

		// The first tap on the date header puts the newest date first (3rd, 2nd, 1st). The second
		// tap reverses this.
		report.findViewById(R.id.dateText).performClick();
		assertEquals("Bob Carl Anna", order(report));
		report.findViewById(R.id.dateText).performClick();
		assertEquals("Anna Carl Bob", order(report));

		// The first tap on the name header sorts Z to A; the second sorts A to Z.
		report.findViewById(R.id.nameText).performClick();
		assertEquals("Carl Bob Anna", order(report));
		report.findViewById(R.id.nameText).performClick();
		assertEquals("Anna Bob Carl", order(report));
	}

	@Test
	public void tappingARowOpensAndClosesItsDetails() throws Exception {
		Screens.event(Screens.partner("Anna"), "7 March 2012", "21:05", 80, "nice", 1000);
		Screens.event(Screens.partner("Bea"), "8 March 2012", "22:00", 40, "-", 2000);
		RatingReport report = Screens.start(RatingReport.class, new Intent());
		View row = report.getListAdapter().getView(0, null, report.getListView());
		LinearLayout inner = (LinearLayout) row.findViewById(R.id.inner);
		// Rows start collapsed, and the header shows the rating without a space before the percent
		// sign.
		assertEquals(View.GONE, inner.getVisibility());
		assertEquals("80%", ((TextView) row.findViewById(R.id.txtRatingText)).getText().toString());

		// Tapping the row's table opens the details: time, comments and picture, with an animation
		// attached.
		row.findViewById(R.id.table).performClick();
		assertEquals(View.VISIBLE, inner.getVisibility());
		assertEquals("Time : 21:05", ((TextView) inner.findViewById(R.id.txtTime)).getText().toString());
		assertEquals("Comments : nice", ((TextView) inner.findViewById(R.id.txtComments)).getText().toString());
		assertNotNull(((ImageView) inner.findViewById(R.id.imgpartner)).getDrawable());
		assertNotNull(inner.getAnimation());

		// Reusing the view for another row hides the details. Binding it to row 0 again refills
		// row 0's own time.
		report.getListAdapter().getView(1, row, report.getListView());
		assertEquals(View.GONE, inner.getVisibility());
		report.getListAdapter().getView(0, row, report.getListView());
		assertEquals("Time : 21:05", ((TextView) inner.findViewById(R.id.txtTime)).getText().toString());

		// Another tap on the same row's table hides the details again.
		row.findViewById(R.id.table).performClick();
		assertEquals(View.GONE, inner.getVisibility());
	}

	@Test
	public void withoutEventsTheReportShowsItsEmptyBackground() throws Exception {
		RatingReport report = Screens.start(RatingReport.class, new Intent());
		// With no events the report swaps in the noevents background.
		assertEquals(R.drawable.noevents, shadowOf(report.findViewById(R.id.rptback).getBackground()).getCreatedFromResId());
	}
}
