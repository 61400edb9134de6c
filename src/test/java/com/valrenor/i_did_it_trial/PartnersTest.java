/*
 * Exercises the partner grid together with the add and edit screens against the real database.
 * Partners are added through the menu and the AddPartner form, or seeded with Screens.partner. The
 * counts helper reads the partner and event totals back through DataManager. Deleting a partner
 * that has events needs a confirmation and also removes those events.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	private static String[] names(ViewPartnersGrid screen) {
		GridView grid = (GridView) screen.findViewById(R.id.grid);
		ListAdapter adapter = grid.getAdapter();
		// A missing adapter counts as zero partners. Every row must carry an image, whether it is
		// a picked photo or the default face.
		String[] names = new String[adapter == null ? 0 : adapter.getCount()];
		for (int i = 0; i < names.length; i++) {
			android.view.View row = adapter.getView(i, null, grid);
			assertTrue(((ImageView) row.findViewById(R.id.imgPartner)).getDrawable() != null);
			names[i] = ((TextView) row.findViewById(R.id.partnerName)).getText().toString();
		}
		return names;
	}

	private static void add(ViewPartnersGrid grid, String name, Bitmap photo) throws Exception {
		shadowOf(grid).clickMenuItem(Menu.FIRST);
		// The request is peeked before Screens.next consumes it, so the result can be handed back
		// to the grid afterwards.
		Intent request = shadowOf(grid).peekNextStartedActivityForResult().intent;
		AddPartner add = (AddPartner) Screens.next(grid);
		((EditText) add.findViewById(R.id.name)).setText(name);
		((EditText) add.findViewById(R.id.age)).setText("31");
		if (photo != null) {
			add.findViewById(R.id.person).performClick();
			// The picture click sends a GET_CONTENT request with cropping. A reply whose "data"
			// extra holds the bitmap is then fed back as the picker's result.
			Intent picker = shadowOf(add).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
			assertEquals("true", picker.getStringExtra("crop"));
			shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		}
		add.findViewById(R.id.btnSave).performClick();
		// Save closes the screen even for an empty name; in that case no row is stored.
		assertTrue(add.isFinishing());
		shadowOf(grid).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.settle();
	}

	/** Partners and events stored, as "[partners, events]". */
	private static String counts() {
		DataManager data = Screens.data();
		// fetchPartnersName and fetchAllEvents return one row per stored partner and per stored
		// event, so their counts give the totals.
		Cursor partners = data.fetchPartnersName();
		Cursor events = data.fetchAllEvents();
		String counts = "[" + partners.getCount() + ", " + events.getCount() + "]";
		partners.close();
		events.close();
		data.close();
		return counts;
	}

	@Test
	public void addedPartnersShowInTheGridWithOrWithoutAPhoto() throws Exception {
		ViewPartnersGrid grid = Screens.start(ViewPartnersGrid.class, new Intent());
		assertEquals(0, names(grid).length);
		add(grid, "Anna", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		add(grid, "Bea", null);
		// An empty name adds nothing, so only Anna and Bea appear. Bea, added without a photo,
		// still shows the default face.
		add(grid, "", null);
		assertEquals("[Anna, Bea]", java.util.Arrays.toString(names(grid)));
	}

	@Test
	public void editingAPartnerSavesTheChanges() throws Exception {
		Screens.partner("Anna");
		ViewPartnersGrid grid = Screens.start(ViewPartnersGrid.class, new Intent());
		GridView view = (GridView) grid.findViewById(R.id.grid);
		view.performItemClick(null, 0, 0);
		Intent request = shadowOf(grid).peekNextStartedActivityForResult().intent;
		EditPartner edit = (EditPartner) Screens.next(grid);
		EditText name = (EditText) edit.findViewById(R.id.name);
		assertEquals("Anna", name.getText().toString());
		// Screens.partner stores age "30" and relation "Friend", so the edit form opens with those
		// values.
		assertEquals("30", ((EditText) edit.findViewById(R.id.age)).getText().toString());
		assertEquals("Friend", ((Spinner) edit.findViewById(R.id.spRelationship)).getSelectedItem());

		name.setText("Annie");
		edit.findViewById(R.id.btnSave).performClick();
		shadowOf(grid).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Once the result is handed back, the grid shows the new name.
		assertEquals("[Annie]", java.util.Arrays.toString(names(grid)));
	}

	@Test
	public void deletingAPartnerTakesItsEventsAndDeleteAllEmptiesEverything() throws Exception {
		long lone = Screens.partner("Lone");
		long busy = Screens.partner("Busy");
		Screens.event(busy, "7 March 2012", "21:00", 50, "-", 1000);
		Screens.event(Screens.partner("Other"), "7 March 2012", "22:00", 60, "-", 2000);

		EditPartner edit = Screens.start(EditPartner.class, new Intent().putExtra("partnerId", lone));
		// Lone has no events, so the first menu item deletes it at once: Busy and Other remain,
		// with their two events.
		shadowOf(edit).clickMenuItem(Menu.FIRST);
		assertTrue(edit.isFinishing());
		assertEquals("[2, 2]", counts());

		edit = Screens.start(EditPartner.class, new Intent().putExtra("partnerId", busy));
		// Busy has an event, so a confirmation dialog appears first and nothing changes until its
		// positive button is pressed. Then Busy and its event go: [1, 1].
		shadowOf(edit).clickMenuItem(Menu.FIRST);
		assertFalse(edit.isFinishing());
		assertEquals("[2, 2]", counts());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertTrue(edit.isFinishing());
		assertEquals("[1, 1]", counts());

		ViewPartnersGrid grid = Screens.start(ViewPartnersGrid.class, new Intent());
		assertEquals(1, names(grid).length);
		// The second menu item deletes all partners and events after a confirmation. The grid
		// loses its adapter and shows the empty background.
		shadowOf(grid).clickMenuItem(Menu.FIRST + 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("[0, 0]", counts());
		assertNull(((GridView) grid.findViewById(R.id.grid)).getAdapter());
		assertEquals(R.drawable.mainbackgroundpartner,
				shadowOf(grid.findViewById(R.id.back1).getBackground()).getCreatedFromResId());
	}
}
