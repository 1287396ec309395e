/*
 * Turns the broadcasts from the location manager into commands for LocationService. A new location
 * is forwarded with the location attached, a provider being switched off becomes a disabled
 * command, and anything else is dropped. Only forwarded work takes the wake lock through
 * sendWakefulWork.
 */
package net.cytevan.ims.free.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Receives the location updates requested by LocationService and hands them to it.
 */
public class OnLocationUpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent work = new Intent(context, LocationService.class);
		// A broadcast that carries a location is handled first, even if it also has a provider
		// flag.
		if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
			Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
			work.putExtra(Constants.ACTION, "LOCATIONSERVICE.locationchange");
			work.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
		} else if (!intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)) {
			work.putExtra(Constants.ACTION, "LOCATIONSERVICE.locprov_disabled");
		} else {
			// For example, a provider being switched on returns here, so no service start and no
			// wake lock follow.
			return;
		}
		AwakeIntentService.sendWakefulWork(context, work);
	}

	/**
	 * Every call builds an equal intent with request code 0, so callers get the same PendingIntent
	 * and can use it to both request and cancel updates.
	 */
	public static PendingIntent getLocationUpdatePendingIntent(Context context) {
		Intent intent = new Intent(context, OnLocationUpdateReceiver.class);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
