/*
 * Plays an alert sound with a vibration, choosing the sound by the command in the start intent,
 * and stops itself when the sound ends or cannot play. A new alert releases the previous player
 * first, and onDestroy releases whatever player is left.
 */
package net.cytevan.ims.free.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

/**
 * Sounds an alert: plays one of the device's default sounds and vibrates, then stops itself when
 * the sound has ended.
 */
public class KlaxonService extends Service {

	private static final String TAG = "KlaxonService";
	/**
	 * Starts at once, vibrates for 600 ms, pauses for 300 ms and vibrates for 600 ms more; the
	 * repeat index of -1 passed with it plays the pattern once.
	 */
	private static final long[] VIBRATE_PATTERN = {0, 600, 300, 600};

	private MediaPlayer mediaPlayer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Android can restart a service with a null intent, which then counts as an unknown
		// command.
		String action = (intent == null) ? null : intent.getStringExtra(Constants.ACTION);
		if ("KLAXONSERVICE.start_arrival_alarm".equals(action)) {
			soundAlert(RingtoneManager.TYPE_ALARM);
		} else if ("KLAXONSERVICE.start_advance_alarm".equals(action)) {
			soundAlert(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			// Any other command ends the service without a sound.
			stopSelf();
		}
		// If the process is killed, Android does not restart the service, so an interrupted alert
		// is not replayed.
		return START_NOT_STICKY;
	}

	private void soundAlert(int ringtoneType) {
		// A second alert arriving while one is playing replaces the first sound instead of
		// overlapping it.
		releasePlayer();
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_PATTERN, -1);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(ringtoneType));
			// The alarm stream is used for both alert types, including the notification sound.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Stopping the service leads to onDestroy, which releases the player.
					stopSelf();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			Log.e(TAG, "Unable to play the alert sound", e);
			stopSelf();
		}
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
