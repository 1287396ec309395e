/*
 * Preference screen for distance units and rail network, where each list preference's summary
 * shows the current choice. onCreate loads the preference XML, reads the unit labels and fills the
 * network list from the station database. onResume refreshes both summaries and registers this
 * activity as a change listener, and onPause removes it again. Summaries therefore update live
 * while the screen is visible and are re-read each time it returns.
 */
package net.cytevan.ims.free.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.flurry.android.FlurryAgent;

import java.util.List;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.dao.StationDAO;

public class SettingsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

	
	/**
	 * Keys are public so other screens can read these settings; StatusActivity reads the units and
	 * StationListActivity reads the network.
	 */
	public static final String DISTANCE_PREFERENCE_KEY = "distance_units";
	public static final String RAIL_NETWORK_PREFERENCE_KEY = "rail_network";
	
	private ListPreference unitsPref = null;
    ListPreference networkListPref = null;
    
    /**
     * Labels from units_keys, indexed the same way as the units preference's entry values, and
     * used as summary text.
     */
    String[] unitKeys = null;
    
    /**
     * Parallel arrays: networkIds[i] is the stored value and networkNames[i] its shown title; both
     * stay null when the database returns no networks.
     */
    String[] networkIds = null;
    String[] networkNames = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
        
        unitKeys = getResources().getStringArray(R.array.units_keys);
        unitsPref = (ListPreference)findPreference(DISTANCE_PREFERENCE_KEY);
        networkListPref = (ListPreference)findPreference(RAIL_NETWORK_PREFERENCE_KEY);
        
        populateNetworkInformation();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	// Summaries are re-read here because the listener hears nothing while the screen is
    	// paused.
    	updateUnitsSummary(getPreferenceScreen().getSharedPreferences(),
    		DISTANCE_PREFERENCE_KEY);
        
    	updateRailNetworkSummary(getPreferenceScreen().getSharedPreferences(),
    			RAIL_NETWORK_PREFERENCE_KEY);
    	
        getPreferenceScreen().getSharedPreferences()
        	.registerOnSharedPreferenceChangeListener(this);
        
        FlurryAgent.onPageView();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no callback arrives while the screen is
        // hidden.
        getPreferenceScreen().getSharedPreferences()
        	.unregisterOnSharedPreferenceChangeListener(this);
        
    }
    
    //--- This fires on a preference change ---
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (DISTANCE_PREFERENCE_KEY.equals(key)) {
    		updateUnitsSummary(sharedPreferences, key);
    	} else if (RAIL_NETWORK_PREFERENCE_KEY.equals(key)) {
    		updateRailNetworkSummary(sharedPreferences, key);
    	}
    }
    
    private void populateNetworkInformation() {
    	StationDAO stationDAO = new StationDAO(this, StationDAO.ACCESS_MODE_READONLY);
    	List<RailNetwork> networkList = stationDAO.getAllNetworks();
    	if ((networkList != null) && (networkList.size() > 0)) {
    		networkIds = new String[networkList.size()];
    		networkNames = new String[networkList.size()];
    		
    		for (int i=0; i < networkList.size(); i++) {
    			RailNetwork network = networkList.get(i);
    			
    			// Ids are stored as strings because list preference values are strings;
    			// StationListActivity later passes the stored value as the network_id query
    			// argument.
    			networkIds[i] = String.valueOf(network.getId());
    			networkNames[i] = network.getFullTitle();
    		}
    	}
    	stationDAO.close();
    	
    	// With no networks, null arrays are set and the list has no entries.
    	networkListPref.setEntries(networkNames);
    	networkListPref.setEntryValues(networkIds);
    }
    
    private void updateUnitsSummary(SharedPreferences sharedPreferences, String key) {
    	// An unset or unknown value gives -1 and the summary falls back to the first label; a
    	// stored value at entry index 1 shows unitKeys[1].
    	int index = unitsPref.findIndexOfValue(sharedPreferences.getString(key, ""));
		if (index > -1) {
			unitsPref.setSummary(unitKeys[index]);
		} else {
			unitsPref.setSummary(unitKeys[0]);
		}
    }
    
    private void updateRailNetworkSummary(SharedPreferences sharedPreferences, String key) {
    	// The default "11" matches the value StationListActivity writes when no network is set.
    	// With an empty network list, findIndexOfValue finds nothing and networkNames is null, so
    	// no summary is set.
    	int index = networkListPref.findIndexOfValue(sharedPreferences.getString(key, "11"));
		if (index > -1) {
			networkListPref.setSummary(networkNames[index]);
		} else if (networkNames != null) {
			networkListPref.setSummary(networkNames[0]);
		}
    }
}
