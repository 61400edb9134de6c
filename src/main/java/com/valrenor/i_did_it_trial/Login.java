/*
 * Gates entry to SexLife behind a single password stored under the user name "appuser". onCreate
 * counts stored credentials: with none it shows a sign-up form that saves a password typed twice
 * identically, otherwise a login form that checks the typed password through
 * fetchLogincredentials. On success either path shows a progress dialog and, through timer, opens
 * SexLife after one second and finishes.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Login extends Activity {

	private Button btnPassword;
	private EditText txtPassword, txtConfirmpassword;
	/**
	 * Text for the progress dialog; set before showDialog(0) because onCreateDialog reads it.
	 */
	private String dialogMessage;
	private TextView message;
	private DataManager sexData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sexData = new DataManager(this);
		sexData.open();
		Cursor c = sexData.fetchAllLogincredentials();
		int records = c.getCount();
		c.close();
		sexData.close();

		if (records == 0) {

			// requestWindowFeature has to be called before setContentView, or Android throws when
			// the feature is requested.
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.signup_activity);
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

			message = (TextView) findViewById(R.id.message);
			txtPassword = (EditText) findViewById(R.id.password_edit);
			txtConfirmpassword = (EditText) findViewById(R.id.confirm_password_edit);
			btnPassword = (Button) findViewById(R.id.ok_button);

			dialogMessage = "Updating";

			btnPassword.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					String password = txtPassword.getText().toString();
					String confirmpwd = txtConfirmpassword.getText().toString();

					// Either field being empty is rejected before the two are compared.
					if (password.equals("") || confirmpwd.equals("")) {
						message.setText("Error in input");

					}

					else {

						if (password.equals(confirmpwd)) {

							sexData.open();
							sexData.insertLogincredentials("appuser", password);
							sexData.close();
							showDialog(0);
							message.setText("");
							// The error text is cleared, then the move to SexLife waits one
							// second.
							timer(message, "Password Saved", 0);

						}

						else {
							message.setText("Passwords are not matching");
						}

					}

				}
			});

		}

		else {

			requestWindowFeature(Window.FEATURE_LEFT_ICON);
			setContentView(R.layout.login_activity);
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

			message = (TextView) findViewById(R.id.message);
			txtPassword = (EditText) findViewById(R.id.password_edit);
			btnPassword = (Button) findViewById(R.id.ok_button);
			dialogMessage = "Checking";

			btnPassword.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					String password = txtPassword.getText().toString();

					sexData.open();
					Cursor c = sexData.fetchLogincredentials("appuser", password);

					// Any matching row counts as a successful login.
					if (c.getCount() > 0) {
						message.setText("");
						showDialog(0);
						timer(message, "Login Successfull", 0);

					}

					else {
						message.setText("Login Failed!");
					}
					c.close();
					sexData.close();

				}

			});
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The id is ignored; every dialog is an indeterminate progress dialog, and cancelling it
		// finishes this activity.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(dialogMessage);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				Login.this.finish();
			}
		});
		return dialog;

	}

	private void timer(final TextView message, final String msgcontent, final int load) {

		// One-shot one-second delay: onTick does nothing and onFinish acts only when load is 0,
		// opening SexLife and finishing Login so it is left off the back stack.
		new CountDownTimer(1000, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {

				if (load == 0) {

					Intent intent = new Intent(Login.this, SexLife.class);
					startActivity(intent);
					finish();

				}
			}

		}.start();

	}

}
