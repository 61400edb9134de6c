/*
 * Lists every logged event with its partner's name, date and a coloured rating bar, and lets each
 * row open a panel with the time, comments and partner picture. fetchReportComponents reads the
 * events from DataManager into parallel arrays, with one partner lookup per event. The caller then
 * resets the expanded flags and messages the handler, which builds a new adapter over those arrays
 * and dismisses the progress dialog. The first load runs on a worker thread. Tapping the rating or
 * date header queries again in the opposite order, and tapping the name header reorders the arrays
 * in memory.
 */
package com.valrenor.i_did_it_trial;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.ArrayList;

public class RatingReport extends ListActivity 
{
	
	/**
	 * Each flag records the order last applied to its column. It is true after a descending rating
	 * or date query, and true when the next name sort will be ascending.
	 */
	private boolean ratingFlag=false;
	private boolean dateFlag=false;
	private boolean nameFlag=false;
	/**
	 * One entry per event, true while that row's detail panel is open. It is replaced after every
	 * load or sort, because positions then point at different events.
	 */
	private boolean[] expanded;
	private Button btnBack;
	private TextView rateText,dateText,nameText;
	/**
	 * Index i in every array, and in eventPartnerPic, describes the same event. If a query returns
	 * no rows, the arrays are left as they were, so they are null before any event exists.
	 */
	private String []eventId,eventPartnerId,eventDate,eventTime,eventRating,eventComments,eventPartnerName;
	private ArrayList<byte[]> eventPartnerPic;
	private DataManager sexData;
	private ProgressDialog progressDialog;
	
	/**
	 * Stored as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		LinearLayout press,inner;
		TextView rating;
		TextView ratingText;
		TextView name;
		TextView date;
	}
	
	/**
	 * The adapter is backed by eventPartnerName, so its count is the event count and each position
	 * indexes the other arrays directly.
	 */
	class IconicAdapter extends ArrayAdapter<String> {
		IconicAdapter() {
			super(RatingReport.this, R.layout.event_rating_header, eventPartnerName);
		}
		/**
		 * Toggles a row's panel. Opening clears the panel, inflates the detail layout, decodes
		 * this event's picture blob and scales it to 65 by 65, then animates the panel and marks
		 * the row open. Closing only hides the panel and clears the flag.
		 */
		private void functionExpand(int pos,View row) {
			LinearLayout inner=(LinearLayout) row.findViewById(R.id.inner);
			if(!expanded[pos]){
		
			inner.setVisibility(View.VISIBLE);
			// Without this, each reopening would stack another detail view under the earlier ones.
			inner.removeAllViews();
			View innerRow=getLayoutInflater().inflate(R.layout.event_rating_report, inner, false);
			TextView time=(TextView)innerRow.findViewById(R.id.txtTime);
			TextView comments=(TextView)innerRow.findViewById(R.id.txtComments);
			ImageView image=(ImageView)innerRow.findViewById(R.id.imgpartner);
			Bitmap decodedImage = BitmapFactory.decodeByteArray(eventPartnerPic.get(pos), 0,eventPartnerPic.get(pos).length, null);
			BitmapDrawable bmd=new BitmapDrawable(CommonFunctions.scaleImage(decodedImage, 65, 65));
			image.setImageDrawable(bmd);
			time.setText("Time : " + eventTime[pos]);
			comments.setText("Comments : " + eventComments[pos]);
			inner.addView(innerRow);
			ViewAnim animation = new ViewAnim();
			inner.setAnimation(animation);
			expanded[pos]=true;	
		
				}
			else
			{
				inner.setVisibility(View.GONE);
				expanded[pos]=false;
			}
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.event_rating_header,parent, false);
				 holder=new ViewHolder();
				 holder.press=(LinearLayout)convertView.findViewById(R.id.table);
				 holder.inner=(LinearLayout)convertView.findViewById(R.id.inner);
				 holder.name=(TextView)convertView.findViewById(R.id.txtPartnerName);
				 holder.date=(TextView)convertView.findViewById(R.id.txtDate);
				 holder.rating=(TextView)convertView.findViewById(R.id.txtRating);
				 holder.ratingText=(TextView)convertView.findViewById(R.id.txtRatingText);
				 convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
			// The click listener captures this row view and position. Because a recycled
			// convertView gets a new listener on every bind, the panel it opens follows the
			// current position.
			final View row=convertView;
			// A recycled row still holds the panel of the row it showed before.
			holder.inner.setVisibility(View.GONE);
			// functionExpand toggles, so the flag is cleared first: a row marked open goes false,
			// then functionExpand reopens it and sets it true again. This rebuilds the panel
			// inside whichever view is now showing this position.
			if(expanded[position]){
				expanded[position]=false;
				functionExpand(position, row);
			}
			
			holder.name.setText(eventPartnerName[position]);
			holder.date.setText(eventDate[position]);
			// The rating text is parsed as an int. The bar width is half of it in pixels, so a
			// rating of 80 gives a 40-pixel bar and 80% as its label.
			holder.rating.setBackgroundColor(CommonFunctions.prepareColor(Integer.parseInt(eventRating[position])));
			holder.rating.setWidth(Integer.parseInt(eventRating[position])/2);
			holder.ratingText.setText(eventRating[position]+"%");
			holder.name.setTextColor(CommonFunctions.prepareColor(Integer.parseInt(eventRating[position])));
			holder.press.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					functionExpand(position, row);
		           
				}
		      });
			return (convertView);
		}				
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when the
	 * worker thread sends the message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( eventId!=null){

				// A new adapter is needed because the adapter keeps the name array it was given.
				// After a fresh query the field points to a new array that an old adapter would
				// not show.
				setListAdapter(new IconicAdapter());
				// Lets the clickable layouts inside each row take focus and clicks instead of the
				// list item as a whole.
				getListView().setItemsCanFocus(true);
				findViewById(R.id.rptback).setBackgroundResource(R.drawable.mainbackground1);
			}
			else
			{
				findViewById(R.id.rptback).setBackgroundResource(R.drawable.noevents);
			}
			
            progressDialog.dismiss();		
		}
	};
	
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
     		setContentView(R.layout.reports);
    		
     		rateText=(TextView) findViewById(R.id.rateText);
	 		dateText=(TextView) findViewById(R.id.dateText);
	 		nameText=(TextView) findViewById(R.id.nameText);
	
	 		sexData=new DataManager(this);
	 		
			// The handler's handleMessage dismisses this dialog once the first load finishes.
			progressDialog = ProgressDialog.show(RatingReport.this,"Please wait","Loading data...");
					new Thread() {
					public void run() {
				// The first view sorts by rating from high to low, so ratingFlag is set true and
				// the first header tap shows low to high.
				fetchReportComponents("DESC", "rating");
				ratingFlag=true;
				if( eventId!=null){
					// The flags must exist before the handler builds the adapter, because getView
					// reads expanded[position].
					expanded=new boolean[eventId.length];
	    			for (int i=0;i<eventId.length;i++)
	    				expanded[i]=false;
	    			}
				handler.sendEmptyMessage(0);
					}
			}.start();
		
	 		rateText.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {
	 				
	 				// Each tap alternates between ascending and descending rating order. It runs on the
	 				// UI thread, so taps and list rows never meet half-built arrays.
	 				runOnUiThread(new Runnable() {
		 				public void run() {
		 				
	 				if(ratingFlag){
	 					fetchReportComponents("ASC", "rating");
	 					ratingFlag=false;
	 				}
	 				else{
	 					fetchReportComponents("DESC", "rating");
	 					ratingFlag=true;
	 				}
	 				if( eventId!=null){
						expanded=new boolean[eventId.length];
		    			for (int i=0;i<eventId.length;i++)
		    				expanded[i]=false;
	    			}
					handler.sendEmptyMessage(0);
		 				}
	 				});
	 			}
	    		} );
	 		
	 		dateText.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {

	 				// The date sort queries the database on the UI thread before posting the refresh.
	 				if(dateFlag){
	 					// Same toggle as the rating header, applied to the timestamp column.
	 					fetchReportComponents("ASC", "timestamp");
	 					dateFlag=false;
	 				}
	 				else{
	 					fetchReportComponents("DESC", "timestamp");
	 					dateFlag=true;
	 				}
	 				if( eventId!=null){
						expanded=new boolean[eventId.length];
	    			for (int i=0;i<eventId.length;i++)
	    				expanded[i]=false;
	    			}
					handler.sendEmptyMessage(0);
	 			}
	    		} );
	 		
	 		nameText.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) {

	 				// Name order has no query behind it. The arrays already loaded are reordered
	 				// in place.
	 				sortOrder();
	 			}
	    		} );
	
	 		btnBack = (Button)findViewById(R.id.btnRptBack);
	 		btnBack.setOnClickListener(new View.OnClickListener() {
	 			public void onClick(View v) { 				
	 				finish();
	 			}
	    		});
	 		//Setting admob test device
			AdManager.setTestDevices( new String[] {"emulator",} );
			// The ad view requests a new ad each time this screen is created.
			AdView adView = (AdView)findViewById(R.id.ad);
			adView.requestFreshAd();
    	}

    	/**
    	 * Does nothing when no events were loaded. It compares every pair i<j and swaps all
    	 * parallel entries together so each event stays whole. String.compareTo is case-sensitive,
    	 * so "Zoe" sorts before "adam" in ascending order. nameFlag starts false, so the first tap
    	 * sorts descending.
    	 */
    	private void sortOrder() {
			if( eventId!=null){
				runOnUiThread(new Runnable() {
				public void run() {
			if(nameFlag){
				
			for( int i=0;i<eventId.length;i++){
				for(int j=i+1;j<eventId.length;j++){
				// Ascending pass: for names ["b","a"], "b".compareTo("a") > 0 triggers a swap,
				// giving ["a","b"].
				if(eventPartnerName[i].compareTo(eventPartnerName[j])>0){
					String temp=eventPartnerName[i];
					eventPartnerName[i]=eventPartnerName[j];
					eventPartnerName[j]=temp;
					temp=eventId[i];
					eventId[i]=eventId[j];
					eventId[j]=temp;
					temp=eventPartnerId[i];
					eventPartnerId[i]=eventPartnerId[j];
					eventPartnerId[j]=temp;
					temp=eventDate[i];
					eventDate[i]=eventDate[j];
					eventDate[j]=temp;
					temp=eventTime[i];
					eventTime[i]=eventTime[j];
					eventTime[j]=temp;
					temp=eventRating[i];
					eventRating[i]=eventRating[j];
					eventRating[j]=temp;
					temp=eventComments[i];
					eventComments[i]=eventComments[j];
					eventComments[j]=temp;
					// Pictures live in a list, so they are swapped with set to keep them aligned
					// with the arrays.
					byte[] tempB=eventPartnerPic.get(i);
					eventPartnerPic.set(i, eventPartnerPic.get(j));
					eventPartnerPic.set(j, tempB);
					
				}
			}
			}
			nameFlag=false;
			}
			else{
				for( int i=0;i<eventId.length;i++){
					for(int j=i+1;j<eventId.length;j++){
					// Descending pass: a pair is swapped when the earlier name sorts before the
					// later one.
					if(eventPartnerName[i].compareTo(eventPartnerName[j])<0){
						String temp=eventPartnerName[i];
						eventPartnerName[i]=eventPartnerName[j];
						eventPartnerName[j]=temp;
						temp=eventId[i];
						eventId[i]=eventId[j];
						eventId[j]=temp;
						temp=eventPartnerId[i];
						eventPartnerId[i]=eventPartnerId[j];
						eventPartnerId[j]=temp;
						temp=eventDate[i];
						eventDate[i]=eventDate[j];
						eventDate[j]=temp;
						temp=eventTime[i];
						eventTime[i]=eventTime[j];
						eventTime[j]=temp;
						temp=eventRating[i];
						eventRating[i]=eventRating[j];
						eventRating[j]=temp;
						temp=eventComments[i];
						eventComments[i]=eventComments[j];
						eventComments[j]=temp;
						byte[] tempB=eventPartnerPic.get(i);
						eventPartnerPic.set(i, eventPartnerPic.get(j));
						eventPartnerPic.set(j, tempB);
						
					}
				}
				}
				nameFlag=true;
		
			}
			expanded=new boolean[eventId.length];
			for (int i=0;i<eventId.length;i++)
				expanded[i]=false;
			handler.sendEmptyMessage(0);
				}
		});
		}
	}
		
		/**
		 * Replaces all the arrays with the events ordered by the given column and direction. For
		 * each event it parses partner_id as a long, looks up that partner, and takes the picture
		 * and name from the partner's first row. Both cursors and the DataManager are closed
		 * before it returns.
		 */
		private void fetchReportComponents(String order,String column) {
	    	sexData.open();
			

			Cursor eventsData=sexData.fetchAllEventsOrderby(order,column);
			if(eventsData.moveToFirst())
			{
			eventId=new String[eventsData.getCount()];
			eventPartnerId=new String[eventsData.getCount()];
			eventDate=new String[eventsData.getCount()];
			eventTime=new String[eventsData.getCount()];
			eventRating=new String[eventsData.getCount()];
		
			eventComments=new String[eventsData.getCount()];
			eventPartnerName=new String[eventsData.getCount()];
			eventPartnerPic=new ArrayList<byte[]>();
			
			for(int i=0;i<eventsData.getCount();i++)
			{
				eventId[i]=eventsData.getString(eventsData.getColumnIndex("_row_id"));
				eventPartnerId[i]=eventsData.getString(eventsData.getColumnIndex("partner_id"));
				eventDate[i]=eventsData.getString(eventsData.getColumnIndex("date"));
				eventTime[i]=eventsData.getString(eventsData.getColumnIndex("time"));
				eventRating[i]=eventsData.getString(eventsData.getColumnIndex("rating"));
			
				eventComments[i]=eventsData.getString(eventsData.getColumnIndex("comments"));
				// This is one extra query per event, so the load time grows with the number of
				// events.
				Cursor partnerData=sexData.fetchPartnerInfo(Long.parseLong(eventPartnerId[i]));
			
				partnerData.moveToFirst();
				eventPartnerPic.add(partnerData.getBlob(partnerData.getColumnIndex("pic")));
				eventPartnerName[i]=partnerData.getString(partnerData.getColumnIndex("name"));
			
			
				eventsData.moveToNext();
				
				partnerData.close();
			
			}	
			}	
			eventsData.close();
			sexData.close();
			
			
	    }

		
    	
    }
