// Stand-in for the ad service's AdManager: no ad service is reached from here.
package com.admob.android.ads;

public class AdManager {

	public static void setTestDevices(String[] devices) {
	}
}
