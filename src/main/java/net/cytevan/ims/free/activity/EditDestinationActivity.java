/*
 * Loads one saved destination by the id in the launching intent and lets the user change its alert
 * time, its alert status and, for places, its name. onCreate fetches the destination through a
 * read-only DestinationDAO. It then shows either the station layout (fixed name, network row) or
 * the place layout (editable name, address row). The spinner listeners write each selection
 * straight into the loaded Destination, so that object holds the edit state. The update button
 * stores that object through a read-write DAO and returns its id. Cancel returns without writing,
 * which discards the in-memory changes.
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.StationDAO;

public class EditDestinationActivity extends Activity {
	
	private Spinner alertTimeSpinner = null;
	private Spinner alertStatusSpinner = null;
	private Spinner notifyArrivalSpinner = null;
	/**
	 * Loaded in onCreate, then changed in place by the spinners and the name check before it is
	 * written back whole.
	 */
	private Destination destination = null;
	/**
	 * Full title of the station's network. It stays null for places and for stations whose network
	 * is not found.
	 */
	private String networkName = null;
	private int[] alertMinsList = null;
	/**
	 * Points at whichever view shows the name: the read-only TextView for a station, or the
	 * EditText for any other type. updateDestinationAlert reads it back only for places.
	 */
	private TextView destinationNameText = null;
	/**
	 * Stored name, used when the edited name is left blank.
	 */
	private String origName = null;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.editdestination);
        alertMinsList = getResources().getIntArray(R.array.alert_time_values);
        
        //retrieve destination, set editable fields to values set in the destination
        Bundle extras = getIntent().getExtras();
        // -1 is the fallback id when the intent carries no "alertid" extra.
        int alertId = extras.getInt("alertid",-1);
        DestinationDAO alertDAO = new DestinationDAO(EditDestinationActivity.this,DestinationDAO.ACCESS_MODE_READONLY);
    	destination = alertDAO.getDestination(alertId);
    	alertDAO.close();
    	
    	origName = destination.getName();
    	
    	if(destination != null) {    		
    		// set the text fields and destination type images based on whether it's a station or place
    		TextView desttypename = (TextView)findViewById(R.id.desttypename);
    		ImageView desttypeicon = (ImageView)findViewById(R.id.desttypeicon);
			// A station shows a read-only name and the network row. Every other type gets
			// an editable name and an address row.
			if(destination.getType() == Destination.TYPE_STATION) {
    			destinationNameText = (TextView)findViewById(R.id.destination_name);
    			destinationNameText.setVisibility(View.VISIBLE);
    			// The edit field is hidden, so a station's name cannot be changed on this screen.
    			EditText editView = (EditText)findViewById(R.id.destination_name_edit);
    			editView.setVisibility(View.GONE);
	            StationDAO stationDAO = new StationDAO(EditDestinationActivity.this,StationDAO.ACCESS_MODE_READONLY);
	            // The network is found from the destination's station id, and its row is shown
	            // only when a network comes back.
	            RailNetwork network = stationDAO.getNetworkFromStation(destination.getStationId());
		        stationDAO.close();
		        if(network != null) {
		        	networkName = network.getFullTitle();
		        	TextView networkNameText = (TextView)findViewById(R.id.network_name);
		        	networkNameText.setText(networkName);
		        	TableRow row = (TableRow)findViewById(R.id.network_row);
		        	row.setVisibility(View.VISIBLE);
		        }
		        
		        desttypename.setText(R.string.label_station);
		        desttypeicon.setImageResource(R.drawable.icon_station);
    		}
    		else {
    			// is a place, its name can be edited
    			EditText editView = (EditText)findViewById(R.id.destination_name_edit);
    			editView.setVisibility(View.VISIBLE);
    			// EditText is a TextView, so the same field serves both to display the name and to
    			// read back the typed name later.
    			destinationNameText = editView;
    			TextView textView = (TextView)findViewById(R.id.destination_name);
    			textView.setVisibility(View.GONE);
    			
    			desttypename.setText(R.string.label_place);
		        desttypeicon.setImageResource(R.drawable.icon_place);
		        
    			TextView address = (TextView)findViewById(R.id.address);
    			// The address comes from the stored destination, not from a fresh lookup.
    			address.setText(destination.getAddress());
    			TableRow addressRow = (TableRow)findViewById(R.id.address_row);
    			addressRow.setVisibility(View.VISIBLE);
    		}
    		// Both layouts start with the stored name.
    		destinationNameText.setText(origName);
    	}
		
    	setupButtons();
		setupSpinners();
	}
	
	private void setupButtons() {
    	Button but = (Button)findViewById(R.id.but_update);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// The update is written before the result is set, so the caller can reload the
    			// destination by the returned id.
    			updateDestinationAlert();
    			
    			Intent myIntent = new Intent(); 
                Bundle bundle = new Bundle();
                // Returns the id under "alertid", the same key this activity reads its input from.
                bundle.putInt("alertid", destination.getId());
                myIntent.putExtras(bundle);
                setResult(RESULT_OK,myIntent);
    			finish();
    		}    		
    	});
    	
    	but = (Button)findViewById(R.id.but_cancel);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// The spinner edits live only in the loaded object, so finishing here without
    			// update discards them.
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		}    		
    	});     	
    }
	
    private void setupSpinners() {
    	alertTimeSpinner = (Spinner) findViewById(R.id.alert_time);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.alert_time, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alertTimeSpinner.setAdapter(adapter);
        alertTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener
        (){
        	@Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
               if(alertMinsList != null && pos >= 0  && pos < alertMinsList.length) {
            	   // Changes the loaded destination directly; nothing is stored until update is
            	   // pressed.
            	   destination.setAlertMinutes(alertMinsList[pos]);
               }
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // Selects the entry whose minutes equal the stored value. For example, with values {5, 10,
        // 15} and 10 stored, index 1 is selected. With no match the spinner keeps its first entry.
        for(int i=0;i<alertMinsList.length;i++) {
        	if(destination.getAlertMinutes() == alertMinsList[i]) {
        		alertTimeSpinner.setSelection(i);
        		break;
        	}
        }
        
        alertStatusSpinner = (Spinner) findViewById(R.id.alert_status);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.alert_active, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alertStatusSpinner.setAdapter(adapter);
        alertStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener
        (){
        	@Override
            public void onItemSelected(AdapterView parent, View v, int pos, long id) {
     	   			// The spinner position is the state, matching how the add screens store
     	   			// alertStatus.
     	   			destination.setState(pos);
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // The stored state is used directly as the position, so it must lie within the entries of
        // R.array.alert_active.
        alertStatusSpinner.setSelection(destination.getState());        
    }

    private void updateDestinationAlert() {
    	// Only place names are read back from the screen; station names never change
    	// here.
    	if(destination.getType()==Destination.TYPE_PLACE) {
    		String newName = destinationNameText.getText().toString();
    		// A name of only spaces, such as "  ", trims to length 0 and falls back to origName.
    		if(newName ==null || newName.trim().length()==0)
            	newName = origName;
    		destination.setName(newName);
    	}
    	// Opened read-write only for this update and closed straight after.
    	DestinationDAO alertDAO = new DestinationDAO(EditDestinationActivity.this, DestinationDAO.ACCESS_MODE_READWRITE);
		alertDAO.updateDestination(destination);
		alertDAO.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view with the analytics agent on each resume.
        FlurryAgent.onPageView();
    }
}
