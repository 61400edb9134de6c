package com.valrenor.i_did_it_trial;

import android.view.animation.Animation;
import android.view.animation.Transformation;

// Unfolds a panel downwards from its top edge.
public class ViewAnim extends Animation {

	public ViewAnim() {
		setDuration(300);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Height grows from 0 to full size over 300 ms while width stays unchanged.
		t.getMatrix().setScale(1, interpolatedTime);
	}
}
