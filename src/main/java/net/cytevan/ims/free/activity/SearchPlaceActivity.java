/*
 * Lets the user type a place name, looks it up through a geocoding service off the UI thread, and
 * lists the matching addresses; tapping one sends it on to AddPlaceActivity. A search, started
 * from the button or the keyboard action, runs a fresh GeocodeLookupTask. The task shows a
 * progress dialog, calls the service in the background, and then refills PlaceListAdapter through
 * populateArrayAdapter on the UI thread. lastPlaceList holds the latest results so they can be
 * written to and read back from the instance-state bundle. An OK result from the add screen is
 * passed back to this screen's caller and ends this screen.
 */
package net.cytevan.ims.free.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Place;
import net.cytevan.ims.free.service.GeocodingService;
import net.cytevan.ims.free.service.GoogleGeocodingService;

public class SearchPlaceActivity extends ListActivity {
	/**
	 * Request code used when starting AddPlaceActivity; onActivityResult does not check it and
	 * reacts only to the result code.
	 */
	public static final int REQUEST_ADD_PLACE = 1;
	
	private static final String TAG = SearchPlaceActivity.class.getSimpleName();
	
	private GeocodingService geocodeService = null;
	private PlaceListAdapter adapter = null;
	/**
	 * The result list currently shown, set only by populateArrayAdapter; it stays null until a
	 * first search or restore, and while null nothing is saved.
	 */
	private List<Place> lastPlaceList = null;
	private EditText placenameView = null;
	
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.placelist);
		
		placenameView = (EditText)findViewById(R.id.placename);
		placenameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				handleSearchClick();
				// Returning false leaves the editor action unconsumed, so the editor's default
				// handling still runs after the search has started.
				return false;
			}
		});
		
		// The adapter keeps this same list as its backing store, so PlaceListAdapter.getView reads
		// rows from whatever clear and add leave in it.
		List<Place> placeList = new ArrayList<Place>();
		adapter = new PlaceListAdapter(this, R.layout.placelist_item, placeList);

		setListAdapter(adapter);
		// One service instance is created here and handed to every lookup task.
		geocodeService = new GoogleGeocodingService();
		setupButtons();
		
	}
		
	private void setupButtons() {
		ImageButton searchBut = (ImageButton)findViewById(R.id.but_search_place);
		searchBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			handleSearchClick();
            }
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		//--- Return a 'done' result to calling activity ---
		if (resultCode == RESULT_OK) {
			// When AddPlaceActivity reports success, the OK is passed up to whoever started this
			// screen and this screen closes, so the search-and-add chain unwinds in one step; any
			// other result keeps the list on screen.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		// Restores the last results under the same "placelist" key that onSaveInstanceState
		// writes, so a recreated screen does not repeat the lookup; a rotation keeps this screen
		// (see the manifest's configChanges), so a running lookup still reports to it.
		List<Place> placeList = state.getParcelableArrayList("placelist");
		if (placeList != null) {
			populateArrayAdapter(placeList);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (lastPlaceList != null) {
			// Uses the same "placelist" key that onRestoreInstanceState reads.
			outState.putParcelableArrayList("placelist", (ArrayList) lastPlaceList);
		}
	}


	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {

		// This changes the Place object held by the adapter itself, and the name comes from the
		// current box text, which may differ from the text that was searched.
		Place place = adapter.getItem(position);

		//--- Combine entered name with address ---
		place.setName(placenameView.getText().toString());
		
		Intent myIntent = new Intent(view.getContext(), AddPlaceActivity.class);
		
		//--- Pass place on to the add place activity ---
		Bundle bundle = new Bundle();
		bundle.putParcelable("place", place);
		myIntent.putExtras(bundle);
		// The request code routes the outcome back to onActivityResult.
		startActivityForResult(myIntent, REQUEST_ADD_PLACE);		
	}

	/**
	 * Handles search button click. Does a geocode lookup on
	 * the entered place name.
	 */
	private void handleSearchClick() {
		String placename = placenameView.getText().toString();
		// Empty text shows a toast and starts no lookup.
		if ((placename != null) && (placename.length() > 0)) {
			// A new task is made for each search because an AsyncTask instance can run only once;
			// setContext and setGeocoder must come before execute, since onPreExecute and
			// doInBackground use them.
			GeocodeLookupTask geocodeTask = new GeocodeLookupTask();
			geocodeTask.setContext(this);
			geocodeTask.setGeocoder(geocodeService);
			geocodeTask.execute(placename);
		} else {
			Toast.makeText(getApplicationContext(), R.string.placename_mandatory,
				Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void populateArrayAdapter(List<Place> placeList) {
		
		// Clearing first means the list is replaced, not appended to: three old results followed
		// by two new ones leave two rows.
		adapter.clear();
		for (Place place : placeList) {
			adapter.add(place);
		}
		// Keeps the list given by the caller, not the adapter's backing list, for
		// onSaveInstanceState.
		lastPlaceList = placeList;
	}
	
	
	/**
	 * Shows only each Place's address, in the row layout passed in as rowId.
	 */
	class PlaceListAdapter extends ArrayAdapter<Place> {
		
		private List<Place> placeList = null;
		private int rowId;
		
		public PlaceListAdapter(Context context, int rowId, List<Place> placeList) {
			super(context, rowId, placeList);
			this.rowId = rowId;
			this.placeList = placeList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;
			// Recycled rows are reused and only new rows are inflated; passing false keeps the
			// inflated view from being attached to parent, which the ListView does itself.
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(rowId, parent, false);
			}
			
			//--- Populate address ---
			TextView addressTV = (TextView)rowView.findViewById(R.id.address);
			// placeList is the list that ArrayAdapter works on, so position indexes the same items
			// the adapter reports.
			addressTV.setText(placeList.get(position).getAddress());
			
			return rowView;
		}
	}
	
	/**
	 * Runs one geocode lookup: onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs on a worker thread.
	 */
	class GeocodeLookupTask extends AsyncTask<String, Void, List<Place>> {
		
		private Context context = null;
		private ProgressDialog dialog = null;
		private GeocodingService geocoder = null;
		
		@Override
		protected void onPreExecute() {
			// An indeterminate dialog stays up until onPostExecute cancels it.
			dialog = ProgressDialog.show(context, "Looking up place",
				"Please wait...", true);
		}
		
		
		@Override
		protected void onPostExecute(List<Place> placeList) {
			
			// A null result counts as no results and leaves the previous rows in place.
			boolean noResults = true;
			
			if (placeList != null) {
				populateArrayAdapter(placeList);
				noResults = (placeList.size() == 0);
			}
			// The list is refreshed even when the result was null.
			adapter.notifyDataSetChanged();
			dialog.cancel();
			dialog = null;
			
			//--- If no geocode results then display a message ---
			if (noResults) {
				Toast.makeText(context, R.string.placename_mandatory,
					Toast.LENGTH_LONG).show();
			}
		}		
		
		@Override
		protected List<Place> doInBackground(String... params) {
			// Only the first parameter is used; handleSearchClick passes exactly one name.
			return geocoder.lookupPlace(params[0]);
		}
		
		
		public void setContext(Context context) {
			this.context = context;
		}

		public void setGeocoder(GeocodingService geocoder) {
			this.geocoder = geocoder;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics page view each time the screen comes to the front.
		FlurryAgent.onPageView();
	}
}
