/*
 * Screen for entering a new partner: name and age fields, a relationship spinner and a picture the
 * user can tap. Tapping the picture launches an image picker that crops the photo, and
 * onActivityResult compresses the returned bitmap into the stream field as JPEG. Save calls
 * savePartnerData, which writes the name, the photo bytes or a default face, the age and the last
 * spinner choice through DataManager, then closes the screen with RESULT_OK. Discard just closes
 * the screen. The stream and finalRelation fields carry the picker and spinner results forward to
 * the save step.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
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
 * Activity for adding a partner with name, age, relationship and photo.
 */
public class AddPartner extends Activity {
	/**
	 * Request code that doPickPhotoAction passes to startActivityForResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private TextView header;
	private DataManager sexData;
	private String[] relationArray;
	/**
	 * JPEG bytes of the chosen picture. This stays null until a photo arrives or savePartnerData
	 * fills it with the default face.
	 */
	private ByteArrayOutputStream stream;
	private EditText name, age;
	private Spinner relation;
	private ImageView person;
	private Button btnSave, btnDiscard;
	/**
	 * Relationship text last chosen in the spinner. Only onItemSelected sets it.
	 */
	private String finalRelation;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.addpartner);

		sexData = new DataManager(this);
		name = (EditText) findViewById(R.id.name);
		age = (EditText) findViewById(R.id.age);
		person = (ImageView) findViewById(R.id.person);
		btnSave = (Button) findViewById(R.id.btnSave);
		btnDiscard = (Button) findViewById(R.id.btnDiscard);
		relationArray = getResources().getStringArray(R.array.relation);

		header = (TextView) findViewById(R.id.header);

		// The font is loaded from the app's assets and applied to the header alone.
		Typeface tf = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");
		header.setTypeface(tf);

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

			public void onClick(View view) {
				// RESULT_OK is returned and the screen closes even when savePartnerData stored
				// nothing because the name was empty.
				savePartnerData();
				Intent mIntent = new Intent();
				AddPartner.this.setResult(RESULT_OK, mIntent);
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
				// Indexing relationArray by spinner position is valid because the adapter was
				// built from the same R.array.relation resource.
				finalRelation = relationArray[position];

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo != null) {

					// Each picked photo replaces the stream, so only the last pick is saved,
					// compressed as JPEG at quality 75.
					stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

					person.setImageBitmap(photo);
					person.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
	}

	public void savePartnerData() {

		// Only an exactly empty name skips the insert. The age and relationship are stored as they
		// stand.
		if (!name.getText().toString().equals("")) {

			// Without a picked photo the default face is stored, so every partner has a picture
			// that decodes.
			if (stream == null) {

				stream = new ByteArrayOutputStream();
				BitmapFactory.decodeResource(getResources(), R.drawable.ic_partner_face)
						.compress(Bitmap.CompressFormat.JPEG, 75, stream);

			}

			// Opening, inserting and closing bracket the single write, so no connection stays open
			// after the screen saves.
			sexData.open();
			sexData.insertPartner(name.getText().toString(), stream.toByteArray(), age.getText().toString(),
					finalRelation, "include");
			sexData.close();

		}
	}

	private void doPickPhotoAction() {
		final Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		// The extras ask for a 1:1 crop scaled to 120 by 120. With return-data the bitmap comes
		// back in the "data" extra that onActivityResult reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);

		try {
			// Launch picker to choose photo for the new partner
			intent.putExtra("return-data", true);

			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// If no app can handle the picker intent, an OK-only dialog is shown instead of
			// crashing.
			new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}
}
