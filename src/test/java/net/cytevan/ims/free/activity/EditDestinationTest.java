/*
 * Checks that a row tapped on the main screen opens the edit screen for the right destination and
 * that a saved edit shows up in that row. edit captures the intent the row click would start,
 * checks its "alertid", and builds the edit screen from it; save picks the spinner positions,
 * presses update and hands RESULT_OK back to the main screen, as Android does when a started
 * screen finishes. One destination with an address is edited as a place and one without as a
 * station.
 */
package net.cytevan.ims.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.service.Device;

@RunWith(RobolectricTestRunner.class)
public class EditDestinationTest {

	/**
	 * Reads the text of the TextView with the given id inside the view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Opens the edit screen of the given row as the main screen does. */
	private static Activity edit(IntroActivity intro, int position) {
		// The intent is taken from what the main screen asked to start, so this test covers the
		// row-click code and not only the edit screen.
		ListView list = (ListView) intro.findViewById(R.id.list);
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(intro).getNextStartedActivityForResult().intent;
		// The extra must hold the adapter's row id for that position.
		assertEquals((int) list.getItemIdAtPosition(position), intent.getIntExtra("alertid", -1));
		return Robolectric.buildActivity(EditDestinationActivity.class, intent).setup().get();
	}

	/**
	 * Positions are indexes into the spinners' entries.
	 */
	private static void save(IntroActivity intro, Activity edit, int minutesPosition, int state) {
		((Spinner) edit.findViewById(R.id.alert_time)).setSelection(minutesPosition);
		((Spinner) edit.findViewById(R.id.alert_status)).setSelection(state);
		// Runs the spinners' pending selection callbacks before update is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.but_update).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Delivering RESULT_OK makes the main screen re-query its list, which the row checks below
		// depend on.
		shadowOf(intro).receiveResult(new Intent(intro, EditDestinationActivity.class), Activity.RESULT_OK, null);
	}

	@Test
	public void editPlaceAndStation() {
		// Has an address, so its edit screen is expected to show the address row.
		Device.addDestination(2, "Museum", 51.5194, -0.127, 5, 1, -1, "British Museum, London");
		Device.addDestination(1, "Bank", 51.5133, -0.0886, 5, 1, 2, null);
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		ListView list = (ListView) intro.findViewById(R.id.list);

		// The first row is expected to be the destination added first.
		Activity place = edit(intro, 0);
		assertEquals(View.VISIBLE, place.findViewById(R.id.address_row).getVisibility());
		assertEquals("British Museum, London", text(place.getWindow().getDecorView(), R.id.address));
		EditText name = (EditText) place.findViewById(R.id.destination_name_edit);
		assertEquals("Museum", name.getText().toString());
		name.setText("Exhibition");
		// Alert time position 4 should show as "15 Mins" in the row, and state 0 changes the
		// colour of the name.
		save(intro, place, 4, 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Exhibition", text(row, R.id.name));
		assertEquals("15 Mins", text(row, R.id.alert_time));
		assertEquals(0xaabbbbbb, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());

		Activity station = edit(intro, 1);
		// A station's name is shown as fixed text and has no edit field.
		assertEquals(View.GONE, station.findViewById(R.id.destination_name_edit).getVisibility());
		assertEquals("Bank", text(station.getWindow().getDecorView(), R.id.destination_name));
		assertEquals("Underground (London, United Kingdom)", text(station.getWindow().getDecorView(), R.id.network_name));
		// Alert time position 3 should show as "10 Mins".
		save(intro, station, 3, 1);
		row = list.getAdapter().getView(1, null, list);
		assertEquals("Bank", text(row, R.id.name));
		assertEquals("10 Mins", text(row, R.id.alert_time));
	}
}
