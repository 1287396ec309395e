/*
 * Drives IntroActivity under Robolectric on a fresh install, on a long-press delete and through
 * the menu items, checking the screen, the database and what the services do. Device adds
 * destinations beforehand and runs the services the screen has started, so a menu command can be
 * followed through LocationService to the notification and the KLAXONSERVICE command it sends.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;
import net.cytevan.ims.free.service.Constants;
import net.cytevan.ims.free.service.Device;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	/**
	 * On a first start the station database is installed, the empty view shows, and
	 * LocationService is asked to check the destinations.
	 */
	@Test
	public void startInstallsStationsShowsEmptyListAndChecksDestinations() {
		IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
		assertTrue(activity.getDatabasePath("station.db").exists());
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
		// The screen starts the service through the application, so the started service is read
		// from the application's shadow.
		Intent service = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals("LOCATIONSERVICE.checkdestinations", service.getStringExtra(Constants.ACTION));
	}

	@Test
	public void longPressDeletesDestination() {
		// Two destinations so the test can see the first one go and the second stay.
		Device.addDestination(2, "Home", 51.5, -0.1, 5, 1);
		Device.addDestination(2, "Work", 51.52, -0.08, 5, 1);
		IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Lets the list lay out its rows, so a first child exists to long-press.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric shows the context menu as a dialog; its only item, at index 0, is delete.
		list.showContextMenuForChild(list.getChildAt(0));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(0);

		// The list already has one row here, so the delete re-queried it without another step.
		assertEquals(1, list.getCount());
		DestinationDAO dao = new DestinationDAO(activity, DestinationDAO.ACCESS_MODE_READONLY);
		// Read back through a separate read-only connection to confirm the row is gone from the
		// database and not only from the list.
		assertEquals("Work", dao.getDestinationList(false).get(0).getName());
		dao.close();
	}

	@Test
	public void menuTestsAlertsAndStopsMonitoring() {
		IntroActivity activity = Robolectric.setupActivity(IntroActivity.class);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		shadowOf(activity).clickMenuItem(R.id.item_arrival_alert);
		// Running the started LocationService makes it post the test notification and start the
		// klaxon, whose intent is checked below.
		List<Intent> klaxon = Device.runStartedServices();
		assertEquals(activity.getString(R.string.notif_test_arr_text),
				shadowOf(shadowOf(notifications).getNotification(1337)).getContentText());
		assertEquals("KLAXONSERVICE.start_arrival_alarm", klaxon.get(0).getStringExtra(Constants.ACTION));

		shadowOf(activity).clickMenuItem(R.id.item_advance_alert);
		klaxon = Device.runStartedServices();
		assertEquals(activity.getString(R.string.notif_test_adv_text),
				shadowOf(shadowOf(notifications).getNotification(1337)).getContentText());
		assertEquals("KLAXONSERVICE.start_advance_alarm", klaxon.get(0).getStringExtra(Constants.ACTION));
		// a test alert leaves stopped monitoring stopped
		assertEquals(0, Device.alarms().getScheduledAlarms().size());
		assertEquals(LocationStatistics.RUN_STATE_STOPPED,
				new MonitorInfoPrefsDAO().getLocationStatistics(activity).getRunState());

		// Stopping leaves the run state stopped.
		shadowOf(activity).clickMenuItem(R.id.item_stop_service);
		Device.runStartedServices();
		assertEquals(LocationStatistics.RUN_STATE_STOPPED,
				new MonitorInfoPrefsDAO().getLocationStatistics(activity).getRunState());
	}
}
