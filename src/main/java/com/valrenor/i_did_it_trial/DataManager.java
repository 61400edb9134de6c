package com.valrenor.i_did_it_trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Our data manager, a SQLite database. This has classes and functions for data
 * view ing, insertion, updation and deletion
 * 
 * 
 */
public class DataManager {

	// Field type
	@SuppressWarnings("unused")
	private static final String TAG = "SexLifeDataManager";
	
	/**
	 * Changing this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * and recreates the tables.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "Partner_Db";

	/**************************************************************************
	 * Login credentials table fields
	 **************************************************************************/
	// Login credentials table name
	private static final String login_tbl_name = "login_credentials";
	// Row ID field name in table
	public static final String login_tbl_row_id = "_row_id";
	// User name field name in table
	public static final String login_tbl_username = "username";
	// Password field name in table
	public static final String login_tbl_password = "password";

	/**************************************************************************
	 * Partner info table fields
	 **************************************************************************/
	// Partner's info table name
	private static final String partner_tbl = "partner_content";
	// Row ID field name in table
	public static final String partner_tbl_row_id = "_row_id";
	// Partner's name field name in table
	public static final String partner_tbl_name = "name";
	// Partner's Pic field name in table
	public static final String partner_tbl_pic = "pic";
	// Partner's age field name in table
	public static final String partner_tbl_age = "age";
	// Partner's relationship field name in table
	public static final String partner_tbl_relationship = "relationship";
	// Partner's status field name in table
	public static final String partner_tbl_status = "status";

	/**************************************************************************
	 * Event info table fields
	 **************************************************************************/
	// Event info table name
	private static final String event_tbl_name = "events";
	// Row ID field name in table
	public static final String event_tbl_row_id = "_row_id";
	// Foriegn Key Partner Id field name in table
	public static final String event_tbl_partner_id = "partner_id";
	// Date field name in table
	public static final String event_tbl_date = "date";
	// Time field name in table
	public static final String event_tbl_time = "time";
	// Rating field name in table
	public static final String event_tbl_rating = "rating";
	// Comments field name in table
	public static final String event_tbl_comments = "comments";
	// Timestamp field name in table
	public static final String event_tbl_timestamp = "timestamp";

	/**************************************************************************
	 * App Life info table fields
	 **************************************************************************/
	// AppLife info table name
	private static final String applife_tbl_name = "applife";
	// Row id field name in table
	public static final String app_life_row_id = "_row_id";
	// App install date field name in table
	public static final String app_life_install_date = "insall_date";
	// App expiry date field name in table
	public static final String app_life_expiry_date = "expiry_date";

	// Open our partners database, create if not already exists...
	private static final String partner_tbl_create = "create table "+partner_tbl+" ("+partner_tbl_row_id+" integer primary key autoincrement, "+partner_tbl_name+" text not null, "+partner_tbl_pic+" blob null, "+partner_tbl_age+" text null, "+partner_tbl_relationship+" text null, "+partner_tbl_status+" text null );";
	
	// Creates Login credentials table
	private static final String login_tbl_create = "create table "+login_tbl_name+" ("+login_tbl_row_id+" integer primary key autoincrement, "+login_tbl_username+" text null, "+login_tbl_password+" text null );";

	// Creates events table
	private static final String events_tbl_create = "create table "+event_tbl_name+" ("+event_tbl_row_id+" integer primary key autoincrement, "+event_tbl_partner_id+" integer not null, "+event_tbl_date+" text null, "+event_tbl_time+" text null, "+event_tbl_rating+" integer null, "+event_tbl_comments+" text null, "+event_tbl_timestamp+" text not null );";
	
	// Creates App Life table
	private static final String applife_tbl_create = "create table " + applife_tbl_name
				+ " (" + app_life_row_id
				+ " integer primary key autoincrement, " + app_life_install_date
				+ " text null, " + app_life_expiry_date
				+ " text null );";

	private final Context mCtx;

	private DatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	
	/*
	 * Constructor
	 */
	public DataManager(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the events database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public DataManager open() throws SQLException {
		// A new helper is built on each open. Every open must be paired with close, or the helper
		// and its database handle stay open.
		mDbHelper = new DatabaseHelper(mCtx);
		// getWritableDatabase triggers onCreate on first use, so the first open also writes the
		// trial dates.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// This throws a NullPointerException if open was never called, because mDbHelper is only
		// assigned in open.
		mDbHelper.close();
	}

	/*
	 * Inner class DatabaseHelper
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			//
			// CREATE the tables
			//
			db.execSQL(partner_tbl_create);
			db.execSQL(login_tbl_create);
			db.execSQL(events_tbl_create);
			db.execSQL(applife_tbl_create);
						
			// NOW we know the trial version starts from now
			// and expires after 30 days
			ContentValues insrtVal = new ContentValues();
			Calendar calendar = Calendar.getInstance() ;
			// put the start date of the app
			insrtVal.put(app_life_install_date, String.valueOf(new Date().getTime()));
			// add 30 days into the current date
			calendar.add(Calendar.DATE, 30);
			// put the expiry date of the app
			insrtVal.put(app_life_expiry_date, String.valueOf(calendar.getTime().getTime()));
			// Because this insert runs only inside onCreate, the trial window is fixed when the
			// database file is first made. Clearing app data recreates the file and writes a fresh
			// row.
			db.insert(applife_tbl_name,null,insrtVal);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Log a message to inform us that we are upgrading the
			// database and destroying all old data
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// The applife table is not dropped here, but onCreate below still runs its create
			// statement. An upgrade from an existing install would therefore fail on "table
			// already exists" before the new trial row is written.
			db.execSQL("DROP TABLE IF EXISTS "+partner_tbl);
			db.execSQL("DROP TABLE IF EXISTS "+login_tbl_name);
			db.execSQL("DROP TABLE IF EXISTS "+event_tbl_name);
			// Calling onCreate after the drops rebuilds the tables with the current schema, so
			// every partner, event and login row is lost on any version bump.
			onCreate(db);
			
		}
		/*
		 * END OF Inner Class DatabaseHelper
		 */
	}

	/**************************************************************************
	 * Events table modification and fetching functions
	 **************************************************************************/

	// Inserts a event info
	public long insertEvent(long partner_id, String date, String time,
			int rating, String comment, String timestamp) {
		// Zero means failure here, because SQLite row ids from autoincrement start at 1.
		// SQLiteDatabase.insert itself returns -1 on error without throwing, so callers may see
		// either 0 or -1.
		long retvalue = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(event_tbl_partner_id, partner_id);
			initialValues.put(event_tbl_date, date);
			initialValues.put(event_tbl_time, time);
			initialValues.put(event_tbl_rating, rating);
			initialValues.put(event_tbl_comments, comment);
			initialValues.put(event_tbl_timestamp, timestamp);
			retvalue = mDb.insert(event_tbl_name, null, initialValues);
		} catch (Exception e) {
			retvalue = 0;
		}
		return retvalue;
	}

	// Deletes a event info
	public boolean deleteEvent(long id) {
		// The id is a long concatenated into the clause, so no quoting is needed. The result is
		// true only if at least one row went.
		return mDb.delete(event_tbl_name, event_tbl_row_id + "=" + id, null) > 0;
	}

	// Deletes event info of a partner(on deleting a partner)
	public boolean deleteEventsOfPartner(long partner_id) {
		// Events are not linked by a database foreign key, so this must be called alongside
		// deletePartner to keep events from pointing at a missing partner.
		return mDb.delete(event_tbl_name, event_tbl_partner_id + "=" + partner_id, null) > 0;
	}

	// Deletes all event infos of a date (on deleting a event info (changing
	// date) )
	public boolean deleteAllEvents(String date) {
		// The date string must match the stored text exactly, since the comparison is plain text
		// equality.
		return mDb.delete(event_tbl_name, event_tbl_date + "=?",
				new String[] { String.valueOf(date) }) > 0;
	}

	// Deletes all the events
	public boolean deleteAllEvents() {
		return mDb.delete(event_tbl_name, null, null) > 0;
	}

	// Fetches event info using its date
	public Cursor fetchEventInfo(String date) throws SQLException {
		// The distinct flag is set, but row_id is in the column list, so duplicates cannot
		// collapse anyway.
		Cursor mCursor = mDb.query(true, event_tbl_name, new String[] {
				event_tbl_row_id, event_tbl_partner_id, event_tbl_date,
				event_tbl_time, event_tbl_rating, event_tbl_comments },
				event_tbl_date + "=?", new String[] { String.valueOf(date) },
				null, null, null, null);

		return mCursor;
	}

	// Fetches an event info using its id
	public Cursor fetchEventInfo(long id) throws SQLException {

		Cursor mCursor = mDb.query(true, event_tbl_name, new String[] {
				event_tbl_row_id, event_tbl_partner_id, event_tbl_date,
				event_tbl_time, event_tbl_rating, event_tbl_comments },
				event_tbl_row_id + "='" + id + "'", null, null, null, null,
				null);

		return mCursor;
	}

	public Cursor fetchPartnerEventInfo(long id) throws SQLException {

		Cursor mCursor = mDb.query(true, event_tbl_name, new String[] {
				event_tbl_row_id, event_tbl_partner_id, event_tbl_date,
				event_tbl_time, event_tbl_rating, event_tbl_comments },
				event_tbl_partner_id + "='" + id + "'", null, null, null, null,
				null);

		return mCursor;
	}

	public Cursor fetchAllEvents() throws SQLException {
		Cursor c = null;
		try {
			c = mDb.query(event_tbl_name, new String[] { event_tbl_row_id,
					event_tbl_partner_id, event_tbl_date, event_tbl_time,
					event_tbl_rating, event_tbl_comments }, null, null, null,
					null, null);
		} catch (Exception ex) {
			// On failure this prints the message and returns null, so callers must null-check the
			// cursor. If the exception message is null, the toString call itself throws.
			System.out.println(ex.getMessage().toString());
		}

		return c;
	}

	public Cursor fetchAllEventsOrderby(String order, String columnName) {
		Cursor c = null;
		try {
			c = mDb.query(event_tbl_name, new String[] { event_tbl_row_id,
					event_tbl_partner_id, event_tbl_date, event_tbl_time,
					event_tbl_rating, event_tbl_comments }, null, null, null,
					null, columnName+" "+order);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return c;
	}

	// fetches all the event dates of a month
	public Cursor fetchMonthEvents(String dateCondition) {
		Cursor c = null;
		try {
			// This matches dates ending in a space followed by dateCondition. For a stored date of
			// "5 March 2012", passing "March 2012" matches, so dates must end in month and year.
			c = mDb.query(true, event_tbl_name,
					new String[] { event_tbl_date }, event_tbl_date
							+ " like ?", new String[] { "%" + " " + dateCondition },
					null, null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		return c;
	}

	// modifies a event info
	public Boolean updateEvent(long id, long pid, String time, int rating,
			String comment, String timestamp) {
		// This stays false when the update throws or touches no row. The exception is swallowed.
		Boolean retvalue = false;
		try {
			ContentValues initialValues = new ContentValues();
			// The date is not in this update, so an edit keeps the event on its original day. Only
			// the timestamp moves.
			initialValues.put(event_tbl_partner_id, pid);
			initialValues.put(event_tbl_time, time);
			initialValues.put(event_tbl_rating, rating);
			initialValues.put(event_tbl_comments, comment);
			initialValues.put(event_tbl_timestamp, timestamp);

			retvalue = mDb.update(event_tbl_name, initialValues,
					event_tbl_row_id + "='" + id + "'", null) > 0;
		} catch (Exception e) {

		}
		return retvalue;
	}

	/**************************************************************************
	 * Partner table modification and fetching functions
	 **************************************************************************/

	// Inserts a partner info to the partner table
	public long insertPartner(String name, byte[] bs, String age,
			String relationship, String status) {

		long retvalue = 0;

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(partner_tbl_name, name);
			// A null byte array stores NULL, which the pic column allows.
			initialValues.put(partner_tbl_pic, bs);
			initialValues.put(partner_tbl_age, age);
			initialValues.put(partner_tbl_relationship, relationship);
			initialValues.put(partner_tbl_status, status);

			retvalue = mDb.insert(partner_tbl, null, initialValues);
		} catch (Exception e) {
			retvalue = 0;
		}
		
		return retvalue;
	}

	// Updates a partner info
	public Boolean updatePartner(long id, String name, String relationship,String age, String status, byte[] bs) {
		Boolean retvalue = false;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(partner_tbl_name, name);
			// The picture is always overwritten, so passing null clears an existing picture.
			initialValues.put(partner_tbl_pic, bs);
			initialValues.put(partner_tbl_age, age);
			initialValues.put(partner_tbl_relationship, relationship);
			initialValues.put(partner_tbl_status, status);

			retvalue = mDb.update(partner_tbl, initialValues,
					partner_tbl_row_id + "='" + id + "'", null) > 0;
		} catch (Exception e) {

		}

		return retvalue;
	}

	// deletes a partner info
	public boolean deletePartner(long id) {
		return mDb.delete(partner_tbl, partner_tbl_row_id + "=" + id, null) > 0;
	}

	// deletes all partners
	public boolean deleteAllPartners() {
		return mDb.delete(partner_tbl, null, null) > 0;
	}

	// fetches a partner info using its id
	public Cursor fetchPartnerInfo(long id) throws SQLException {

		Cursor mCursor =

		mDb.query(true, partner_tbl, new String[] { partner_tbl_row_id,
				partner_tbl_name, partner_tbl_pic, partner_tbl_age,
				partner_tbl_relationship, partner_tbl_status },
				partner_tbl_row_id + "='" + id + "'", null, null, null, null,
				null);

		return mCursor;
	}

	// fetches all names of partners
	public Cursor fetchPartnersName() throws SQLException {
		Cursor c = null;
		try {
			c = mDb
					.query(partner_tbl, new String[] { partner_tbl_row_id,
							partner_tbl_name, partner_tbl_pic }, null, null,
							null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return c;

	}

	/**************************************************************************
	 * Login tables modification and fetching functions
	 **************************************************************************/
	// inserts a pair of username and password
	public long insertLogincredentials(String username, String password) {

		long retvalue = 0;

		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(login_tbl_username, username);
			initialValues.put(login_tbl_password, password);

			retvalue = mDb.insert(login_tbl_name, null, initialValues);
		} catch (Exception e) {
			retvalue = 0;
		}
		
		return retvalue;
	}

	// fetches user name and password for the supplied password
	public Cursor fetchLogincredentials(String username, String password)
			throws SQLException {
		Cursor mCursor = null;
		try {
			// Only the password is filtered on; the username argument is unused. Any row with that
			// password matches.
			mCursor = mDb.query(true, login_tbl_name, new String[] {
					login_tbl_username, login_tbl_password },
					login_tbl_password + "=?",
					new String[] { String.valueOf(password) }, null,
					null, null, null);
		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}

	// fetches all the login pairs
	public Cursor fetchAllLogincredentials() throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(login_tbl_name, new String[] {
					login_tbl_username, login_tbl_password }, null, null, null,
					null, null);

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}

		return mCursor;
	}
	
	
	/**************************************************************************
	 * App Life table fetching functions
	 **************************************************************************/
	public Cursor fetchAppLifeDetails() throws SQLException {
		
		Cursor mCursor = null;
		try {
			// onCreate inserts exactly one row, so callers read the first row for the install and
			// expiry millis.
			mCursor = mDb.query(applife_tbl_name, new String[] {
					app_life_install_date, app_life_expiry_date }, null, null, null,
					null, null);

		} catch (Exception ex) {
			System.out.println(ex.getMessage().toString());
		}
		
		return mCursor;
	}
	
	/*
	 * END of DataManager class
	 */
}
