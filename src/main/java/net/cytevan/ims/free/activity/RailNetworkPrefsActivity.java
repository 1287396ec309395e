package net.cytevan.ims.free.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import java.util.List;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.dao.StationDAO;

/**
 * Preference screen for choosing the rail network; the entries come from the station database and
 * any change closes the screen with result code REQUEST_CHANGE_NETWORK.
 */
public class RailNetworkPrefsActivity 
		extends PreferenceActivity 
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	ListPreference networkListPref = null;
	String[] networkIds = null;
	String[] networkNames = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.railnetwork_preferences);
		networkListPref = (ListPreference)findPreference("rail_network");
		populateNetworkInformation();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The summary is refreshed before the listener is registered, and the listener is
		// unregistered in onPause to stop callbacks while the screen is hidden.
		updateRailNetworkSummary(getPreferenceScreen().getSharedPreferences(),"rail_network");
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().
			unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if ("rail_network".equals(key)) {
			updateRailNetworkSummary(sharedPreferences,key);
		} 
		// Every preference change finishes the screen, including changes to keys other than
		// "rail_network".
		setResult(StationListActivity.REQUEST_CHANGE_NETWORK);
		this.finish();
	}
    
    private void populateNetworkInformation() {
    	StationDAO stationDAO = new StationDAO(RailNetworkPrefsActivity.this,StationDAO.ACCESS_MODE_READONLY);
    	List<RailNetwork> networkList = stationDAO.getAllNetworks();    	
		// With no networks the arrays stay null, so the list preference ends up with no entries.
		if(networkList != null && networkList.size() > 0) {
			networkIds = new String[networkList.size()];
			networkNames = new String[networkList.size()];
			for(int i=0;i<networkList.size();i++) {
				RailNetwork network = networkList.get(i);
				networkIds[i] = String.valueOf(network.getId());
				networkNames[i] = network.getFullTitle();
			}
		}
		stationDAO.close();
		
		networkListPref.setEntries(networkNames);
		networkListPref.setEntryValues(networkIds);					    
    }
	
	private void updateRailNetworkSummary(SharedPreferences sharedPreferences,String key) {
		// "11" is the network id used when no value is stored; an id not in the list falls back to
		// the first network's name, and with no networks there is no summary.
		String stringValue = sharedPreferences.getString(key, "11");
		int index = networkListPref.findIndexOfValue(stringValue);
		if(index > -1)
			networkListPref.setSummary(networkNames[index]);
		else if(networkNames != null)
			networkListPref.setSummary(networkNames[0]);
	}

}
