/*
 * Shows an existing event's partner, time, rating and comments, lets the user change them, and
 * writes the change back through DataManager. onCreate reads the event from the "eventInfo" bundle
 * of the starting intent, fills the views, and starts a background thread that loads every partner
 * into three parallel fields. The partner dialog reads those same fields, and the loader and the
 * dialog are both synchronized on the activity. Saving rebuilds a millisecond timestamp from the
 * passed date string and the picked time, updates the row, and finishes with RESULT_OK. Deleting
 * from the options menu finishes the same way.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Let you edit an event
 * 
 * 
 */
// Edit an event
public class EditEvent extends Activity {

	// Layout variables
	private LinearLayout layout;
	/**
	 * Holds the rating from the intent or the seek bar, but is also overwritten with the
	 * background colour derived from it, so its meaning depends on the last line that set it.
	 */
	private int numStars;
	private SeekBar seekPartner;
	private EditText txtPartnerName;
	private TextView txtComments, txtTime;
	private Button btnSave, btnDiscard, btnComments, btnTime;
	private ImageView imgPartner;

	// Data variables
	private ArrayList<byte[]> partnerPic;
	/**
	 * partnerId, partnerNames and partnerPic are parallel, so index i in each describes the same
	 * partner row; partnerNames stays null when no partner row exists.
	 */
	private long partnerId[];
	private String partnerNames[];

	// for edit event
	long eventPartnerId;
	/**
	 * eventId is kept as a string and parsed to a long only when the row is updated or deleted;
	 * eventPartnerId starts from the intent, is replaced whenever a partner is picked, and is the
	 * value that gets saved.
	 */
	private String eventId, eventPartnerName, eventRating, eventTime, eventComments;
	private byte[] eventPartnerPic;

	/**
	 * Holds the picked hour and minute; until a time is picked, those at activity creation.
	 */
	private Calendar dateAndTime = Calendar.getInstance();
	private DataManager sexData;
	private Intent intent;
	private String date;

	/**
	 * Menu.FIRST gives the delete item the id that onOptionsItemSelected matches.
	 */
	private static final int MENU_DELETE_EVENT = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When a user presses the menu button the first time for this Activity
		menu.add(Menu.NONE, MENU_DELETE_EVENT, Menu.NONE, "Delete Event")
				.setIcon(R.drawable.events);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The row is removed by the id passed in the intent; the DataManager is opened just for
		// this call and closed before the activity returns RESULT_OK.
		case MENU_DELETE_EVENT:
			sexData.open();
			sexData.deleteEvent(Long.parseLong(eventId));
			sexData.close();

			Intent result = new Intent();
			setResult(RESULT_OK, result);
			finish();
		}
		// True is returned for any item, whether or not it matched a case.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_edit_event);
		sexData = new DataManager(this);

		intent = getIntent();
		if (intent != null) {
			// Every extra is read as a string except the picture; the partner id and rating
			// strings must parse as numbers or onCreate throws.
			Bundle intentInfo = intent.getBundleExtra("eventInfo");
			date = intentInfo.getString("date");
			eventId = intentInfo.getString("eventId");
			eventPartnerId = Long.parseLong(intentInfo
					.getString("eventPartnerId"));
			eventPartnerName = intentInfo.getString("eventPartnerName");
			eventPartnerPic = intentInfo.getByteArray("eventPartnerPic");
			eventTime = intentInfo.getString("eventTime");
			eventRating = intentInfo.getString("eventRating");
			eventComments = intentInfo.getString("eventComments");
			numStars = Integer.parseInt(eventRating);
		}

		// layout variables...
		seekPartner = (SeekBar) findViewById(R.id.seekPartnerRating);
		layout = (LinearLayout) findViewById(R.id.layout);
		txtPartnerName = (EditText) findViewById(R.id.txtPartnerName);
		txtComments = (TextView) findViewById(R.id.txtComments);
		btnTime = (Button) findViewById(R.id.btnTime);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnComments = (Button) findViewById(R.id.btnComments);
		btnDiscard = (Button) findViewById(R.id.btnDiscard);
		imgPartner = (ImageView) findViewById(R.id.imgpartner);
		txtTime = (TextView) findViewById(R.id.time);

		// initialize our layout elements with data...
		txtPartnerName.setText(eventPartnerName);
		txtComments.setText(eventComments);
		txtTime.setText(eventTime);
		// The stored picture bytes are decoded and scaled to 65 by 65 before display; the same
		// steps repeat when a new partner is chosen.
		Bitmap decodedImage = BitmapFactory.decodeByteArray(eventPartnerPic, 0,
				eventPartnerPic.length, null);
		BitmapDrawable bmd = new BitmapDrawable(CommonFunctions.scaleImage(
				decodedImage, 65, 65));
		imgPartner.setImageDrawable(bmd);
		seekPartner.setProgress(numStars);
		// After the seek bar is set from the rating, numStars is replaced by the colour for that
		// rating; a rating of 3 sets progress 3 and then the layout colour that prepareColor
		// returns for 3.
		numStars = CommonFunctions.prepareColor(numStars);
		layout.setBackgroundColor(numStars);

		// start a separate thread for fetching all partner names
		new Thread() {
			@Override
			public void run() {
				fetchPartnerInfo();
			}
		}.start();

		// handlers for all the controls...
		txtPartnerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDesiredPartner();
			}
		});

		imgPartner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDesiredPartner();

			}
		});

		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the last picked hour and minute, in 24-hour mode, not on the
				// event's stored time.
				new TimePickerDialog(EditEvent.this, timeSetListener, dateAndTime
						.get(Calendar.HOUR_OF_DAY), dateAndTime
						.get(Calendar.MINUTE), true).show();

			}

		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The activity closes only when the form passes validation; otherwise it stays
				// open and a toast is shown.
				if (updateEventData()) {
					Intent result = new Intent();
					setResult(RESULT_OK, result);
					finish();
				}

			}
		});

		btnDiscard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		btnComments.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Create and show the comments dialog
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				final View layout = inflater.inflate(R.layout.comments,
						(ViewGroup) findViewById(R.layout.add_edit_event));

				final EditText comments = (EditText) layout
						.findViewById(R.id.alertComments);
				// An existing comment other than "-" is copied into the dialog so the user edits
				// it instead of starting empty.
				if (!txtComments.getText().equals("-"))
					comments.setText(txtComments.getText());

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditEvent.this);
				builder.setView(layout);
				builder.setTitle("Add your comments");
				builder.setIcon(R.drawable.comment);

				AlertDialog alertDialog = builder.create();
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only pressing Ok copies the text back, trimmed; the database is not
						// touched until Save.
						txtComments.setText(comments.getText().toString()
								.trim());
					}
				});

				alertDialog.show();
			}
		});

		// event listener for change in value of seekBar
		seekPartner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Dragging recolours the background live; the rating itself is read from the seek
				// bar again at save time.
				numStars = CommonFunctions.prepareColor(progress);
				layout.setBackgroundColor(numStars);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the hour and minute of dateAndTime change; its date part is never used when
			// saving.
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);
			txtTime.setText(CommonFunctions.correctDisplayedTime(hourOfDay, minute));

		}
	};

	// alert dialog for letting user choose a partner
	private synchronized void getDesiredPartner() {

		if (partnerNames != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Pick a partner");
			// The current name preselects its item; -1 from getSelectedPartner leaves nothing
			// checked.
			builder.setSingleChoiceItems(partnerNames, getSelectedPartner(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// Picking an item copies id, picture and name from the same index of
							// the parallel fields, so the saved partner id matches the shown name.
							eventPartnerId = partnerId[item];
							eventPartnerPic = partnerPic.get(item);
							eventPartnerName = partnerNames[item];

							Bitmap decodedImage = BitmapFactory
									.decodeByteArray(partnerPic.get(item), 0,
											partnerPic.get(item).length, null);
							BitmapDrawable bmd = new BitmapDrawable(
									CommonFunctions.scaleImage(decodedImage, 65, 65));
							imgPartner.setImageDrawable(bmd);
							txtPartnerName.setText(partnerNames[item]);
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {

			// Reached when loading found no rows, or has not yet filled partnerNames.
			AlertDialog alert = new AlertDialog.Builder(EditEvent.this).create();
			alert.setTitle("Pick up a partner");
			alert.setMessage("No partners available....");
			alert.setButton("Done", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alert.show();
		}

	}

	// index of the currently selected partner, -1 if none
	private int getSelectedPartner() {
		String partner = txtPartnerName.getText().toString();

		if (!partner.equals("")) {
			// Matching is by displayed name, so with duplicate names the first row wins; names
			// {"A","B","A"} and text "A" give index 0.
			for (int i = 0; i < partnerNames.length; i++) {
				if (partner.equals(partnerNames[i]))
					return i;
			}
		}

		return -1;

	}

	// fetches all partner names with their ids...
	private synchronized void fetchPartnerInfo() {
		sexData.open();
		Cursor partnerData = sexData.fetchPartnersName();

		// The arrays are created only when the cursor has at least one row; with none,
		// partnerNames stays null, which getDesiredPartner shows as "No partners available....".
		if (partnerData.moveToFirst()) {
			partnerNames = new String[partnerData.getCount()];
			partnerPic = new ArrayList<byte[]>();
			partnerId = new long[partnerData.getCount()];
			for (int i = 0; i < partnerData.getCount(); i++) {
				partnerNames[i] = partnerData.getString(partnerData
						.getColumnIndex(DataManager.partner_tbl_name));
				partnerPic.add(partnerData.getBlob(partnerData
						.getColumnIndex(DataManager.partner_tbl_pic)));
				partnerId[i] = partnerData.getLong(partnerData
						.getColumnIndex(DataManager.partner_tbl_row_id));
				partnerData.moveToNext();

			}

		}

		partnerData.close();
		sexData.close();
	}

	// updates the modified event data...
	private boolean updateEventData() {

		// form validation...
		if (!txtPartnerName.getText().toString().equals("")
				&& !txtTime.getText().toString().equals("--:--")) {
			int intMonth = 0;
			// split date to get day and year values
			String splitDate[] = date.split(" ");
			String months[] = getResources().getStringArray(R.array.months);

			for (int i = 0; i < months.length; i++) {
				if (months[i].equals(splitDate[1])) {
					intMonth = i;
					break;
				}
			}

			// Build the event timestamp...
			Calendar timestamp = Calendar.getInstance();
			// With date "7 X 2014" and X at index 4 of the array, this gives day 7, Calendar.MONTH
			// 4 (May) and year 2014; seconds and milliseconds keep the values of the moment Save
			// was pressed.
			timestamp.set(Calendar.DATE, Integer.parseInt(splitDate[0]));
			timestamp.set(Calendar.MONTH, intMonth);
			timestamp.set(Calendar.YEAR, Integer.parseInt(splitDate[2]));
			// The hour and minute come from dateAndTime, not from the text in txtTime, which is
			// what gets stored in the time column.
			timestamp.set(Calendar.HOUR_OF_DAY, dateAndTime.get(Calendar.HOUR_OF_DAY));
			timestamp.set(Calendar.MINUTE, dateAndTime.get(Calendar.MINUTE));
			Date dtTimestamp = timestamp.getTime();

			// data gathered from layout elements
			numStars = seekPartner.getProgress();

			sexData.open();
			// The result of updateEvent is not consulted, so true here means only that the form
			// passed validation.
			sexData.updateEvent(Long.parseLong(eventId), eventPartnerId,
					txtTime.getText().toString(), numStars, txtComments
							.getText().toString(), String.valueOf(dtTimestamp
							.getTime()));
			sexData.close();
			return true;
		}

		else {
			Toast.makeText(this, "Enter all details", Toast.LENGTH_LONG).show();
			return false;
		}
	}
}
