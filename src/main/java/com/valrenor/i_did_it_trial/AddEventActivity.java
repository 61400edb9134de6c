/*
 * Collects one event (partner, time of day, rating and comments) for the date passed in the
 * launching intent's "date" extra, and stores it through DataManager. A background thread loads
 * every partner into parallel name, id and picture arrays. Tapping the name field or picture shows
 * a single-choice dialog over those arrays. Save combines the date extra with the picked time into
 * a millisecond timestamp, inserts the row and finishes with RESULT_OK.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AddEventActivity extends Activity 
{
	private SeekBar seekPartnerRating;
	private Intent intent;
	/**
	 * Expected as "day monthName year" separated by single spaces, the layout saveEventData splits
	 * on.
	 */
	private String date;
	/**
	 * Holds the background colour while the bar moves, but saveEventData overwrites it with the
	 * raw progress before inserting.
	 */
	private int numStars =0;
	private DataManager sexData;
	/**
	 * Parallel arrays filled by fetchPartnerInfo; index i in each refers to the same partner row,
	 * and all stay null when the query returns no rows.
	 */
	private String []partnerNames;
	private long []partnerId;
	private ArrayList<byte[]> partnerPic;
	private EditText txtPartnerName;
	private TextView txtComments;
	private ImageView imgPartner;
	/**
	 * Stays 0 until a partner is picked from the dialog.
	 */
	private long selectedPartnerId;
	private Button btnSave, btnDiscard, btnComments, btnTime;
	private TextView txtTime;
	/**
	 * Starts at the current moment; only its hour and minute are used, set by timeSetListener and
	 * read back in saveEventData.
	 */
	private Calendar dateAndTime=Calendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_edit_event);
		intent = getIntent();
		date = intent.getStringExtra("date");
		seekPartnerRating= (SeekBar) findViewById(R.id.seekPartnerRating);
		txtPartnerName = (EditText) findViewById(R.id.txtPartnerName);
		txtComments = (TextView) findViewById(R.id.txtComments);
		imgPartner = (ImageView) findViewById(R.id.imgpartner);
		layout = (LinearLayout) findViewById(R.id.layout);
		btnSave= (Button) findViewById(R.id.btnSave);
		btnDiscard= (Button) findViewById(R.id.btnDiscard);
		btnComments= (Button) findViewById(R.id.btnComments);
		btnTime = (Button) findViewById(R.id.btnTime);
		txtTime = (TextView) findViewById(R.id.time);
		
		sexData = new DataManager(this);
		
		/*Fetches partners information from db so as to make it easy to populate
		 *the alert dialog. It runs in another thread.
		 */
		new Thread()
		{
			@Override
			public void run()
			{
				// Runs off the UI thread; fetchPartnerInfo and getDesiredPartner both synchronize
				// on this activity, so a tap during loading waits until the arrays are complete.
				fetchPartnerInfo();
			}
		}.start();


		
		seekPartnerRating.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// Maps progress to a colour and paints the root layout with it as live feedback.
				numStars=CommonFunctions.prepareColor(progress);
				layout.setBackgroundColor(numStars);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				
			}
		});
		
		
		txtPartnerName.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getDesiredPartner();
			}
		});
		
		
		imgPartner.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getDesiredPartner();
			}
		});
		
		
		btnSave.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// On a false result a toast has already been shown and the activity stays open.
				if(saveEventData())
				{
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		
		
		btnDiscard.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		
		btnComments.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
				// This local layout shadows the field of the same name and holds the inflated
				// comments editor.
				View layout = inflater.inflate(R.layout.comments, (ViewGroup) findViewById(R.layout.add_edit_event));
				final EditText comments = (EditText) layout.findViewById(R.id.alertComments);
				if(!txtComments.getText().equals("-"))
				{
					comments.setText(txtComments.getText());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(AddEventActivity.this);
				builder.setView(layout);
				builder.setTitle("Add your comments");
				builder.setIcon(R.drawable.comment);
				
				final AlertDialog alertDialog = builder.create(); 
				alertDialog.setButton("Ok", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Trimmed text replaces the label, and saveEventData stores whatever the
						// label holds.
						txtComments.setText(comments.getText().toString().trim());
					}
				});
				alertDialog.show();
			}
		});
		
		
		
		btnTime.setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Opens in 24-hour mode at the last chosen time, or the current time before any
				// pick.
				new TimePickerDialog(AddEventActivity.this, timeSetListener, dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime.get(Calendar.MINUTE), true).show();
			}
		});
		
	}

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);
			// Pads both parts to two digits, e.g. 9 and 5 become "09:05", so after a pick the
			// label no longer reads "--:--".
			txtTime.setText(CommonFunctions.correctDisplayedTime(hourOfDay,minute));
		}
	};
	
	
	/**
	 * Root layout whose background follows the rating bar; assigned in onCreate.
	 */
	LinearLayout layout;
	
	//this function inserts the event into the database
	private boolean saveEventData()
	{
		// Without a picked time the hour and minute would silently be those from when the activity
		// opened, so "--:--" blocks saving.
		if(txtPartnerName.getText().toString().equals("")||(txtTime.getText().toString().equals("--:--")))
		{
			Toast.makeText(this, "Enter all details", Toast.LENGTH_LONG).show();
			return false;
		}
		String []splitDate = date.split(" ");
		String months[] = this.getResources().getStringArray(R.array.months);
		int intMonth = 0;
		// Finds the month's zero-based position in R.array.months, matching Calendar.MONTH
		// numbering; e.g. a name at index 2 sets MONTH 2, and a name not in the array leaves it at
		// 0.
		for(int i =0;i<months.length;i++)
		{
			if(months[i].equals(splitDate[1]))
			{
				intMonth=i;
				break;
			}
		}
		
		// Seconds and milliseconds keep the values of the current moment, since only day, month,
		// year, hour and minute are set.
		Calendar time=Calendar.getInstance();
		time.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitDate[0]));
		time.set(Calendar.MONTH,intMonth);
		time.set(Calendar.YEAR, Integer.parseInt(splitDate[2]));	
		time.set(Calendar.HOUR_OF_DAY,dateAndTime.get(Calendar.HOUR_OF_DAY));
		time.set(Calendar.MINUTE, dateAndTime.get(Calendar.MINUTE));
		
		Date dtTimestamp = time.getTime();
		
		numStars=seekPartnerRating.getProgress();
		sexData.open();
		// Stores the date string and time label as shown, plus the same instant as epoch
		// milliseconds in text form.
		sexData.insertEvent(selectedPartnerId,date,txtTime.getText().toString(), numStars, txtComments.getText().toString(), String.valueOf(dtTimestamp.getTime()));
		sexData.close();
		
		return true;
		
	}

	
	private synchronized void getDesiredPartner()
	{
		// Null when the query found no partners, or when the loading thread has not yet taken the
		// lock.
		if(partnerNames != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(AddEventActivity.this);
			builder.setTitle("Pick a partner");
			// Pre-checks the partner now shown; -1 from getSelectedPartner leaves nothing checked.
			builder.setSingleChoiceItems(partnerNames, getSelectedPartner(), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int item) 
				{
					// item indexes all three parallel arrays, keeping id, picture and name in
					// step.
					selectedPartnerId = partnerId[item];
					Bitmap decodedImage =
					BitmapFactory.decodeByteArray(partnerPic.get(item), 0, partnerPic.get(item).length, null);
					// The stored picture is decoded and shrunk to 65 by 65 pixels for the
					// thumbnail.
					BitmapDrawable bmd = new BitmapDrawable(CommonFunctions.scaleImage(decodedImage,65,65));
					imgPartner.setImageDrawable(bmd);
					txtPartnerName.setText(partnerNames[item]);
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(AddEventActivity.this).create();
			alert.setTitle("Pick up a partner");
			alert.setMessage("No partners available....");
			alert.setButton("Done", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					
				}
			});
			alert.show();
		}
	}
	
	
	
	//this returns the position of the currently chosen partner in the list
	private int getSelectedPartner() 
	{
		// Matches by displayed name, so the first partner with that name wins; returns -1 when the
		// field is empty or no name matches.
		int retValue = -1;
		String partner = txtPartnerName.getText().toString();
		if(!partner.equals(""))
		{
			for(int i=0;i<partnerNames.length;i++)
			{
				if(partner.equals(partnerNames[i]))
				{
					retValue = i;
					break;
				}
			}
		}
		else
			return -1;
		
		return retValue;
	}
	
	
	//gets information about all the partners
	private synchronized void fetchPartnerInfo()
	{
		Cursor partnerData;
		sexData.open();
		partnerData = sexData.fetchPartnersName();
		
		if(partnerData.moveToFirst())
		{
			partnerNames = new String[partnerData.getCount()];
			partnerPic = new ArrayList<byte[]>();
			partnerId = new long[partnerData.getCount()];
			
			// Reads each row and advances; columns are looked up by the names "name", "pic" and
			// "_row_id" on every pass.
			for(int i=0;i<partnerData.getCount();i++)
			{
				partnerNames[i] = partnerData.getString(partnerData.getColumnIndex("name"));
				partnerPic.add(partnerData.getBlob(partnerData.getColumnIndex("pic")));
				partnerId[i] = partnerData.getLong(partnerData.getColumnIndex("_row_id"));
				partnerData.moveToNext();
			}
			
		}
		
		partnerData.close();
		sexData.close();
	}
}
