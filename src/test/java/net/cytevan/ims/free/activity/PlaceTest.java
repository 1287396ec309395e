/*
 * Drives the place-search flow: the intro screen opens the search screen, a lookup goes over HTTP
 * to a local stub geocoding server, a result row opens the add screen, and saving stores a
 * Destination. Each test starts its own stub on a free port and passes its URL to
 * GoogleGeocodingService through a system property, which the After method clears. Robolectric
 * does not chain activities, so each screen is built by hand from the intent the previous one
 * started. Results are likewise passed back up the chain with receiveResult, in the order add,
 * search, intro.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.service.Device;
import net.cytevan.ims.free.service.GoogleGeocodingService;

import stubs.geocoder.GeocodingServer;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	/**
	 * Started fresh for each test; failedLookupKeepsListAndShowsMessage stops it partway through
	 * so that the next lookup fails.
	 */
	private HttpServer server;

	@Before
	public void startGeocoder() throws Exception {
		// Port 0 lets the system choose a free port, and the real port is then read back from
		// getAddress to build the URL.
		server = GeocodingServer.start(0);
		System.setProperty(GoogleGeocodingService.URL_PROPERTY,
				"http://127.0.0.1:" + server.getAddress().getPort() + GeocodingServer.PATH);
		// the lookup task runs at once, so that its result is posted before the test goes on
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopGeocoder() {
		// A delay of 0 stops the server without waiting for exchanges in progress.
		server.stop(0);
		// Clearing the property keeps this test's stub URL from reaching tests that run later in
		// the same JVM.
		System.clearProperty(GoogleGeocodingService.URL_PROPERTY);
	}

	/**
	 * Clicks the place button, takes the intent that intro started for a result, and builds the
	 * search screen from it with setup, so the search screen sees the extras that intro sent.
	 */
	private SearchPlaceActivity openSearch(IntroActivity intro) {
		intro.findViewById(R.id.but_place).performClick();
		Intent intent = shadowOf(intro).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
	}

	/**
	 * The lookup task runs during the click on the direct executor, but its result is posted to
	 * the main looper, so idling is what puts the rows and any toast in place before this returns.
	 */
	private void lookUp(SearchPlaceActivity search, String name) {
		((EditText) search.findViewById(R.id.placename)).setText(name);
		search.findViewById(R.id.but_search_place).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchPickAndSavePlace() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		SearchPlaceActivity search = openSearch(intro);
		lookUp(search, "Tower");
		ListView results = search.getListView();
		// For "Tower" the stub returns two matches, and the Eiffel Tower address is in row 1.
		assertEquals(2, results.getCount());
		assertEquals("Eiffel Tower, Champ de Mars, 75007 Paris, France", Device.rowText(results, 1, R.id.address));

		// Clicking row 1 makes the search screen start the add screen; the checks below show that
		// its intent carries both the typed name and the chosen address.
		shadowOf(results).performItemClick(1);
		Intent addIntent = shadowOf(search).getNextStartedActivityForResult().intent;
		Activity add = Robolectric.buildActivity(AddPlaceActivity.class, addIntent).setup().get();
		assertEquals("Tower", ((TextView) add.findViewById(R.id.destination_name)).getText().toString());
		assertEquals("Eiffel Tower, Champ de Mars, 75007 Paris, France",
				((TextView) add.findViewById(R.id.address)).getText().toString());
		add.findViewById(R.id.but_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// The test never sets alert minutes or state, so the values 2 and STATE_ON come from the
		// add screen's defaults.
		Destination saved = Device.latestDestination();
		assertEquals(Destination.TYPE_PLACE, saved.getType());
		assertEquals("Eiffel Tower, Champ de Mars, 75007 Paris, France", saved.getAddress());
		assertEquals(48.8584, saved.getLatLng().getLatitude(), 1e-6);
		assertEquals(2.2945, saved.getLatLng().getLongitude(), 1e-6);
		assertEquals(2, saved.getAlertMinutes());
		assertEquals(Destination.STATE_ON, saved.getState());

		// The add screen's OK goes to the search screen, then the search screen's OK goes to
		// intro, after which intro's list holds the one saved row.
		shadowOf(search).receiveResult(addIntent, Activity.RESULT_OK, null);
		shadowOf(intro).receiveResult(new Intent(intro, SearchPlaceActivity.class), Activity.RESULT_OK, null);
		ListView destinations = (ListView) intro.findViewById(R.id.list);
		assertEquals(1, destinations.getCount());
		assertEquals("Tower", Device.rowText(destinations, 0, R.id.name));
	}

	@Test
	public void rotatingDuringLookupKeepsResults() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		intro.findViewById(R.id.but_place).performClick();
		// Here the lookup is started but its posted result is not yet delivered when the rotation
		// recreates the activity.
		ActivityController<SearchPlaceActivity> search = Robolectric.buildActivity(SearchPlaceActivity.class,
				shadowOf(intro).getNextStartedActivityForResult().intent).setup();
		((EditText) search.get().findViewById(R.id.placename)).setText("Tower");
		search.get().findViewById(R.id.but_search_place).performClick();
		Configuration landscape = new Configuration(search.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		search.configurationChange(landscape);
		// The result is delivered only after the rotation, so a count of 2 on the instance that
		// search.get() now returns shows the results reach the recreated screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, search.get().getListView().getCount());
	}

	@Test
	public void addPlaceWithoutPlaceCannotSave() {
		// The intent holds only a name, with no address or coordinates, so the save button has to
		// start disabled.
		Intent intent = new Intent(Device.app(), AddPlaceActivity.class).putExtra("name", "Home");
		Activity add = Robolectric.buildActivity(AddPlaceActivity.class, intent).setup().get();
		assertFalse(add.findViewById(R.id.but_save).isEnabled());
	}

	@Test
	public void emptyNameOrNoMatchShowsMessage() {
		SearchPlaceActivity search = openSearch(Robolectric.setupActivity(IntroActivity.class));
		String message = search.getString(R.string.placename_mandatory);

		lookUp(search, "");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// With an empty name the same message appears and no progress dialog is ever shown.
		assertNull(ShadowDialog.getLatestDialog()); // no lookup started

		// Resetting the toasts means the next check can only pass on a new toast.
		ShadowToast.reset();
		lookUp(search, "Atlantis");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// A name with no match gives the same message and leaves the list empty.
		assertEquals(0, search.getListView().getCount());
	}

	@Test
	public void failedLookupKeepsListAndShowsMessage() {
		SearchPlaceActivity search = openSearch(Robolectric.setupActivity(IntroActivity.class));
		lookUp(search, "museum");
		assertEquals(2, search.getListView().getCount());
		// With the server gone the next lookup fails, yet the two rows from the earlier lookup
		// stay and the message is shown.
		server.stop(0);
		lookUp(search, "Louvre");
		assertEquals(search.getString(R.string.placename_mandatory), ShadowToast.getTextOfLatestToast());
		assertEquals(2, search.getListView().getCount());
	}
}
