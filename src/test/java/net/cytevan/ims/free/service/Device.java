package net.cytevan.ims.free.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.LatLong;
import net.cytevan.ims.free.dao.DestinationDAO;

/**
 * Plays the device's part for the tests: runs the services that the app started, fires alarms
 * and delivers locations through Robolectric's system services.
 */
public class Device {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	public static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Runs every service start recorded so far, as Android hands each intent to its service, and
	 * returns the intents that started KlaxonService.
	 */
	public static List<Intent> runStartedServices() {
		List<Intent> klaxonIntents = new ArrayList<Intent>();
		Intent intent;
		// Idling first records services started by work still waiting on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (LocationService.class.getName().equals(intent.getComponent().getClassName())) {
				// LocationService runs on the test thread: create, handle the intent, destroy. No
				// worker thread is used, so its effects are complete when this returns.
				LocationService service = Robolectric.buildService(LocationService.class, intent).create().get();
				service.onHandleIntent(intent);
				service.onDestroy();
			} else {
				// Other services are not run. Their intents are returned so the caller can check
				// what would have sounded.
				klaxonIntents.add(intent);
			}
			// Idling after each intent picks up work it posted, including further service starts,
			// within the same loop.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return klaxonIntents;
	}

	/**
	 * Fires the scheduled alarm whose command is the given one; false when none is scheduled.
	 */
	public static boolean fireAlarm(String command) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// Alarms are matched on the Constants.ACTION extra of their saved intent. Only the
			// first match is fired.
			if (command.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(Constants.ACTION))) {
				alarms().fireAlarm(alarm);
				return true;
			}
		}
		return false;
	}

	public static boolean hasAlarm(String command) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (command.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra(Constants.ACTION))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets the main looper run until the condition holds, for work done on other threads.
	 */
	public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 250 rounds of 20 ms, about 5 s. It returns quietly if the condition never holds,
		// so callers assert afterwards.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The destination saved last, as the DAO reads it. */
	public static Destination latestDestination() {
		DestinationDAO dao = new DestinationDAO(app(), DestinationDAO.ACCESS_MODE_READONLY);
		Destination destination = dao.getLatestDestination();
		// The DAO is closed before returning; only the read destination is handed back.
		dao.close();
		return destination;
	}

	/** The text of a view in the given row of a list. */
	public static String rowText(ListView list, int position, int viewId) {
		// The row view is built fresh from the adapter with a null convertView, so it reflects the
		// adapter's data even if the row is off screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	public static Location location(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// An accuracy of 20 m and a timestamp of now make each fix current when it is delivered.
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public static void addDestination(int type, String name, double lat, double lng, int minutes, int state) {
		// A station id of -1 and a null address are used for destinations that are not stations.
		addDestination(type, name, lat, lng, minutes, state, -1, null);
	}

	public static void addDestination(int type, String name, double lat, double lng, int minutes, int state,
			int stationId, String address) {
		Destination destination = new Destination(type, name, state, new LatLong(lat, lng));
		destination.setAlertMinutes(minutes);
		destination.setStationId(stationId);
		destination.setAddress(address);
		DestinationDAO dao = new DestinationDAO(app(), DestinationDAO.ACCESS_MODE_READWRITE);
		dao.insert(destination);
		dao.close();
	}
}
