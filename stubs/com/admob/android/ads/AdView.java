// Stand-in for the ad service's banner: a plain placeholder that fetches nothing.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
	}

	/**
	 * Fetches nothing, unlike the real AdView.
	 */
	public void requestFreshAd() {
	}
}
