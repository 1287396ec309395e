package net.cytevan.ims.free.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake, with a partial wake lock, from the moment work is
 * handed to it through sendWakefulWork until doWork has returned.
 */
public abstract class AwakeIntentService extends IntentService {

	private static final String LOCK_NAME = "net.cytevan.ims.free:AwakeIntentService";
	/**
	 * One lock for every caller and service in the process.
	 */
	private static PowerManager.WakeLock lockStatic = null;

	/**
	 * Takes the wake lock and starts the service with the given intent.
	 */
	public static void sendWakefulWork(Context context, Intent intent) {
		// Taken before the service is started, so the device cannot sleep between this call and
		// doWork.
		getLock(context).acquire();
		context.startService(intent);
	}

	/**
	 * Hands the service the command in Constants.ACTION.
	 */
	public static void sendWakefulWork(Context context, Class<?> serviceClass, String action) {
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra(Constants.ACTION, action);
		sendWakefulWork(context, intent);
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			// The application context keeps the static lock from holding on to an activity.
			PowerManager powerMgr = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			lockStatic = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			// Each acquire needs its own release, so the lock stays held while any handed-over
			// work is pending.
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public AwakeIntentService(String name) {
		super(name);
	}

	/**
	 * Does the work handed to the service, on its worker thread.
	 */
	public abstract void doWork(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			doWork(intent);
		} finally {
			// Released in finally so that a doWork that throws still lets the device sleep.
			PowerManager.WakeLock lock = getLock(this);
			// Releasing a reference-counted lock that is not held throws.
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
