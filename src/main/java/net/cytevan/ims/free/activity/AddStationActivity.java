/*
 * Shows one station, looked up by the id in the launching intent, and adds it as a new alert
 * destination with the chosen alert time and status. onCreate reads the station and its rail
 * network through a read-only StationDAO, fills the name views, then wires the spinners and
 * buttons. The spinner listeners keep warningMinutes and alertStatus current, and addStationAlert
 * copies them into the Destination that the add button inserts. The result code tells the caller
 * whether a destination was added (RESULT_OK) or the screen was cancelled (RESULT_CANCELED).
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.bean.Station;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.StationDAO;

public class AddStationActivity extends Activity {
	
	/**
	 * Null when the lookup finds nothing. The add button is then disabled, which is what lets the
	 * click handler and addStationAlert use it unchecked.
	 */
	private Station station = null;
	/**
	 * Used only to show the network title. A missing network leaves that view as the layout
	 * defines it.
	 */
	private RailNetwork network = null;
	/**
	 * Minute values parallel to the R.array.alert_time labels, indexed by spinner position.
	 */
	private int[] alertMinsList = null;
	/**
	 * Initial value, replaced by alertMinsList[pos] when the time spinner reports its selection.
	 */
	private int warningMinutes = 5;
	/**
	 * Spinner position in R.array.alert_active, stored unchanged as the destination state.
	 */
	private int alertStatus=0;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addonestation);
        alertMinsList = getResources().getIntArray(R.array.alert_time_values);
        
        //get the station id and then station & network
		Bundle extras = getIntent().getExtras();
        // -1 is the fallback when no "stationid" extra is given; whatever station and network the
        // DAO returns for it are null-checked before display, and adding needs the station.
        int stationId = extras.getInt("stationid",-1);
        // The DAO is needed only for these two lookups and is closed before any view is filled.
        StationDAO stationDAO = new StationDAO(AddStationActivity.this,StationDAO.ACCESS_MODE_READONLY);
        station = stationDAO.getStation(stationId);
        network = stationDAO.getNetworkFromStation(stationId);
        stationDAO.close();
		
		//set station name and network name
        if(station != null) {
        	// Views are filled only for what was found, so an unknown id leaves them as the layout
        	// defines them instead of failing.
        	TextView stationView = (TextView)findViewById(R.id.station_name);
        	stationView.setText(station.getName());
        }
        if(network != null) {
        	TextView networkView = (TextView)findViewById(R.id.network_name);
        	networkView.setText(network.getFullTitle());
        }  
        
		setupSpinners();
        setupButtons();
    }
    
    private void setupSpinners() {
    	Spinner spinner = (Spinner) findViewById(R.id.alert_time);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.alert_time, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener
        (){
        	@Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
               // A position beyond the value array leaves warningMinutes as it was instead of
               // indexing past the end.
               if(alertMinsList != null && pos >= 0  && pos < alertMinsList.length) {
            	   warningMinutes = alertMinsList[pos];
               }
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // Preselects the second time entry, so an untouched form uses alertMinsList[1].
        spinner.setSelection(1);
        
        spinner = (Spinner) findViewById(R.id.alert_status);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.alert_active, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener
        (){
        	@Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
     	   			// The position doubles as the state: the first entry gives 0, the second gives
     	   			// 1.
     	   			alertStatus = pos;
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // The default status is the second entry, which is state 1.
        spinner.setSelection(1);
    }
    
    private void setupButtons() {
    	Button but = (Button)findViewById(R.id.but_add);
    	// Disabled when onCreate found no station; this is the only guard for the click handler
    	// below.
    	but.setEnabled(station != null);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// Inserts before logging and finishing, so the destination exists by the time the
    			// caller receives RESULT_OK.
    			addStationAlert();
    			
    			Map<String,String> paramMap = new HashMap<String,String>();    			
    			    			
    			// The button is only enabled when the lookup in onCreate found the station.
    			paramMap.put("station", String.valueOf(station.getId()));
    			paramMap.put("lat", String.valueOf(station.getLatLng().getLatitude()));
    			paramMap.put("lng", String.valueOf(station.getLatLng().getLongitude()));
    			// Logged under the same "addplace" event name as added places, told apart by the
    			// extra station parameter.
    			FlurryAgent.onEvent("addplace",paramMap);
    			
    			setResult(Activity.RESULT_OK);
    			finish();
    		}    		
    	});        
    	but = (Button)findViewById(R.id.but_cancel);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// Finishes without touching the database.
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		}    		
    	});     	
    }
    
    /**
     * Station destinations are TYPE_STATION and keep the station's own id, name and location; no
     * address is set.
     */
    private void addStationAlert() {
    	// Opened read-write for this one insert and closed right after.
    	DestinationDAO alertDAO = new DestinationDAO(AddStationActivity.this, DestinationDAO.ACCESS_MODE_READWRITE);
    	Destination destination = new Destination();
    	destination.setStationId(station.getId());
    	destination.setName(station.getName());
    	destination.setLatLng(station.getLatLng());
    	destination.setType(Destination.TYPE_STATION);
    	destination.setAlertMinutes(warningMinutes);
    	destination.setState(alertStatus);
    	alertDAO.insert(destination);
    	alertDAO.close();	
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Counts a page view with the analytics agent on every resume.
        FlurryAgent.onPageView();
    }  
}
