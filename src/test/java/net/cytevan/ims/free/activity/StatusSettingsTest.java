/*
 * Checks that the status screen shows the LocationStatistics saved through MonitorInfoPrefsDAO,
 * and that a BROADCAST_STATISTICS_UPDATE refreshes an open screen. The settings tests check that
 * the unit and rail network choices show as summaries, and that the unit choice changes how a
 * status screen opened afterwards formats distance and speed. The last test empties the network
 * table, and both network screens then show no summary.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;
import net.cytevan.ims.free.service.Constants;
import net.cytevan.ims.free.service.Device;

@RunWith(RobolectricTestRunner.class)
public class StatusSettingsTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Statistics as LocationService leaves them while a destination is approached. */
	private static void approaching() {
		// These values render as "Running (Idle)", a last fix 400 days after the epoch, 1500 m at
		// bearing 92, 10 m/s and 3750 s to go; approach destination 1 is the Bank row each test
		// adds first.
		LocationStatistics stats = new LocationStatistics();
		stats.setRunState(1);
		stats.setWaitingFor(1);
		stats.setLocationProvider("gps");
		stats.setLastFixTime(1000L * 3600 * 24 * 400);
		stats.setApproachDestination(1);
		stats.setDistance(1500);
		stats.setTravelBearing(92);
		stats.setSpeed(10);
		stats.setTimeToDestination(3750);
		new MonitorInfoPrefsDAO().saveLocationStatistics(Device.app(), stats);
	}

	@Test
	public void statusShowsStoppedThenTheApproachOnUpdate() {
		Device.addDestination(1, "Bank", 51.5133, -0.0886, 5, 1);
		Activity status = Robolectric.setupActivity(StatusActivity.class);
		// Before any statistics have been saved, the screen shows "Stopped".
		assertEquals("Stopped", text(status, R.id.status));

		approaching();
		// The broadcast sent through the activity's own context reaches its receiver once the main
		// looper is idled.
		status.sendBroadcast(new Intent(Constants.BROADCAST_STATISTICS_UPDATE));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Running (Idle)", text(status, R.id.status));
		assertEquals("Gps", text(status, R.id.locator));
		assertEquals(new java.text.SimpleDateFormat("d MMM HH:mm:ss").format(new java.util.Date(1000L * 3600 * 24 * 400)),
				text(status, R.id.lastfix));
		assertEquals("Bank", text(status, R.id.destination));
		// 1500 m shows as "1.5 km", and bearing 92 rounds to E.
		assertEquals("1.5 km E", text(status, R.id.distance));
		// 10 m/s × 3.6 = 36.0 km/h.
		assertEquals("36.0 km/h", text(status, R.id.speed));
		// 3750 s is 62.5 minutes, shown as 1 hour and 2 whole minutes.
		assertEquals("1 hour 2 mins", text(status, R.id.timetorun));
	}

	@Test
	public void settingsShowChoicesAndUnitsReachStatus() {
		Device.addDestination(1, "Bank", 51.5133, -0.0886, 5, 1);
		Robolectric.setupActivity(IntroActivity.class); // installs the station database
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference units = (ListPreference) settings.findPreference(SettingsActivity.DISTANCE_PREFERENCE_KEY);
		ListPreference network = (ListPreference) settings.findPreference(SettingsActivity.RAIL_NETWORK_PREFERENCE_KEY);
		// The defaults are metric units and the London Underground.
		assertEquals("Kilometres and metres", units.getSummary());
		assertEquals("Underground (London, United Kingdom)", network.getSummary());

		units.setValue("imperial");
		network.setValue("12");
		assertEquals("Miles and yards", units.getSummary());
		assertEquals("Metro (Paris, France)", network.getSummary());

		approaching();
		// This status screen is opened only after the settings change, so it picks up imperial
		// units without any broadcast.
		Activity status = Robolectric.setupActivity(StatusActivity.class);
		// 1500 m / 0.9144 = 1640.4 yd, below a mile, so yards are kept; 10 m/s is 36 000 m/h /
		// 1609.344 = 22.37, shown as 22.4 mph.
		assertEquals("1640 yd E", text(status, R.id.distance));
		assertEquals("22.4 mph", text(status, R.id.speed));
	}

	@Test
	public void networkScreensOpenWithNoNetworks() {
		Robolectric.setupActivity(IntroActivity.class); // installs the station database
		// Opens the installed station database directly and deletes every network row, so both
		// screens below have nothing to summarise.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Device.app().getDatabasePath("station.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.delete("network", null, null);
		db.close();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertNull(settings.findPreference(SettingsActivity.RAIL_NETWORK_PREFERENCE_KEY).getSummary());
		RailNetworkPrefsActivity prefs = Robolectric.setupActivity(RailNetworkPrefsActivity.class);
		assertNull(prefs.findPreference("rail_network").getSummary());
	}
}
