/*
 * Covers both modes of the Login screen. On first start it signs up: it checks the password and
 * its confirmation and stores them under the user "appuser". Once credentials exist it checks the
 * typed password against them. In both modes a progress dialog shows first, and the main menu
 * (SexLife) starts only after the main looper runs for about a second.
 */
package com.valrenor.i_did_it_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void signUpOnFirstStartChecksBothFieldsAndOpensTheMainMenu() throws Exception {
		Login login = Screens.start(Login.class, new Intent());
		TextView message = (TextView) login.findViewById(R.id.message);
		EditText password = (EditText) login.findViewById(R.id.password_edit);
		EditText confirm = (EditText) login.findViewById(R.id.confirm_password_edit);
		Button ok = (Button) login.findViewById(R.id.ok_button);

		// With the confirmation still empty the input is rejected. A different confirmation then
		// gives the mismatch message.
		password.setText("secret");
		ok.performClick();
		assertEquals("Error in input", message.getText().toString());

		confirm.setText("other");
		ok.performClick();
		assertEquals("Passwords are not matching", message.getText().toString());

		confirm.setText("secret");
		ok.performClick();
		DataManager data = Screens.data();
		// Matching fields store the credentials, which can then be fetched with the same user and
		// password.
		Cursor stored = data.fetchLogincredentials("appuser", "secret");
		assertEquals(1, stored.getCount());
		stored.close();
		data.close();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Updating", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Nothing has started yet, because the move to the menu is posted for later on the main
		// thread.
		assertNull(shadowOf(login).getNextStartedActivity());

		// Advancing the main looper by one second runs that posted step, which starts SexLife and
		// finishes Login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(SexLife.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithTheStoredPassword() throws Exception {
		DataManager data = Screens.data();
		data.insertLogincredentials("appuser", "secret");
		data.close();
		Login login = Screens.start(Login.class, new Intent());
		// With credentials already stored, the layout has no confirmation field, which is what
		// puts the screen in login mode.
		assertNull(login.findViewById(R.id.confirm_password_edit));
		TextView message = (TextView) login.findViewById(R.id.message);
		EditText password = (EditText) login.findViewById(R.id.password_edit);
		Button ok = (Button) login.findViewById(R.id.ok_button);

		password.setText("wrong");
		ok.performClick();
		assertEquals("Login Failed!", message.getText().toString());

		password.setText("secret");
		ok.performClick();
		// A correct password shows "Checking" and, after the same one-second delay, opens the
		// menu.
		assertEquals("Checking", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(SexLife.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
