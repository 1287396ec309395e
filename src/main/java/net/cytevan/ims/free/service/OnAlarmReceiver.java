package net.cytevan.ims.free.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms set by LocationService and hands it the alarm's command.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The wake lock is taken here, before the receiver returns, so the command reaches
		// LocationService with the device awake.
		AwakeIntentService.sendWakefulWork(context, LocationService.class,
				intent.getStringExtra(Constants.ACTION));
	}

	/**
	 * The command is also the intent's action, so each alarm type has its own PendingIntent and
	 * cancelling one leaves the others.
	 */
	public static PendingIntent getAlarmPendingIntent(Context context, String alarmType) {
		Intent intent = new Intent(context, OnAlarmReceiver.class);
		// Extras do not count when PendingIntents are matched, so the action is what keeps the
		// alarm types apart.
		intent.setAction(alarmType);
		intent.putExtra(Constants.ACTION, alarmType);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
}
