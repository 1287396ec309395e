/*
 * Shows the saved destinations in a list and opens the other screens from buttons, rows and menus.
 * A RESULT_OK from a started screen, or a delete from the long-press menu, re-queries the list and
 * sends LocationService the check command through AwakeIntentService, which holds a wake lock
 * until the service has done the work. While the screen is resumed, a receiver listens for
 * movement and statistics broadcasts and pushes the latest position, approaching destination, time
 * to it and distance units into the adapter. The database opened in onCreate stays open until
 * onDestroy, which detaches the cursor before closing it.
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.Arrays;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.MonitorInfoDAO;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;
import net.cytevan.ims.free.db.DestinationDBOpenHelper;
import net.cytevan.ims.free.db.StationDBCreator;
import net.cytevan.ims.free.list.DestinationCursorAdapter;
import net.cytevan.ims.free.service.AwakeIntentService;
import net.cytevan.ims.free.service.Constants;
import net.cytevan.ims.free.service.LocationService;

/**
 * The main screen: lists the saved destinations, leads to the other screens and hands
 * LocationService the checks that start or stop monitoring.
 */
public class IntroActivity extends Activity {

	private static final String TAG = "IntroActivity";
	/**
	 * Request code for the edit screen opened by a row click; any screen that returns RESULT_OK
	 * makes the list refresh, whatever its request code.
	 */
	public static final int REQUEST_EDIT_DESTINATION = 4;
	private static final int MENU_DELETE = 1;

	private SQLiteDatabase db = null;
	private DestinationCursorAdapter adapter = null;
	/**
	 * Reads the monitoring state that the service stores, such as the last position and the
	 * location statistics.
	 */
	private MonitorInfoDAO monitorInfoDAO = new MonitorInfoPrefsDAO();

	/**
	 * Each movement or statistics broadcast redraws the rows with the newest monitoring figures.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateMonitorInfo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// A failed install is only logged, so the screen still opens and shows the destinations
		// even without the station data.
		try {
			StationDBCreator.createDatabaseIfNotExists(this);
		} catch (IOException e) {
			Log.e(TAG, "Unable to install the station database", e);
		}

		// Kept open for the whole life of the activity, because the adapter's cursor reads from
		// it; onDestroy closes it.
		db = new DestinationDBOpenHelper(this).getReadableDatabase();
		adapter = new DestinationCursorAdapter(this, R.layout.destinationlist_item, queryDestinations(),
				new String[] {DestinationDBOpenHelper.COLUMN_NAME}, new int[] {R.id.name});

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.emptylist));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IntroActivity.this, EditDestinationActivity.class);
				// The adapter's row id is the destination's id, narrowed to int, and the edit
				// screen reads it back as "alertid".
				intent.putExtra("alertid", (int) id);
				startActivityForResult(intent, REQUEST_EDIT_DESTINATION);
			}
		});
		registerForContextMenu(list);

		// The three screens below get -1, which Android treats as "no result wanted", so they
		// never trigger a refresh when they close.
		setupButton(R.id.but_station, StationListActivity.class, StationListActivity.REQUEST_ADD_STATION);
		setupButton(R.id.but_place, SearchPlaceActivity.class, SearchPlaceActivity.REQUEST_ADD_PLACE);
		setupButton(R.id.but_info, StatusActivity.class, -1);
		setupButton(R.id.but_settings, SettingsActivity.class, -1);
		setupButton(R.id.but_help, TourActivity.class, -1);

		// Besides re-querying, this sends the first check to LocationService so monitoring matches
		// the stored destinations as soon as the app opens.
		refreshDestinations();
	}

	private void setupButton(int buttonId, final Class<?> activityClass, final int requestCode) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(IntroActivity.this, activityClass), requestCode);
			}
		});
	}

	private Cursor queryDestinations() {
		return db.query(DestinationDBOpenHelper.TABLE_ALERT, DestinationDBOpenHelper.ALL_COLUMNS,
				null, null, null, null, null);
	}

	/**
	 * Reads the list again and lets LocationService start or stop monitoring to match it.
	 */
	private void refreshDestinations() {
		adapter.changeCursor(queryDestinations());
		sendServiceAction("LOCATIONSERVICE.checkdestinations");
	}

	private void sendServiceAction(String action) {
		AwakeIntentService.sendWakefulWork(this, LocationService.class, action);
	}

	private void updateMonitorInfo() {
		LocationStatistics locStatistics = monitorInfoDAO.getLocationStatistics(this);
		adapter.setLocation(monitorInfoDAO.getLastPosition(this));
		adapter.setApproachDestId(locStatistics.getApproachDestination());
		adapter.setApproachTimeInSecs(locStatistics.getTimeToDestination());

		String[] unitValues = getResources().getStringArray(R.array.units_values);
		String units = PreferenceManager.getDefaultSharedPreferences(this)
				.getString(SettingsActivity.DISTANCE_PREFERENCE_KEY, unitValues[0]);
		// If the stored unit is not in the array, indexOf gives -1 and max turns it into 0, the
		// first unit; for example a stored value at index 1 gives 1.
		adapter.setDistanceUnits(Math.max(0, Arrays.asList(unitValues).indexOf(units)));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen leaves the list and the service alone.
		if (resultCode == RESULT_OK) {
			refreshDestinations();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause, so broadcasts sent while
		// the screen is hidden are missed; the call to updateMonitorInfo that follows catches up
		// on them.
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_MOVEMENT);
		filter.addAction(Constants.BROADCAST_STATISTICS_UPDATE);
		registerReceiver(receiver, filter);
		updateMonitorInfo();
		FlurryAgent.onPageView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is detached before the database it reads from is closed.
		adapter.changeCursor(null);
		db.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_DELETE, 0, R.string.but_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// A separate read-write connection is opened for the delete and closed at once, because
		// the screen's own connection is read-only.
		DestinationDAO destinationDAO = new DestinationDAO(this, DestinationDAO.ACCESS_MODE_READWRITE);
		destinationDAO.delete((int) info.id);
		destinationDAO.close();
		refreshDestinations();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.app_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item only hands a command to LocationService; the service does the stopping and the
		// test alerts.
		switch (item.getItemId()) {
		case R.id.item_stop_service:
			sendServiceAction("LOCATIONSERVICE.stopservice");
			return true;
		case R.id.item_advance_alert:
			sendServiceAction("LOCATIONSERVICE.test_advance_alert");
			return true;
		case R.id.item_arrival_alert:
			sendServiceAction("LOCATIONSERVICE.test_arrival_alert");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
