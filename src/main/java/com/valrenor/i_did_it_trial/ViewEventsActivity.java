/*
 * Lists the events stored for one date, which arrives in the launching intent's "date" extra. A
 * background thread runs fetchEvents to fill seven parallel per-event fields, then posts an empty
 * message to the handler. The handler, on the UI thread, either installs an IconicAdapter over
 * those fields or clears the list and shows the empty-state background, and dismisses the progress
 * dialog. Tapping a row opens the edit screen with that row's values. An add or edit screen that
 * returns result data triggers a full reload, while "Delete All" clears the date's events directly
 * on the UI thread.
 */
package com.valrenor.i_did_it_trial;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.ArrayList;

public class ViewEventsActivity extends ListActivity{
	/**
	 * Opened and closed around each batch of queries rather than held open for the activity's
	 * life.
	 */
	private DataManager sexData;
	private Button btnBack;
	private Intent intent;
	private String date;
	/**
	 * Parallel arrays in which index i describes the i-th event row, so the adapter and the click
	 * handler can read every field by list position; null means nothing is loaded.
	 */
	private String[] eventId, eventPartnerId, eventPartnerName, eventRating, eventTime, eventComments;
	/**
	 * Picture blobs in the same order as the arrays above.
	 */
	private ArrayList<byte[]> eventPartnerPic;
	private ProgressDialog dialog;
	
	/**
	 * Bundle and extra keys shared with the add and edit screens; the picture key is written as a
	 * literal where it is used.
	 */
	private final static String PARTNER_ID = "eventPartnerId";
	private final static String PARTNER_NAME = "eventPartnerName";
	private final static String EVENT_TIME = "eventTime";
	private final static String EVENT_RATING = "eventRating";
	private final static String EVENT_COMMENTS = "eventComments";
	private final static String EVENT_ID = "eventId";
	private final static String DATE = "date";
	/**
	 * Menu item ids and request codes are separate numbering spaces, so both starting at 1 does
	 * not clash.
	 */
	private static final int MENU_ADD_EVENT = Menu.FIRST;
	private static final int MENU_DELETE_EVENT = Menu.FIRST + 1;
	private static final int ADD_EVENT = 1;
	private static final int EDIT_EVENT = 2;
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and can touch views. It ignores the message contents and decides from eventId alone,
	 * which works because fetchEvents allocates all the arrays together. It dismisses the dialog
	 * field, so a dialog must be shown before each worker thread starts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(eventId != null){
				setListAdapter(new IconicAdapter());
				RelativeLayout background = (RelativeLayout) findViewById(R.id.scback);
				background.setBackgroundResource(R.drawable.mainbackground1);
			}else{
				setListAdapter(null);
				RelativeLayout background = (RelativeLayout) findViewById(R.id.scback);
				background.setBackgroundResource(R.drawable.mainbackgroundevent);
			}
			dialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_events);
		
		intent = getIntent();
		if(intent != null){
			date = intent.getStringExtra(DATE);
		}
		
		sexData = new DataManager(this);
		
		// Shown before the thread starts so the handler always has a dialog to dismiss.
		dialog = ProgressDialog.show(this, "Please wait", "Loading data...");
		// The query runs off the UI thread, and the message is sent only after fetchEvents
		// returns, so the handler sees fully filled arrays.
		new Thread(){
			@Override
			public void run() {
				fetchEvents();
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				finish();
			}
		});
		
		AdManager.setTestDevices( new String[] {  "emulator"  } );
		AdView mAdView = (AdView) findViewById(R.id.ad);
		mAdView.requestFreshAd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_EVENT, 0, "New Event").setIcon(R.drawable.events);
		menu.add(0, MENU_DELETE_EVENT, 0, "Delete All").setIcon(R.drawable.deletepartner);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_ADD_EVENT:
			Intent addEvent = new Intent(ViewEventsActivity.this, AddEventActivity.class);
			// Forwards the current date so the new event is recorded under the date this screen
			// shows.
			addEvent.putExtra(DATE, date);
			startActivityForResult(addEvent, ADD_EVENT);
			return true;
		case MENU_DELETE_EVENT:
			// Unlike loading, deletion runs synchronously here. The arrays are then nulled so that
			// they match the now empty list.
			sexData.open();
			sexData.deleteAllEvents(date);
			sexData.close();
			eventComments = null;
			eventId = null;
			eventPartnerId = null;
			eventPartnerName = null;
			eventPartnerPic = null;
			eventRating = null;
			eventTime = null;
			getListView().setAdapter(null);
			RelativeLayout back = (RelativeLayout) findViewById(R.id.scback);
			back.setBackgroundResource(R.drawable.mainbackgroundevent);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the child screen returned an intent; a child that finishes without
		// result data leaves the list as it is.
		if(data != null){
			if((requestCode == ADD_EVENT) || (requestCode == EDIT_EVENT)){
				// Arrays are nulled first because fetchEvents leaves them untouched when the date
				// now has no events; without this the deleted rows would be redrawn. The list lets
				// go of them until the handler sets the reloaded rows.
				eventComments = null;
				eventId = null;
				eventPartnerId = null;
				eventPartnerName = null;
				eventPartnerPic = null;
				eventRating = null;
				eventTime = null;
				setListAdapter(null);
				dialog = ProgressDialog.show(this, "Please wait", "Updating data...");
				new Thread(){
					@Override
					public void run() {
						fetchEvents();
						handler.sendEmptyMessage(0);
					}
				}.start();
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Bundle eventInfo = new Bundle();
		// The same position indexes every array and the picture list, so the edit screen receives
		// one event's fields together with the date.
		eventInfo.putString(EVENT_ID, eventId[position]);
		eventInfo.putString(PARTNER_ID, eventPartnerId[position]);
		eventInfo.putString(PARTNER_NAME, eventPartnerName[position]);
		eventInfo.putByteArray("eventPartnerPic", eventPartnerPic.get(position));
		eventInfo.putString(EVENT_TIME, eventTime[position]);
		eventInfo.putString(EVENT_RATING, eventRating[position]);
		eventInfo.putString(EVENT_COMMENTS, eventComments[position]);
		eventInfo.putString(DATE, date);
		
		Intent editEvent = new Intent(ViewEventsActivity.this, EditEvent.class);
		editEvent.putExtra("eventInfo", eventInfo);
		startActivityForResult(editEvent, EDIT_EVENT);
	}



	/**
	 * Runs on the worker thread. For each event row it reads the event columns, then queries the
	 * partner by the numeric partner_id and takes that cursor's first row for the picture and
	 * name. With three events, the arrays get length 3 and three partner queries run. An empty
	 * result leaves the fields as they were, which is why callers null them first.
	 */
	private void fetchEvents(){
		sexData.open();
		Cursor cursor = sexData.fetchEventInfo(date);
		if(cursor.moveToFirst()){
			int i = 0;
			eventComments = new String[cursor.getCount()];
			eventId = new String[cursor.getCount()];
			eventPartnerId = new String[cursor.getCount()];
			eventRating = new String[cursor.getCount()];
			eventTime = new String[cursor.getCount()];
			eventPartnerPic = new ArrayList<byte[]>();
			eventPartnerName = new String[cursor.getCount()];
			// Walks the rows by count; moveToNext is called once per pass to keep the cursor in
			// step with i.
			while(i < cursor.getCount()){
				eventId[i] = cursor.getString(cursor.getColumnIndex("_row_id"));
				eventPartnerId[i] = cursor.getString(cursor.getColumnIndex("partner_id"));
				
				eventTime[i] = cursor.getString(cursor.getColumnIndex("time"));
				eventRating[i] = cursor.getString(cursor.getColumnIndex("rating"));
				eventComments[i] = cursor.getString(cursor.getColumnIndex("comments"));
				
				// Look up the partner's picture and name for this event
				Cursor c = sexData.fetchPartnerInfo(Long.parseLong(eventPartnerId[i]));
				c.moveToFirst();
				eventPartnerPic.add(c.getBlob(c.getColumnIndex("pic")));
				eventPartnerName[i] = c.getString(c.getColumnIndex("name"));
				cursor.moveToNext();
				i++;
				// Each partner cursor is closed inside the loop, so only one is open at a time.
				c.close();
			}
		}
		cursor.close();
		sexData.close();
	}
	
	/**
	 * Backed by eventRating only to supply the item count; getView reads the other arrays by the
	 * same position, so it must be built only after all of them are filled.
	 */
	class IconicAdapter extends ArrayAdapter<String>{

		IconicAdapter() {
			super(ViewEventsActivity.this, R.layout.view_event_row, eventRating);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder in the tag, so reused rows skip the findViewById lookups.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.view_event_row, parent, false);
				holder = new ViewHolder();
				holder.ename = (TextView) row.findViewById(R.id.txtPartnerName);
				holder.edate = (TextView) row.findViewById(R.id.txtDate);
				holder.etime = (TextView) row.findViewById(R.id.txtTime);
				holder.eratingColor = (TextView) row.findViewById(R.id.txtPartnerRatingColor);
				holder.erating = (TextView) row.findViewById(R.id.txtPartnerRating);
				holder.ecomments = (TextView) row.findViewById(R.id.txtComments);
				holder.epartner = (ImageView) row.findViewById(R.id.imgpartner);
				row.setTag(holder);
			}else{
				holder = (ViewHolder) row.getTag();
			}
			holder.ename.setText(eventPartnerName[position]);
			holder.edate.setText(date);
			holder.etime.setText(eventTime[position]);
			// A rating of "75" is shown as "75 %".
			holder.erating.setText(eventRating[position]+" %");
			holder.ecomments.setText(eventComments[position]);
			holder.ename.setTextColor(CommonFunctions.prepareColor(Integer.parseInt(eventRating[position])));
			
			holder.eratingColor.setBackgroundColor(CommonFunctions.prepareColor(Integer.parseInt(eventRating[position])));
			// The rating string must parse as an integer. The bar width is in pixels, so a rating
			// of 75 gives a 75-pixel bar coloured by prepareColor.
			holder.eratingColor.setWidth(Integer.parseInt(eventRating[position]));
			
			// The full blob is decoded each time a row is bound, then passed to scaleImage with a
			// size of 65 by 65.
			Bitmap bmp = BitmapFactory.decodeByteArray(eventPartnerPic.get(position), 0, eventPartnerPic.get(position).length, null);
			Drawable image = new BitmapDrawable(CommonFunctions.scaleImage(bmp, 65, 65));
			holder.epartner.setImageDrawable(image);
			return (row);	
		}
	}
	
	static class ViewHolder{
		TextView ename, edate, etime, eratingColor, erating, ecomments;
		ImageView epartner;
	}
}
