/*
 * Shows the guide layout and does nothing else.
 */
package com.valrenor.i_did_it_trial;

import android.app.Activity;
import android.os.Bundle;

public class Guide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
	}
}
