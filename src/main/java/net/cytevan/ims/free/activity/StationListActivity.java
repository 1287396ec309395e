/*
 * Lists the stations of the selected rail network from the local SQLite database, narrowed as the
 * user types in the search box. getNetworkPreference reads the network id from the default shared
 * preferences, writes a default when none is set, and looks up the network's title.
 * getStationListCursor then queries the station table for that id, ordered by name. Picking a
 * station opens AddStationActivity, and its OK result closes this screen with OK too. The settings
 * button opens the network preferences, and a result code equal to REQUEST_CHANGE_NETWORK reloads
 * the list for the new network.
 */
package net.cytevan.ims.free.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.dao.StationDAO;
import net.cytevan.ims.free.db.StationDBOpenHelper;
import net.cytevan.ims.free.list.StationCursorAdapter;

public class StationListActivity extends ListActivity {

	/**
	 * Request code used when opening AddStationActivity for a picked station.
	 */
	public static final int REQUEST_ADD_STATION = 2;
	/**
	 * In onActivityResult this is compared against the result code, not the request code.
	 */
	public static final int REQUEST_CHANGE_NETWORK = 3;
	
    /**
     * Current station cursor; getStationListCursor both stores it here and returns it.
     */
    private Cursor cursor = null;
	private StationCursorAdapter adapter = null;
	private EditText filterText = null;
	private TextWatcher filterTextWatcher = null;
	
	private String networkIdStr = null;
	private String networkName = null;
	private TextView networkNameView = null;

	/**
	 * Readable database opened in onCreate and closed in onDestroy.
	 */
	private SQLiteDatabase db = null;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.stationlist);
		networkNameView = (TextView)findViewById(R.id.networkname);
		
		filterTextWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {			
			}

			public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {			
			}

			public void onTextChanged(CharSequence s, int start, int before,
				int count) {
				// Each keystroke re-filters the adapter with the full current text of the box.
				adapter.getFilter().filter(s);
			}
		};
		
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);

		String[] columns = new String[] { "name" };
		int[] to = new int[] { R.id.name_entry };

		StationDBOpenHelper dbHelper = new StationDBOpenHelper(this);
		db = dbHelper.getReadableDatabase();

		// Must run before the query, which uses networkIdStr as its selection argument.
		getNetworkPreference();

		//--- Initially get station names for selected network ---
		cursor = getStationListCursor();

		adapter = new StationCursorAdapter(this, R.layout.stationlist_item, cursor, columns, to);			
		setListAdapter(adapter);
		adapter.setNetworkPreference(networkIdStr);
		
		setupButtons();
	}

	private Cursor getStationListCursor() {

		String[] selectionArgs = { networkIdStr };
		String selector = "network_id = ?";

		// The id is bound as an argument instead of being written into the SQL; a null column list
		// returns every column.
		cursor = db.query("station", null, selector,
			selectionArgs, null, null, "name ASC");

		return cursor;
	}
	
	private void setupButtons() {
		ImageButton settingsBut = (ImageButton)findViewById(R.id.but_settings);
		settingsBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

    			Intent myIntent = new Intent(v.getContext(),
    				RailNetworkPrefsActivity.class);
    			// Request code 0; only the result code is checked on return.
    			startActivityForResult(myIntent, 0);
            }
        });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//--- Return a 'done' result to calling activity ---
		if (resultCode == RESULT_OK) {
			// An added station closes this list as well, passing OK on to its caller.
			setResult(RESULT_OK);
			finish();
			
		} else if (resultCode == REQUEST_CHANGE_NETWORK) {
			// Re-reads the preference, points the adapter at the new network's cursor and
			// refreshes the list; the title label is refreshed separately in onResume.
			getNetworkPreference();
			adapter.setNetworkPreference(networkIdStr);
			adapter.changeCursor(getStationListCursor());
			cursor.requery();
			adapter.notifyDataSetChanged();
		}		
	}
		
	@Override
	protected void onResume() {
		super.onResume();

		getNetworkPreference();
		networkNameView.setText(networkName);

		FlurryAgent.onPageView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Both the adapter's database and this activity's db are closed here, and the text watcher
		// is removed last.
		adapter.closeDatabase();

		if (db != null) {
			db.close();
		}
		filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		
		Intent myIntent = new Intent(view.getContext(), AddStationActivity.class);
		
		//--- Launch the add station activity for the selected station ---
		Bundle bundle = new Bundle();
		// The list row id is narrowed to int and passed as the station's id.
		bundle.putInt("stationid", (int)id);
		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, REQUEST_ADD_STATION);
	}
	
	private void getNetworkPreference() {
	   	// Reading with a "-1" default tells an unset preference apart from a stored one.
	   	networkIdStr =  PreferenceManager.getDefaultSharedPreferences(this)
    		.getString(SettingsActivity.RAIL_NETWORK_PREFERENCE_KEY,"-1");
    	
    	//--- If no value set in preferences then default network ---
        if ("-1".equals(networkIdStr)) {
            // commit writes synchronously, so the re-read below sees "11".
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(
            	SettingsActivity.RAIL_NETWORK_PREFERENCE_KEY, "11").commit();
        }
        
    	networkIdStr =  PreferenceManager.getDefaultSharedPreferences(this)
    		.getString(SettingsActivity.RAIL_NETWORK_PREFERENCE_KEY,"11");

    	
    	// The DAO is opened only for this lookup and is closed before the title is taken from the
    	// returned network.
    	StationDAO stationDAO = new StationDAO(this, StationDAO.ACCESS_MODE_READONLY);

    	RailNetwork network = stationDAO.getNetwork(networkIdStr);
    	stationDAO.close();
    	
    	networkName = network.getFullTitle();
	}
}
