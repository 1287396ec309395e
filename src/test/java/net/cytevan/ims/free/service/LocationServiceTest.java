/*
 * Runs LocationService through a simulated approach to Bank: a check command asks for GPS updates
 * and sets a provider timeout, the first fix comes through those updates, and later fixes come
 * from the wake-up alarm every 30 s. Device runs the service for each start intent and returns the
 * KlaxonService intents, which show when an advance warning or arrival alert sounds. Other tests
 * switch GPS off, let the provider time out so updates move to the network provider, and stop the
 * service, which clears every alarm and update.
 */
package net.cytevan.ims.free.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import net.cytevan.ims.free.bean.Alert;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;

// instrumented, so that the app's clock is the one the test advances
@Config(instrumentedPackages = "net.cytevan.ims.free")
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	// Bank station, London
	private static final double DEST_LAT = 51.5133;
	private static final double DEST_LNG = -0.0886;
	// about 69.4 m of longitude per 0.001 degree at this latitude
	private static final double LNG_PER_METRE = 0.001 / 69.4;

	private ShadowLocationManager locations;
	/**
	 * Reads the same stored statistics, disabled providers and alerts that the service writes.
	 */
	private MonitorInfoPrefsDAO monitorInfo = new MonitorInfoPrefsDAO();

	@Before
	public void setUp() {
		locations = shadowOf(Device.locationManager());
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Bank is given 5 alert minutes, which produce the "5 minutes to Bank" advance
		// notification.
		Device.addDestination(1, "Bank", DEST_LAT, DEST_LNG, 5, 1);
	}

	private void check() {
		// sendWakefulWork only records the start; runStartedServices is what runs the service with
		// it.
		AwakeIntentService.sendWakefulWork(Device.app(), LocationService.class, "LOCATIONSERVICE.checkdestinations");
		Device.runStartedServices();
	}

	private LocationStatistics statistics() {
		return monitorInfo.getLocationStatistics(Device.app());
	}

	private NotificationManager notifications() {
		return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A fix the given number of metres west of the destination, found by the wake-up alarm. */
	private List<Intent> fixAt(double metres) {
		// Advancing the clock 30 s between fixes 300 m apart gives the service a speed of 10 m/s.
		// The offset puts each fix that many metres due west, at metres × LNG_PER_METRE degrees of
		// longitude.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER,
				Device.location(LocationManager.GPS_PROVIDER, DEST_LAT, DEST_LNG - metres * LNG_PER_METRE));
		assertTrue(Device.fireAlarm("LOCATIONSERVICE.wakeup_alarm"));
		return Device.runStartedServices();
	}

	@Test
	public void approachGivesStatisticsAdvanceWarningAndOneArrivalAlert() {
		check();
		// After a check there is one GPS update request and a pending provider timeout, and the
		// statistics show waiting-for 2.
		assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
		assertTrue(Device.hasAlarm("LOCATIONSERVICE.locprov_timeout"));
		assertEquals(2, statistics().getWaitingFor());

		// the first fix arrives through the requested updates
		locations.simulateLocation(Device.location(LocationManager.GPS_PROVIDER, DEST_LAT, DEST_LNG - 6000 * LNG_PER_METRE));
		Device.runStartedServices();
		// The first fix cancels the provider timeout and schedules the wake-up alarm.
		assertFalse(Device.hasAlarm("LOCATIONSERVICE.locprov_timeout"));
		assertTrue(Device.hasAlarm("LOCATIONSERVICE.wakeup_alarm"));

		// then 10 m/s eastwards, a fix every 30 s
		List<Intent> klaxon = null;
		// Eight fixes from 5700 m to 3600 m; at 3600 m and 10 m/s the time left is 360 s, and no
		// klaxon starts.
		for (int metres = 5700; metres >= 3600; metres -= 300) {
			klaxon = fixAt(metres);
			assertEquals(0, klaxon.size());
		}
		LocationStatistics stats = statistics();
		assertTrue(stats.getApproachDestination() > 0);
		assertEquals(3600, stats.getDistance(), 20);
		assertEquals(10, stats.getSpeed(), 0.3);
		assertEquals(360, stats.getTimeToDestination(), 15);
		assertEquals(0, shadowOf(notifications()).size());

		// The fix at 3300 m is the first to start the advance warning and post its notification.
		klaxon = fixAt(3300);
		assertEquals(1, klaxon.size());
		assertEquals("KLAXONSERVICE.start_advance_alarm", klaxon.get(0).getStringExtra(Constants.ACTION));
		assertEquals("5 minutes to Bank", shadowOf(notifications().getActiveNotifications()[0].getNotification())
				.getContentText().toString());

		// a fix moving away for a moment keeps the warning recorded: it does not sound again
		assertEquals(0, fixAt(6100).size());
		// Fixes from 3000 m down to 600 m start nothing.
		for (int metres = 3000; metres >= 600; metres -= 300) {
			assertEquals(0, fixAt(metres).size());
		}
		// At 300 m the arrival alarm starts, and at 10 m nothing sounds again, so the arrival
		// fires once.
		klaxon = fixAt(300);
		assertEquals("KLAXONSERVICE.start_arrival_alarm", klaxon.get(0).getStringExtra(Constants.ACTION));
		assertEquals("Arriving at Bank", klaxon.get(0).getStringExtra(Constants.NOTIFICATION_MESSAGE));
		assertEquals(0, fixAt(10).size());
		// the arrival replaced the advance warning in the stored alerts
		List<Alert> alerts = monitorInfo.loadAlertList(Device.app());
		assertEquals(1, alerts.size());
		assertEquals(Alert.TYPE_ARRIVING, alerts.get(0).getAlertType());
	}

	@Test
	public void providerSwitchedOffMovesUpdatesToNetwork() {
		check();
		// Idling inside runStartedServices lets the provider change reach the service, which moves
		// its update request to the network provider.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Device.runStartedServices();
		assertEquals(0, locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
	}

	@Test
	public void providerTimeoutSwitchesToNetworkAndStopCancelsEverything() {
		check();
		// The timeout fires before any fix, so GPS is marked disabled with a retry time about 900
		// 000 ms (15 minutes) ahead, checked to within 60 s.
		assertTrue(Device.fireAlarm("LOCATIONSERVICE.locprov_timeout"));
		Device.runStartedServices();
		assertEquals(0, locations.getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
		long retryAfter = monitorInfo.getDisabledProvider(Device.app(), LocationManager.GPS_PROVIDER).getRetryAfter();
		assertEquals(new Date().getTime() + 900000, retryAfter, 60000);

		// The stop command leaves no alarms or update requests, and the run state is stopped.
		AwakeIntentService.sendWakefulWork(Device.app(), LocationService.class, "LOCATIONSERVICE.stopservice");
		Device.runStartedServices();
		assertEquals(0, Device.alarms().getScheduledAlarms().size());
		assertEquals(0, locations.getLocationUpdatePendingIntents().size());
		assertEquals(LocationStatistics.RUN_STATE_STOPPED, statistics().getRunState());
	}
}
