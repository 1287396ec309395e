/*
 * Shows a place received in the launching intent, lets the user rename it and pick an alert time
 * and alert status, and stores it as a new destination. onCreate reads the place and fills the
 * name and address views, then setupSpinners and setupButtons wire the controls. The spinner
 * listeners write each choice into warningMinutes and alertStatus, which addPlaceAlert copies into
 * the saved Destination when save is pressed. Save returns RESULT_OK and cancel returns
 * RESULT_CANCELED, and only save writes to the database.
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.Place;
import net.cytevan.ims.free.dao.DestinationDAO;

public class AddPlaceActivity extends Activity {
	
	/**
	 * Parcelable taken from the "place" extra. When it is null the save button stays disabled,
	 * which lets the save path read it without a check.
	 */
	private Place place = null;
	/**
	 * Minute values that run parallel to the R.array.alert_time labels, so spinner position i maps
	 * to alertMinsList[i].
	 */
	private int[] alertMinsList = null;
	/**
	 * Starting value only, replaced by alertMinsList[pos] once the alert time spinner reports a
	 * selection.
	 */
	private int warningMinutes = 5;
	/**
	 * Holds the alert status spinner position itself, which is stored as the destination state.
	 */
	private int alertStatus=0;
	/**
	 * Name the place arrived with, used in place of a blank typed name.
	 */
	private String origName=null;
	private EditText nameView=null;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addoneplace);
        alertMinsList = getResources().getIntArray(R.array.alert_time_values);
        nameView = (EditText)findViewById(R.id.destination_name);
       
		Bundle extras = getIntent().getExtras();
        place = extras.getParcelable("place");
        if(place != null) {
        	origName = place.getName();
        	// The name field starts filled with the place's own name, so the user edits it rather
        	// than retyping it.
        	nameView.setText(origName);
        }
        else {
        	origName = "???";
        }
        
        TextView desttypelabel = (TextView)findViewById(R.id.desttype_label);
    	desttypelabel.setText(R.string.label_place);
        	
    	TextView address = (TextView)findViewById(R.id.address);
		// With no place there is no address to show.
		address.setText(place != null ? place.getAddress() : null);
		          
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
               // Positions outside alertMinsList leave warningMinutes unchanged, so a label array
               // longer than the value array cannot index past its end.
               if(alertMinsList != null && pos >= 0  && pos < alertMinsList.length) {
            	   warningMinutes = alertMinsList[pos];
               }
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // Preselects the second entry, so once the spinner reports it, warningMinutes becomes
        // alertMinsList[1] rather than the default 5.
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
     	   			// The position is kept as the state value, so the order of
     	   			// R.array.alert_active defines the states; picking the second entry stores 1.
     	   			alertStatus = pos;
        	}
    		@Override
    		public void onNothingSelected(AdapterView parent) {
    			//do nothing
    		}            
        });
        // Starts the status spinner on its second entry, so an untouched form saves state 1.
        spinner.setSelection(1);
    }
    
    private void setupButtons() {
    	Button but = (Button)findViewById(R.id.but_save);
    	// Without a place there is nothing to save, so only cancel is left.
    	but.setEnabled(place != null);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// Writes to the database before logging and finishing, so the new destination
    			// exists by the time the caller gets RESULT_OK.
    			addPlaceAlert();
    			
    			Map<String,String> paramMap = new HashMap<String,String>();
    			paramMap.put("lat", String.valueOf(place.getLatLng().getLatitude()));
    			paramMap.put("lng", String.valueOf(place.getLatLng().getLongitude()));
    			// Logs the place coordinates under the "addplace" analytics event.
    			FlurryAgent.onEvent("addplace",paramMap);
    			
    			setResult(Activity.RESULT_OK);  				
    			finish();
    		}    		
    	});        
    	but = (Button)findViewById(R.id.but_cancel);
    	but.setOnClickListener(new View.OnClickListener() {    		
    		public void onClick(View v) {
    			// Nothing has been written yet, so cancelling leaves the database unchanged.
    			setResult(Activity.RESULT_CANCELED);
    			finish();
    		}    		
    	});     	
    }
    
    /**
     * Saves the place as a TYPE_PLACE destination with station id -1; a name that is empty or only
     * whitespace is replaced by origName.
     */
    private void addPlaceAlert() {
    	// A fresh read-write DAO is opened for each save and closed right after the insert.
    	DestinationDAO alertDAO = new DestinationDAO(AddPlaceActivity.this, DestinationDAO.ACCESS_MODE_READWRITE);
    	String newName = nameView.getText().toString();
    	if(newName ==null || newName.trim().length()==0)
        	newName = origName;    
    	Destination destAlert = new Destination();
		destAlert.setStationId(-1);
		destAlert.setName(newName);
		destAlert.setLatLng(place.getLatLng());
		destAlert.setType(Destination.TYPE_PLACE);
		// Alert minutes and state come from the spinner listeners, so they reflect the last
		// reported selections.
		destAlert.setAlertMinutes(warningMinutes);
		destAlert.setState(alertStatus);
		destAlert.setAddress(place.getAddress());
		alertDAO.insert(destAlert);		
		alertDAO.close();		
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page view with the analytics agent each time the screen comes to the front.
        FlurryAgent.onPageView();
    }    
}
