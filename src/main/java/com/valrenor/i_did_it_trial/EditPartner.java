/*
 * Loads one partner record, chosen by the "partnerId" extra (0 if absent), into the addpartner
 * form and writes edits back through DataManager. onCreate calls getPartnerInfo to fill the
 * fields, then wires the photo, save and discard controls and the relationship spinner. A picked
 * photo arrives in onActivityResult, which puts its JPEG bytes in stream and sets mPhotoChanged so
 * savePartnerData sends those bytes instead of the stored blob. The options menu deletes the
 * partner, asking first when linked event rows exist. Each DataManager use is bracketed by open
 * and close.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

/**
 * Activity for editing an existing partner's name, age, relationship and
 * photo, or deleting the partner.
 */
public class EditPartner extends Activity {
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private TextView header;
	private DataManager sexData;
	private String[] relationArray;
	private ByteArrayOutputStream stream;
	/**
	 * Set only after a picked photo arrives; while false, savePartnerData keeps the blob read from
	 * the database in partnerPic.
	 */
	private boolean mPhotoChanged = false;
	private EditText name, age;
	private Spinner relation;
	private ImageView person;
	private byte[] partnerPic;
	private String partnerName;
	private String partnerAge;
	private String partnerRelationship;
	private long partnerId;
	private Button btnSave, btnDiscard;
	/**
	 * Relationship written on save; filled only by the spinner's selection listener from
	 * relationArray.
	 */
	private String finalRelation;
	private Intent intent;

	private static final int MENU_DELETE_PARTNER = Menu.FIRST;

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_DELETE_PARTNER, 0, "Delete Partner").setIcon(R.drawable.remove_partner);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_DELETE_PARTNER:

			// A cursor from fetchPartnerEventInfo with at least one row decides whether the user
			// must confirm, since those rows are deleted too.
			sexData.open();
			Cursor c = sexData.fetchPartnerEventInfo(partnerId);
			boolean status = c.moveToFirst();
			c.close();
			sexData.close();

			if (status) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("All the events associated with this partner would be deleted"
						+ " Do you want to continue?");
				builder.setTitle("Info");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						sexData.open();
						// The partner and then its events are removed in the same open session;
						// the activity then returns RESULT_OK with an empty intent.
						sexData.deletePartner(partnerId);
						sexData.deleteEventsOfPartner(partnerId);
						sexData.close();
						Intent mIntent = new Intent();
						EditPartner.this.setResult(RESULT_OK, mIntent);
						finish();
					}

				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// what is to be done when the user clicks cancel
					}
				});

				AlertDialog alert = builder.create();
				alert.show();

			}

			else {

				// No linked rows, so the partner is deleted at once without a dialog.
				sexData.open();
				sexData.deletePartner(partnerId);
				sexData.close();
				Intent mIntent = new Intent();
				EditPartner.this.setResult(RESULT_OK, mIntent);
				finish();

			}

			// Returning true marks the delete item as handled; any other id falls through to
			// false.
			return true;

		}
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.addpartner);

		sexData = new DataManager(this);
		intent = getIntent();
		partnerId = intent.getLongExtra("partnerId", 0);
		name = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		person = (ImageView) findViewById(R.id.person);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnDiscard = (Button) findViewById(R.id.btnDiscard);
		relationArray = getResources().getStringArray(R.array.relation);

		header = (TextView) findViewById(R.id.header);

		Typeface tf = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");
		header.setTypeface(tf);

		// Must run before the fields are filled, since it sets partnerName, partnerAge and
		// partnerRelationship.
		getPartnerInfo();
		name.setText(partnerName);
		age.setText(partnerAge);

		person.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				doPickPhotoAction();

			}
		});

		btnDiscard.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {

			// Save always finishes with RESULT_OK, but savePartnerData writes nothing when the
			// name field is empty.
			public void onClick(View view) {
				savePartnerData();
				Intent mIntent = new Intent();
				EditPartner.this.setResult(RESULT_OK, mIntent);
				finish();

			}
		});

		relation = (Spinner) findViewById(R.id.spRelationship);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.relation,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		relation.setAdapter(adapter);

		relation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				finalRelation = relationArray[position];

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		// Preselects the stored relationship; with several matches the last one wins, and with
		// none the spinner stays at its first entry.
		for (int i = 0; i < relationArray.length; i++) {

			if (relationArray[i].equals(partnerRelationship)) {

				relation.setSelection(i);

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent whose extras hold a Bitmap under "data" is taken as the new photo,
		// compressed to JPEG at quality 75 into a fresh stream.
		if (data != null) {
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {

					mPhotoChanged = true;

					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

					person.setImageBitmap(photo);
					setPhotoPresent(true);
				}
			}
		}
	}

	private void setPhotoPresent(boolean on) {
		if (on) {
			person.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			person.setImageResource(R.drawable.ic_partner_face);
			person.setScaleType(ImageView.ScaleType.CENTER);
		}
	}

	public void savePartnerData() {

		if (!name.getText().toString().equals("")) {

			if (mPhotoChanged == true) {

				// The picked photo's JPEG bytes replace the stored blob only when a new photo was
				// chosen.
				partnerPic = stream.toByteArray();

			}

			sexData.open();
			// Age is saved as the field's text, and the fifth argument is always the fixed string
			// "include".
			sexData.updatePartner(partnerId, name.getText().toString(), finalRelation, age.getText().toString(),
					"include", partnerPic);
			sexData.close();

		}
	}

	private void doPickPhotoAction() {
		// Asks an image picker for a 1:1 crop of 120 by 120 pixels with the bitmap returned
		// inline, which onActivityResult then reads from the "data" extra.
		final Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);

		try {
			// Launch picker to choose photo for selected contact
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// With no handler for the intent, an OK-only dialog is shown and no photo result
			// arrives.
			new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	private void getPartnerInfo() {
		sexData.open();
		Cursor c = sexData.fetchPartnerInfo(partnerId);
		// Columns are read by name from the first row only; if there is no row, the partner fields
		// stay null.
		if (c.moveToFirst()) {

			partnerName = c.getString(c.getColumnIndex("name"));
			partnerPic = c.getBlob(c.getColumnIndex("pic"));
			partnerRelationship = c.getString(c.getColumnIndex("relationship"));
			partnerAge = c.getString(c.getColumnIndex("age"));
		}
		c.close();
		sexData.close();

		Bitmap decodedImage = BitmapFactory.decodeByteArray(partnerPic, 0, partnerPic.length, null);
		// The image shown is a 65 by 65 copy of the decoded photo.
		BitmapDrawable bmd = new BitmapDrawable(CommonFunctions.scaleImage(decodedImage, 65, 65));

		stream = new ByteArrayOutputStream();

		decodedImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);

		person.setImageDrawable(bmd);

	}
}
