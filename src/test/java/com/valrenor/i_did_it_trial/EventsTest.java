/*
 * Drives the event screens through Robolectric against the app's real database. Rows are seeded
 * with Screens, and the calendar, day list, add and edit screens are started with Screens.start.
 * Between calls, Screens.settle waits for each screen's worker threads before the test reads the
 * views. When a test opens a screen for a result, it peeks at the request first, moves on with
 * Screens.next, and then hands the child's result back to the parent by hand.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Month names come from the app's own resources, so the comparisons match whatever the
	 * calendar displays.
	 */
	private static final String[] MONTHS = RuntimeEnvironment.getApplication().getResources()
			.getStringArray(R.array.months);

	private static TextView cell(GridView grid, int position) {
		// Asks the adapter for a fresh view without a recycled one, so the cell's text colour
		// reflects that position alone.
		return (TextView) grid.getAdapter().getView(position, null, grid);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks the partner, the time, the rating and a comment on the add or edit screen. */
	private static void fill(Activity screen, int partner, int hour, int minute, int rating, String comment) throws Exception {
		// Settling first lets the screen finish loading partners, so the partner chooser has items
		// to click.
		Screens.settle();
		screen.findViewById(R.id.txtPartnerName).performClick();
		// The index picks a partner from the chooser dialog; in editingAnEvent, 1 selects Bea.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(partner);
		screen.findViewById(R.id.btnTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time is set on the picker and confirmed through its positive button, the same path a
		// user takes.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((SeekBar) screen.findViewById(R.id.seekPartnerRating)).setProgress(rating);
		screen.findViewById(R.id.btnComments).performClick();
		AlertDialog comments = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) comments.findViewById(R.id.alertComments)).setText(comment);
		comments.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
	}

	@Test
	public void calendarShowsTheMonthAndOpensPastDaysOnly() throws Exception {
		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// The marked day must differ from today, because today has its own colour: day 1, or day 2
		// when today is the 1st.
		int marked = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
		Screens.event(Screens.partner("Anna"), marked + " " + MONTHS[today.get(Calendar.MONTH)] + " " + year, "21:00", 50, "-", 0);
		CalendarActivity calendar = Screens.start(CalendarActivity.class, new Intent());
		GridView grid = (GridView) calendar.findViewById(R.id.grid);
		assertEquals(MONTHS[today.get(Calendar.MONTH)], text(calendar, R.id.txtMonth));
		assertEquals(String.valueOf(year), text(calendar, R.id.txtYear));

		Calendar first = (Calendar) today.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a month that starts on a Wednesday (4) gets 3 blank
		// cells before "1".
		int blanks = first.get(Calendar.DAY_OF_WEEK) - 1;
		ListAdapter cells = grid.getAdapter();
		// The grid holds seven weekday headers, then the blanks, then the days; a 31-day month
		// starting on Wednesday gives 7 + 3 + 31 = 41 cells.
		assertEquals(7 + blanks + today.getActualMaximum(Calendar.DAY_OF_MONTH), cells.getCount());
		assertEquals("Sun", cells.getItem(0));
		assertEquals("Sat", cells.getItem(6));
		assertEquals("1", cells.getItem(7 + blanks));
		if (blanks > 0)
			assertEquals("", cells.getItem(7 + blanks - 1));
		// Day d sits at position 7 + blanks + d - 1. The day with an event is yellow and today is
		// magenta.
		assertEquals(Color.YELLOW, cell(grid, 6 + blanks + marked).getCurrentTextColor());
		assertEquals(Color.MAGENTA, cell(grid, 6 + blanks + today.get(Calendar.DAY_OF_MONTH)).getCurrentTextColor());
		// A day that is neither today nor marked: day 2, or day 3 when day 2 is taken. For
		// example, if today is the 1st, marked is 2 and plain is 3.
		int plain = today.get(Calendar.DAY_OF_MONTH) == 2 || marked == 2 ? 3 : 2;
		assertEquals(Color.WHITE, cell(grid, 6 + blanks + plain).getCurrentTextColor());

		// Day 1 of the current month is never in the future, so clicking it opens that day's list
		// with the date text "1 Month Year".
		grid.performItemClick(null, 7 + blanks, 0);
		Intent day = shadowOf(calendar).getNextStartedActivity();
		assertEquals(ViewEventsActivity.class.getName(), day.getComponent().getClassName());
		assertEquals("1 " + MONTHS[today.get(Calendar.MONTH)] + " " + year, day.getStringExtra("date"));

		// Next-month clicks from the current month up to December, then one more click wraps to
		// January of the following year.
		for (int month = today.get(Calendar.MONTH); month < 11; month++)
			calendar.findViewById(R.id.btnMonthNext).performClick();
		assertEquals("December", text(calendar, R.id.txtMonth));
		calendar.findViewById(R.id.btnMonthNext).performClick();
		assertEquals("January", text(calendar, R.id.txtMonth));
		assertEquals(String.valueOf(year + 1), text(calendar, R.id.txtYear));
		Calendar january = Calendar.getInstance();
		january.set(year + 1, Calendar.JANUARY, 1);
		blanks = january.get(Calendar.DAY_OF_WEEK) - 1;
		assertEquals(7 + blanks + 31, grid.getAdapter().getCount());

		// Day 1 of next January lies in the future, so no screen starts and the "invalid" toast
		// appears.
		grid.performItemClick(null, 7 + blanks, 0);
		assertNull(shadowOf(calendar).getNextStartedActivity());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid), ShadowToast.getTextOfLatestToast());

		// From January of year + 1, one year back and then one month back lands on December of
		// year - 1.
		calendar.findViewById(R.id.btnYearPrevious).performClick();
		calendar.findViewById(R.id.btnMonthPrevious).performClick();
		assertEquals("December", text(calendar, R.id.txtMonth));
		assertEquals(String.valueOf(year - 1), text(calendar, R.id.txtYear));
		calendar.findViewById(R.id.btnYearNext).performClick();
		assertEquals(String.valueOf(year), text(calendar, R.id.txtYear));
	}

	@Test
	public void addingAnEventNeedsPartnerAndTimeThenShowsInTheDayList() throws Exception {
		Screens.partner("Anna");
		ViewEventsActivity list = Screens.start(ViewEventsActivity.class, new Intent().putExtra("date", "7 March 2012"));
		// A day with no events leaves the list without an adapter.
		assertNull(list.getListAdapter());
		shadowOf(list).clickMenuItem(Menu.FIRST);
		// The request is only peeked here because Screens.next consumes it, and receiveResult
		// needs it later.
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		AddEventActivity add = (AddEventActivity) Screens.next(list);

		// Saving before choosing a partner and time only shows a toast and keeps the screen open.
		add.findViewById(R.id.btnSave).performClick();
		assertEquals("Enter all details", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		fill(add, 0, 21, 5, 80, "nice");
		add.findViewById(R.id.btnSave).performClick();
		assertTrue(add.isFinishing());
		// The two screens were built separately, so the add screen's result is passed back to the
		// list by hand.
		shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.settle();

		assertEquals(1, list.getListAdapter().getCount());
		View row = list.getListAdapter().getView(0, null, list.getListView());
		assertEquals("Anna", ((TextView) row.findViewById(R.id.txtPartnerName)).getText().toString());
		assertEquals("21:05", ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
		// The day list shows the rating with a space before the percent sign.
		assertEquals("80 %", ((TextView) row.findViewById(R.id.txtPartnerRating)).getText().toString());
		assertEquals("nice", ((TextView) row.findViewById(R.id.txtComments)).getText().toString());
	}

	@Test
	public void editingAnEventSavesItsChangesAndTheMenuDeletesIt() throws Exception {
		long anna = Screens.partner("Anna");
		long bea = Screens.partner("Bea");
		long id = Screens.event(anna, "7 March 2012", "21:00", 50, "first", 0);
		ViewEventsActivity list = Screens.start(ViewEventsActivity.class, new Intent().putExtra("date", "7 March 2012"));
		// Clicking a row opens EditEvent for that event, filled with its partner and time.
		shadowOf(list.getListView()).performItemClick(0);
		Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
		EditEvent edit = (EditEvent) Screens.next(list);
		assertEquals("Anna", text(edit, R.id.txtPartnerName));
		assertEquals("21:00", text(edit, R.id.time));

		fill(edit, 1, 22, 30, 40, "second");
		edit.findViewById(R.id.btnSave).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Right after the result the list has no adapter. Settling lets the reload finish before
		// the table is read.
		assertNull(list.getListAdapter());
		Screens.settle();
		// Raw SQL reads the stored columns directly: partner_id, time, rating, comments and
		// timestamp.
		SQLiteDatabase db = Screens.sql();
		Cursor saved = db.rawQuery("select * from events", null);
		saved.moveToFirst();
		assertEquals(bea, saved.getLong(saved.getColumnIndex("partner_id")));
		assertEquals("22:30", saved.getString(saved.getColumnIndex("time")));
		assertEquals(40, saved.getInt(saved.getColumnIndex("rating")));
		assertEquals("second", saved.getString(saved.getColumnIndex("comments")));
		Calendar stamp = Calendar.getInstance();
		// The timestamp is stored as epoch milliseconds in text form. It is rebuilt from the
		// event's date, 7 March 2012, and its new time, 22:30.
		stamp.setTimeInMillis(Long.parseLong(saved.getString(saved.getColumnIndex("timestamp"))));
		saved.close();
		db.close();
		assertEquals(2012, stamp.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, stamp.get(Calendar.MONTH));
		assertEquals(7, stamp.get(Calendar.DAY_OF_MONTH));
		assertEquals(22, stamp.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, stamp.get(Calendar.MINUTE));

		// Reopening with the same request intent opens the same event again, and its first menu
		// item deletes it.
		EditEvent again = Screens.start(EditEvent.class, request);
		shadowOf(again).clickMenuItem(Menu.FIRST);
		assertTrue(again.isFinishing());
		DataManager data = Screens.data();
		Cursor gone = data.fetchEventInfo(id);
		assertEquals(0, gone.getCount());
		gone.close();
		data.close();
	}

	@Test
	public void deleteAllRemovesOnlyThatDaysEvents() throws Exception {
		long anna = Screens.partner("Anna");
		Screens.event(anna, "7 March 2012", "21:00", 50, "-", 0);
		Screens.event(anna, "7 March 2012", "22:00", 60, "-", 0);
		Screens.event(anna, "8 March 2012", "21:00", 70, "-", 0);
		ViewEventsActivity list = Screens.start(ViewEventsActivity.class, new Intent().putExtra("date", "7 March 2012"));
		assertEquals(2, list.getListAdapter().getCount());

		// The second menu item removes all events of the shown date only and swaps in the empty
		// background. The 8 March event remains.
		shadowOf(list).clickMenuItem(Menu.FIRST + 1);
		assertNull(list.getListView().getAdapter());
		assertEquals(R.drawable.mainbackgroundevent,
				shadowOf(list.findViewById(R.id.scback).getBackground()).getCreatedFromResId());
		DataManager data = Screens.data();
		Cursor left = data.fetchAllEvents();
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("8 March 2012", left.getString(left.getColumnIndex("date")));
		left.close();
		data.close();
	}
}
