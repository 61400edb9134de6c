/*
 * Shared by the Robolectric tests. Most test steps call settle, through start or directly, so the
 * app's background threads finish and their main-thread posts run before views are read. The data,
 * sql, partner and event helpers open the app's database and close it again, and they return the
 * row ids that tests later pass as extras or compare with columns.
 */
package com.valrenor.i_did_it_trial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/** Test helpers: starting screens, waiting for their worker threads, seeding the database. */
final class Screens {

	private Screens() {
	}

	/** Waits for the app's worker threads, then runs what they posted to the main thread. */
	static void settle() throws InterruptedException {
		// Threads started without a name are called "Thread-" plus a number. Each one is joined
		// for up to five seconds before the main looper runs. Running the looper before the joins
		// would miss results the threads post late.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Thread-"))
				thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) throws InterruptedException {
		// setup drives the activity through create, start and resume, so its views and listeners
		// exist on return.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the screen that the given one asked for last. */
	static Activity next(Activity from) throws Exception {
		// This takes, and consumes, the last intent the screen started, and starts the activity
		// that intent names.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static DataManager data() {
		// open returns the DataManager itself, so callers can use it at once and must close it.
		return new DataManager(RuntimeEnvironment.getApplication()).open();
	}

	static SQLiteDatabase sql() {
		// A DataManager is opened and closed first. Then the file Partner_Db is opened read-write
		// with plain SQLite; the caller must close it.
		data().close();
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("Partner_Db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
	}

	static byte[] picture() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// A blank 120 by 120 bitmap compressed as JPEG at quality 75, the same settings AddPartner
		// uses.
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, stream);
		return stream.toByteArray();
	}

	static long partner(String name) {
		DataManager data = data();
		// Seeded partners all have age "30" and relation "Friend", which the edit test expects
		// back.
		long id = data.insertPartner(name, picture(), "30", "Friend", "include");
		data.close();
		return id;
	}

	static long event(long partner, String date, String time, int rating, String comments, long timestamp) {
		DataManager data = data();
		// The timestamp is stored as its decimal text, so 1000 becomes "1000".
		long id = data.insertEvent(partner, date, time, rating, comments, String.valueOf(timestamp));
		data.close();
		return id;
	}
}
