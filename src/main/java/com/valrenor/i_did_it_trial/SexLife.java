/*
 * Home screen of the trial. It reads the stored install and expiry times, shows either the days
 * left or an expired message, and opens the partners, events, reports or guide screen only while
 * the trial is valid. When the trial has ended, a toast is shown instead. Every check opens
 * DataManager, reads the first life-details row and closes it again. onResume refreshes the
 * reminder, and the download text opens a market search intent.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.Date;

public class SexLife extends Activity {
     private Button btnPartners, btnEvents, btnReports, btnGuide;
     private TextView reminder,header,txtDownload;
     private DataManager sexData;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
         
        //Link views from front end
        reminder=(TextView)findViewById(R.id.reminder);
        txtDownload=(TextView) findViewById(R.id.txtdownload);
        
        header=(TextView)findViewById(R.id.header);
        Typeface tf=Typeface.createFromAsset(getAssets(), "ELEPHNT.TTF");
        header.setTypeface(tf);
        
        btnPartners = (Button)findViewById(R.id.btnPartners);
        btnEvents = (Button)findViewById(R.id.btnEvents);
        btnReports = (Button)findViewById(R.id.btnReports);
        btnGuide = (Button)findViewById(R.id.btnGuide);
        sexData=new DataManager(this);
        // onResume runs after onCreate on every start, so the text set in onResume is the one the
        // user finally sees.
        if(isValidDate()){
        
        	
        	reminder.setText(String.valueOf(String.valueOf(getRemainingDays())) + getResources().getString(R.string.dleft));
        	
        }
        else
        {
        	reminder.setText(R.string.demostmt);
        	reminder.setTextColor(Color.RED);
        	
        }
        txtDownload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname%3Acom.valrenor.i_did_it"));
				SexLife.this.startActivity(intent);
				
			}});
        
        //Handlers of buttons added
      
        btnPartners.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view)
        		{
        			// The check runs again on each tap, so a trial that ends while this screen is
        			// open blocks navigation from then on.
        			if(isValidDate())
        			{
        			//Launch partners activity
        				Intent partnerIntent = new Intent(SexLife.this,ViewPartnersGrid.class);
        				startActivity(partnerIntent);
        			}
        			else
        			{
        				Toast.makeText(SexLife.this, R.string.trialText,Toast.LENGTH_LONG).show();
        			}
        		}
        	}
        );
        
        btnEvents.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view)
    		{
    			if(isValidDate())
    			{
    			//Launch events activity
    		
    				Intent eventsIntent = new Intent(SexLife.this,CalendarActivity.class);
    				startActivity(eventsIntent);
    			}
    			else
    			{
    				Toast.makeText(SexLife.this, R.string.trialText,Toast.LENGTH_LONG).show();
    			}
    		}
    	}
        );
        
        btnReports.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view)
    		{
    			if(isValidDate())
    			{
    			//Launch reports activity
    				Intent reportsIntent = new Intent(SexLife.this,RatingReport.class);
    				startActivity(reportsIntent);
    			}
    			else
    			{
    				Toast.makeText(SexLife.this, R.string.trialText,Toast.LENGTH_LONG).show();
    			}
    		}
    	}
        );
        
        btnGuide.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View view)
        	{
        		if(isValidDate())
        		{
        			//Launch guide activity
        			Intent guideIntent = new Intent(SexLife.this,Guide.class);
        			startActivity(guideIntent);
        		}
        		else
        		{
        			Toast.makeText(SexLife.this, R.string.trialText,Toast.LENGTH_LONG).show();
        		}
        	}
        });
        
        //Setting admob test device
        AdManager.setTestDevices( new String[] {"emulator",} );
		AdView adView = (AdView)findViewById(R.id.ad);
		adView.requestFreshAd();
    }
	
	//onresume handler necessary for having correct date left
	@Override
	protected void onResume() 
	{
		super.onResume();
		 if(isValidDate())
		 {
	        	
	        	reminder.setText(String.valueOf(String.valueOf(getRemainingDays())) + " days left");
	        	txtDownload.setText(R.string.trialText);
	        	
	      }
	        else
	        {
	        	reminder.setText("Demo version has expired!");
	        	txtDownload.setText(R.string.trialText);
	        	
	        }
	  
	}
	/**
	 * Returns false when no life-details row exists. Otherwise the trial is valid only strictly
	 * between install and expiry, so the exact install instant does not count.
	 */
	private Boolean isValidDate()
	{
		Boolean validPeriod=false;
		sexData.open();
		Cursor c=sexData.fetchAppLifeDetails();
		if(c.moveToNext())
		{
			String install_utc=c.getString(c.getColumnIndex("insall_date"));
			String expired_utc=c.getString(c.getColumnIndex("expiry_date"));
			
			// Both columns hold epoch milliseconds as text, and Long.valueOf throws on any other
			// text.
			Date install_date=new Date(Long.valueOf(install_utc));
			Log.i("ServiceInfo","Install service: " + install_date.toLocaleString());
			Date expired_date=new Date(Long.valueOf(expired_utc));
			
			Date now=new Date();
			
			if(now.compareTo(install_date) >0 && now.compareTo(expired_date)<0)
			{
				validPeriod=true;
				
			}
			// The days since install are only logged, and nothing else uses them.
			long diff=now.getTime()-install_date.getTime();
			Log.i("ServiceInfo","Difference: " + String.valueOf(diff/86400000));
			
			Log.i("ServiceInfo","Expire service: " + expired_date.toLocaleString());
		}
		c.close();
		sexData.close();
		
		return validPeriod;
	}
	
	/**
	 * Returns -1 when no row exists, otherwise whole days until expiry at 86,400,000 ms per day.
	 * Integer division truncates toward zero: 216,000,000 ms left (2.5 days) gives 2, half a day
	 * gives 0, and 1.5 days past expiry gives -1.
	 */
	private int getRemainingDays()
	{
		int remDays=-1;
		sexData.open();
		Cursor c=sexData.fetchAppLifeDetails();
		if(c.moveToNext())
		{
			String install_utc=c.getString(c.getColumnIndex("insall_date"));
			String expired_utc=c.getString(c.getColumnIndex("expiry_date"));
			
			Date install_date=new Date(Long.valueOf(install_utc));
			Log.i("ServiceInfo","Install service: " + install_date.toLocaleString());
			Date expired_date=new Date(Long.valueOf(expired_utc));
			Log.i("ServiceInfo","Expire service: " + expired_date.toLocaleString());
			Date now=new Date();
			
			long diff=expired_date.getTime()-now.getTime();
			remDays=(int)(diff/86400000);
			Log.i("ServiceInfo","Difference: " + String.valueOf(diff/86400000));
			
		}
		c.close();
		sexData.close();
		
		return remDays;
	}
}
