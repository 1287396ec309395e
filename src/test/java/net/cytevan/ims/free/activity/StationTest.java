/*
 * Drives the station flow: the intro screen opens the station list for the current network, a
 * search box filters the list, a row opens the add-station screen, and saving stores a Destination
 * whose OK result is passed back to the list and then to intro. Other tests check that an unknown
 * station id cannot be added, and that choosing another network on the preferences screen reloads
 * the list. The station data comes from the database that starting IntroActivity installs.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.service.Device;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

	/**
	 * Checking the component here makes a wrong button fail at once, rather than later when the
	 * activity is built.
	 */
	private StationListActivity openStationList(IntroActivity intro) {
		intro.findViewById(R.id.but_station).performClick();
		Intent intent = shadowOf(intro).getNextStartedActivityForResult().intent;
		assertEquals(StationListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StationListActivity.class, intent).setup().get();
	}

	@Test
	public void addStationFromFilteredList() throws Exception {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		StationListActivity stationList = openStationList(intro);
		final ListView list = stationList.getListView();
		// The default network lists 10 stations, with Baker Street first.
		assertEquals(10, list.getCount());
		assertEquals("Baker Street", Device.rowText(list, 0, R.id.name_entry));
		assertEquals("Underground (London, United Kingdom)",
				((TextView) stationList.findViewById(R.id.networkname)).getText().toString());

		((EditText) stationList.findViewById(R.id.search_box)).setText("street");
		// Filtering finishes off the main thread, so waitUntil sleeps 20 ms and idles the looper,
		// up to 250 times (about 5 s). If the count never reaches 2 it simply returns, and the
		// next assertion fails.
		Device.waitUntil(() -> list.getCount() == 2);
		assertEquals("Liverpool Street", Device.rowText(list, 1, R.id.name_entry));

		shadowOf(list).performItemClick(1);
		Intent addIntent = shadowOf(stationList).getNextStartedActivityForResult().intent;
		Activity add = Robolectric.buildActivity(AddStationActivity.class, addIntent).setup().get();
		assertEquals("Liverpool Street", ((TextView) add.findViewById(R.id.station_name)).getText().toString());
		assertEquals("Underground (London, United Kingdom)",
				((TextView) add.findViewById(R.id.network_name)).getText().toString());
		((Spinner) add.findViewById(R.id.alert_time)).setSelection(3);
		((Spinner) add.findViewById(R.id.alert_status)).setSelection(0);
		// Idling lets the spinners' selection callbacks run before the click. Position 3 gives the
		// 10 alert minutes and position 0 gives STATE_OFF, both checked below.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.but_add).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		Destination saved = Device.latestDestination();
		assertEquals(Destination.TYPE_STATION, saved.getType());
		assertEquals(51.5178, saved.getLatLng().getLatitude(), 1e-6);
		assertEquals(-0.0823, saved.getLatLng().getLongitude(), 1e-6);
		assertEquals(10, saved.getAlertMinutes());
		assertEquals(Destination.STATE_OFF, saved.getState());

		// Once the add screen's OK arrives, the station list finishes with OK itself. Intro then
		// lists the new destination, showing its alert time as "10 Mins".
		shadowOf(stationList).receiveResult(addIntent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(stationList).getResultCode());
		shadowOf(intro).receiveResult(new Intent(intro, StationListActivity.class), Activity.RESULT_OK, null);
		ListView destinations = (ListView) intro.findViewById(R.id.list);
		assertEquals(1, destinations.getCount());
		assertEquals("Liverpool Street", Device.rowText(destinations, 0, R.id.name));
		assertEquals("10 Mins", Device.rowText(destinations, 0, R.id.alert_time));
	}

	@Test
	public void unknownStationCannotBeAdded() {
		Robolectric.setupActivity(IntroActivity.class); // installs the station database
		// Id 9999 matches no station in the installed database, so the add button stays disabled.
		Intent intent = new Intent(Device.app(), AddStationActivity.class).putExtra("stationid", 9999);
		Activity add = Robolectric.buildActivity(AddStationActivity.class, intent).setup().get();
		assertFalse(add.findViewById(R.id.but_add).isEnabled());
	}

	@Test
	public void changingNetworkReloadsStations() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		StationListActivity stationList = openStationList(intro);
		stationList.findViewById(R.id.but_settings).performClick();
		Intent prefsIntent = shadowOf(stationList).getNextStartedActivityForResult().intent;
		RailNetworkPrefsActivity prefs = Robolectric.buildActivity(RailNetworkPrefsActivity.class, prefsIntent)
				.setup().get();
		ListPreference network = (ListPreference) prefs.findPreference("rail_network");
		// The list's first entry is the Paris metro, which is the network the value "12" selects,
		// as StatusSettingsTest confirms through the summary.
		assertEquals("Metro (Paris, France)", network.getEntries()[0].toString());
		network.setValue("12");
		// The preferences screen reports the change through the result code REQUEST_CHANGE_NETWORK
		// rather than RESULT_OK, and that code is what gets handed to the station list below.
		assertEquals(StationListActivity.REQUEST_CHANGE_NETWORK, shadowOf(prefs).getResultCode());

		shadowOf(stationList).receiveResult(prefsIntent, StationListActivity.REQUEST_CHANGE_NETWORK, null);
		// After the reload the list holds that network's 6 stations, with Bastille first.
		assertEquals(6, stationList.getListView().getCount());
		assertEquals("Bastille", Device.rowText(stationList.getListView(), 0, R.id.name_entry));
	}
}
