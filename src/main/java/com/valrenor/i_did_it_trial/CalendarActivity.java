package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Month grid. The first row holds the weekday names, then blank cells up to the first weekday,
 * then the day numbers. Days with events get labelStyle, and today is drawn magenta.
 */
public class CalendarActivity extends Activity
{
    private GridView grid;
    private EditText txtMonth,txtYear;
    private String[] months;
    private String[] week;
    private String[] calendarList;
    private Button btnMonthNext,btnMonthPrevious,btnYearNext,btnYearPrevious;
	private DataManager sexData;
	private ProgressDialog progressDialog;
	private String[] dates=null;
	private Calendar dateAndTime=Calendar.getInstance();
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.calendar_layout);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.calendar);
        months = getResources().getStringArray(R.array.months);
        week = getResources().getStringArray(R.array.week);
        grid = (GridView) findViewById(R.id.grid);
        txtMonth = (EditText) findViewById(R.id.txtMonth);
        txtYear = (EditText) findViewById(R.id.txtYear);
        btnMonthNext = (Button) findViewById(R.id.btnMonthNext);
        btnMonthPrevious = (Button) findViewById(R.id.btnMonthPrevious);
        btnYearNext = (Button) findViewById(R.id.btnYearNext);
        btnYearPrevious = (Button) findViewById(R.id.btnYearPrevious);
        
        sexData=new DataManager(this);
        // Dismissed by the handler once the background thread has built the grid data.
        progressDialog = ProgressDialog.show(CalendarActivity.this,getResources().getString(R.string.wait),getResources().getString(R.string.loading));
        // Set here on the UI thread, before the worker's getDatesFromDb reads them.
        txtMonth.setText(months[dateAndTime.get(Calendar.MONTH)]);
        txtYear.setText(String.valueOf(dateAndTime.get(Calendar.YEAR)));

        new Thread()
        {
        	public void run()
        	{
        		//Sets the calendar table then sets the indices of days that have events into the dates array
        		populateArray();
        		
        		getDatesFromDb();
        		
        		// The adapter must be set on the UI thread, so the worker only signals the
        		// handler.
        		handler.sendEmptyMessage(0);
        	}
		}.start();
        
        
        
        //When clicked this opens the events of that particular day 
        grid.setOnItemClickListener(new OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// populateArray left dateAndTime on day 1, so DAY_OF_WEEK is the month's first
				// weekday. Cells before index 7 + firstDay - 1 are weekday names or blanks and are
				// ignored.
				int firstDay = dateAndTime.get(Calendar.DAY_OF_WEEK);
				
				if(position >= (firstDay+7-1))
				{
					Date now = new Date();
					
					int year=Integer.parseInt(txtYear.getText().toString());
					int date = Integer.parseInt(calendarList[position]);
					int monthNumber = 0;
					for(int i=0;i<months.length;i++)
					{
						if(months[i].equals(txtMonth.getText().toString()))
						{
							monthNumber = i + 1;
							break;
						}
					}
					
					// Builds e.g. "7/3/2012". Because of the "yy" pattern, a four-digit year is
					// parsed literally rather than as a two-digit year.
					DateFormat formatter = new SimpleDateFormat("dd/MM/yy");
					Date chosen = null;
					try 
					{
						chosen = formatter.parse(String.valueOf(date) + "/" + String.valueOf(monthNumber) + "/" + String.valueOf(year));
					} 
					catch (ParseException e) 
					{
						e.printStackTrace();
					}
					
					// Future dates are rejected. If parsing failed, chosen is null and this call
					// throws.
					if(chosen.after(now))
					{
						Toast.makeText(CalendarActivity.this, R.string.invalid, Toast.LENGTH_LONG).show();
						return;
					}
					
					Intent intent = new Intent(CalendarActivity.this,ViewEventsActivity.class);

					// Passes the date on in the "day monthName year" form that AddEventActivity
					// splits.
					intent.putExtra("date", calendarList[position] + " " 
							+ txtMonth.getText().toString() + " " + txtYear.getText().toString());
					
					startActivity(intent);
					finish();
				}
			}
        });
        
        
        
        //Here i catch the next month button click then shift the calendar table to that month
        btnMonthNext.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view) 
			{
				String presentMonth = txtMonth.getText().toString();
				// Wraps from the last month into the next year. The year label is bumped here, but
				// dateAndTime's year is moved by Calendar itself when MONTH is set to 12.
				if(presentMonth.equals(CalendarActivity.this.months[11]))
				{
					txtYear.setText(String.valueOf(Integer.parseInt(txtYear.getText().toString())+1));
				}
				
				for(int i=0;i<CalendarActivity.this.months.length;i++)
				{
					if(CalendarActivity.this.months[i].equals(presentMonth))
					{
						calendarList = null;
						// Setting MONTH to 12 rolls over to January of the next year, because the
						// default Calendar is lenient.
						dateAndTime.set(Calendar.MONTH, i + 1);
						populateArray();
						txtMonth.setText(months[dateAndTime.get(Calendar.MONTH)]);
						dates = null;
						// Must run after txtMonth is updated, because the query key is "monthName
						// year".
						getDatesFromDb();
						grid.setAdapter(new FunnyLookingAdapter(CalendarActivity.this,
								android.R.layout.simple_list_item_1, calendarList));
						break;
					}
				}
			}
		});
        
        
        
        
        //Here is the action to get previous month's calendar when clicked
        btnMonthPrevious.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		String presentMonth = txtMonth.getText().toString();
 
        		if(presentMonth.equals(CalendarActivity.this.months[0]))
        		{
					txtYear.setText(String.valueOf(Integer.parseInt(txtYear.getText().toString())-1));
				}
        		
        		for(int i=0;i<CalendarActivity.this.months.length;i++)
        		{
        			if(CalendarActivity.this.months[i].equals(presentMonth))
        			{
        				calendarList = null;
						// Setting MONTH to -1 rolls back to December of the previous year.
						dateAndTime.set(Calendar.MONTH, i - 1);
        				populateArray();
        				txtMonth.setText(months[dateAndTime.get(Calendar.MONTH)]);
        				dates = null;
						getDatesFromDb();
				        grid.setAdapter(new FunnyLookingAdapter(CalendarActivity.this,
								android.R.layout.simple_list_item_1, calendarList));
        				break;
        			}
        		}
        	}
        });
        
        
        
        btnYearNext.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view) 
			{
				txtYear.setText(String.valueOf(Integer.parseInt(txtYear.getText().toString())+1));
				// The year is taken from the label just incremented, keeping the label and
				// dateAndTime in step.
				dateAndTime.set(Calendar.YEAR, Integer.parseInt(txtYear.getText().toString()));
				dates = null;
				getDatesFromDb();
				
				populateArray();
				
				grid.setAdapter(new FunnyLookingAdapter(CalendarActivity.this,
						android.R.layout.simple_list_item_1, calendarList));
			}
		});
        
        
        
        
        btnYearPrevious.setOnClickListener(new OnClickListener()
        {
			public void onClick(View view) 
			{
				txtYear.setText(String.valueOf(Integer.parseInt(txtYear.getText().toString())-1));
				dateAndTime.set(Calendar.YEAR, Integer.parseInt(txtYear.getText().toString()));
				dates = null;
				getDatesFromDb();
				
				populateArray();
				
				grid.setAdapter(new FunnyLookingAdapter(CalendarActivity.this,
						android.R.layout.simple_list_item_1, calendarList));
			}
		});
    }
	
    
    //Returns the indices of dates that have events from the db
    private void getDatesFromDb()
    {
    	sexData.open();
    	// Matches on "monthName year". This must agree with how AddEventActivity stores the date.
    	Cursor dbDates = sexData.fetchMonthEvents(txtMonth.getText().toString() + " " + txtYear.getText().toString());
    	if(dbDates.moveToFirst())
    	{
    		dates = new String[dbDates.getCount()];
    		for(int i=0;i<dbDates.getCount();i++)
    		{
    			dates[i] = dbDates.getString(dbDates.getColumnIndex("date"));
    			// Keeps the day number from the first two characters, e.g. "7 March 2012" gives
    			// "7" and "17 March 2012" gives "17", so it compares equal to the grid cell text.
    			dates[i] = dates[i].substring(0, 2).trim();
    			dbDates.moveToNext();
    		}
    	}
    	
    	dbDates.close();
    	sexData.close();
    }
    
    
    
    
    //Populate the calendar table for this month
    private void populateArray()
    {
    	// Moving to day 1 is what makes DAY_OF_WEEK give the offset of the month's first day.
    	// onItemClick and getView both rely on it.
    	dateAndTime.set(Calendar.DAY_OF_MONTH, 1);
    	
    	int firstDay = dateAndTime.get(Calendar.DAY_OF_WEEK); //Get the index of the day of the week that the month starts
        int noOfdays=dateAndTime.getActualMaximum(Calendar.DAY_OF_MONTH); //Get the number of days in this month
        Vector<String> values = new Vector<String>(); 
        
        /*Vector<String> is the type of arraylist i'll be populating then i'll pass it to a string
         * array where it will be displayed by the GridView widget*/
        
        for(int i=0;i<this.week.length;i++) //display the name of the day
        {
        	values.add(this.week[i]);
        }
        
        for(int i=1;i<firstDay;i++) //this is so as to shift the date to the day that is given by the firstDay value
        	values.add(""); //one blank cell per weekday before the first day of the month
        
        for(int i=0;i<noOfdays;i++) //these are the date values of this month
        	values.add(String.valueOf(i+1));
        
        /*To copy the whole values vector to a string array*/
        calendarList = new String[this.week.length+(firstDay-1)+noOfdays];
        for(int i =0;i<values.size();i++)
        {
        	calendarList[i] = values.get(i);
        }
    }
    
    
    
    
    //Here is the handler responsible for getting and displaying the calendar table
    private Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)    	
    	{
    		super.handleMessage(msg);
    		
            if(calendarList != null)
            {
            	/*Now i finally set and display the content in a grid system*/
            	grid.setAdapter(new FunnyLookingAdapter(CalendarActivity.this,
            			android.R.layout.simple_list_item_1, calendarList));
            }
            
            progressDialog.dismiss();
    	}
    };
    
    
    
    
   private class FunnyLookingAdapter extends ArrayAdapter<String>
	   {
	       Context ctxt;
	
	       FunnyLookingAdapter(Context ctxt, int resource, String []items) 
	       {
	           // Always backed by calendarList, not the items argument, so calendarList must not
	           // be nulled while the grid is shown.
	           super(ctxt, resource, calendarList);
	           this.ctxt=ctxt;
	       }
	
	       @Override
	       public View getView(int position, View convertView,
	                           ViewGroup parent)
	       {
	           TextView label = (TextView)convertView;
	
	           if (convertView == null) 
	           {
	        	   // Recycled views keep their earlier text appearance. Only the colour is reset
	        	   // here.
	        	   convertView = new TextView(this.ctxt);
	        	   label = (TextView) convertView;
	           }
	           
	           label.setTextColor(Color.WHITE);
	           label.setText(calendarList[position]);
	           
	           if(dates!=null)
	           {
	        	   for(int i=0;i<dates.length;i++)
	        	   {
	        		   if(calendarList[position].equals(dates[i]))
	        		   {
	        			   label.setTextAppearance(getApplicationContext(),
	        					   R.style.labelStyle);
	        			   break;
	        		   }
	        	   }
	           }
	           
	           
	           /*limiting the highlight to the cells that hold dates*/
	           Calendar today = Calendar.getInstance();
	           int firstDay = dateAndTime.get(Calendar.DAY_OF_WEEK);
	           // The position guard keeps parseInt away from the weekday names and blank cells.
	           if(position >= (firstDay+7-1) && today.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(calendarList[position]))	   
	           {
	        	   int year=Integer.parseInt(txtYear.getText().toString());
	        	   int date = Integer.parseInt(calendarList[position]);
	        	   int monthNumber = 0;
	        	   for(int i=0;i<months.length;i++)
	        	   {
	        		   if(months[i].equals(txtMonth.getText().toString()))
	        		   {
	        			   monthNumber = i + 1;
	        			   break;
	        		   }
	        	   }
	        	   
					Calendar selectedDay=Calendar.getInstance();
					selectedDay.set(Calendar.DAY_OF_MONTH, date);
					selectedDay.set(Calendar.MONTH,monthNumber - 1);
					selectedDay.set(Calendar.YEAR, year);
					
	        	   /*if day is same day that's now and it's in the same month*/
	        	   if(today.get(Calendar.DAY_OF_MONTH) == selectedDay.get(Calendar.DAY_OF_MONTH) && 
	        		   today.get(Calendar.MONTH) == selectedDay.get(Calendar.MONTH) &&
	        		   today.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR))
	        	   {
	        		   label.setTextColor(Color.MAGENTA);
	        	   }
	        	   
	           }
	           
	           return(convertView);
	       }
	   }
}
