/*
 * Shows the live state of location monitoring: run state, provider, last fix time, destination,
 * distance with heading, speed and time to arrival. updateStatisticsFields reads the latest
 * statistics from MonitorInfoPrefsDAO and the destination from DestinationDAO. It runs on resume
 * and whenever a statistics-update broadcast arrives while the screen is in front. An ad panel
 * fades in and out on a timed loop driven by Handler messages; onResume starts the loop and
 * onPause stops it by removing every pending message.
 */
package net.cytevan.ims.free.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.MonitorInfoDAO;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;
import net.cytevan.ims.free.service.Constants;
import net.cytevan.ims.free.service.UnitsHelper;

public class StatusActivity extends Activity {

	/**
	 * Message codes for the ad loop: SHOW and HIDE schedule each other, and ADWHIRL_PANEL_GO hides
	 * the ad view once the fade-out is over.
	 */
	private static final int SHOW_AD_PANEL = 10;
	private static final int HIDE_AD_PANEL = 11;
	private static final int ADWHIRL_PANEL_GO = 12;

	private MonitorInfoDAO monitorInfoDAO = null;
	private DestinationDAO destinationDAO = null;
	/**
	 * Index into units_values used to format distance and speed; it stays 0 until a stored
	 * preference matches.
	 */
	private int defaultDistanceUnits = 0;
	/**
	 * Day, short month name and 24-hour time, with no year.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("d MMM HH:mm:ss");
	
	private TextView statusView = null;
	private TextView locatorView = null;
	private TextView lastfixView = null;
	private TextView distanceView = null;
	private TextView speedView = null;
	private TextView timeToDestView = null;
	private TextView destinationView = null;
	private UnitsHelper unitsHelper = null;
	
	private ViewGroup adPanel = null;
	private AdWhirlLayout adWhirlLayout = null;

	private Animation adFadeIn;
	private Animation adFadeOut;

	private Handler mHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
			  case ADWHIRL_PANEL_GO:
				  
				  if (adWhirlLayout != null) {
					  adWhirlLayout.setVisibility(RelativeLayout.GONE);
				  }
				  break;
				  
			  case SHOW_AD_PANEL:
				  showAdPanel();
				  // The panel stays shown for 12 s and then hidden for 16 s, so one full cycle
				  // takes 28 s and repeats until onPause removes the messages.
				  mHandler.sendMessageDelayed(mHandler.obtainMessage(HIDE_AD_PANEL), 12000);
				  break;
					  
			  case HIDE_AD_PANEL:
				  hideAdPanel();
				  mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_AD_PANEL), 16000);
				  break;
				  
			  default:
				  break;		
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if (Constants.BROADCAST_STATISTICS_UPDATE.equals(action)) {
				updateStatisticsFields();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);

		adPanel = (ViewGroup)findViewById(R.id.ad_panel);		
		monitorInfoDAO = new MonitorInfoPrefsDAO();
		destinationDAO = new DestinationDAO(this, DestinationDAO.ACCESS_MODE_READONLY);
		getTextFields();
		
		ImageButton doneBut = (ImageButton)findViewById(R.id.but_done);
		doneBut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
    			finish();
            }
        });
		
		unitsHelper = new UnitsHelper(this);
		setupAdPanel();
	}
	
	private void setupAdPanel() {
		adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
		AdWhirlLayout.LayoutParams adWhirlLayoutParams = new AdWhirlLayout.LayoutParams(
				AdWhirlLayout.LayoutParams.FILL_PARENT, AdWhirlLayout.LayoutParams.WRAP_CONTENT);

		adPanel.addView(adWhirlLayout, adWhirlLayoutParams);
		adPanel.invalidate();
		
		adFadeIn = new AlphaAnimation(0.0f, 1.0f);
		adFadeIn.setDuration(4000);
		adFadeOut = new AlphaAnimation(1.0f, 0.0f);
		adFadeOut.setDuration(4000);	
	}

	private void showAdPanel() {
		if (adWhirlLayout != null) {
			adPanel.setVisibility(RelativeLayout.VISIBLE);
			adWhirlLayout.setVisibility(RelativeLayout.VISIBLE);
			adWhirlLayout.startAnimation(adFadeIn);			
		}
	}
	
	private void hideAdPanel() {
		adPanel.startAnimation(adFadeOut);
		adPanel.setVisibility(RelativeLayout.GONE);
		// The 4200 ms delay is 200 ms longer than the 4000 ms fade-out before the ad view itself
		// is hidden.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(ADWHIRL_PANEL_GO), 4200);
	}

	
	private void getTextFields() {
		
		statusView = (TextView)findViewById(R.id.status);
		locatorView = (TextView)findViewById(R.id.locator);
		lastfixView = (TextView)findViewById(R.id.lastfix);
		distanceView = (TextView)findViewById(R.id.distance);
		speedView = (TextView)findViewById(R.id.speed);
		timeToDestView = (TextView)findViewById(R.id.timetorun);
		destinationView = (TextView)findViewById(R.id.destination);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getDefaultUnitsFromPreferences();
		updateStatisticsFields();
		
		// Registered only while resumed, paired with unregisterReceiver in onPause.
		registerReceiver(receiver, new IntentFilter(Constants.BROADCAST_STATISTICS_UPDATE));
		// Each visit starts with the panel hidden; the first SHOW_AD_PANEL arrives 5 s later.
		hideAdPanel();
		mHandler.sendMessageDelayed(mHandler.obtainMessage(SHOW_AD_PANEL), 5000);
		
		FlurryAgent.onPageView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Removing all three message codes stops the loop while paused; without this, each resume
		// would start another loop alongside the old one.
		mHandler.removeMessages(SHOW_AD_PANEL);
		mHandler.removeMessages(HIDE_AD_PANEL);
		mHandler.removeMessages(ADWHIRL_PANEL_GO);
		
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the destination DAO opened in onCreate.
		destinationDAO.close();
	}
	
	private void getDefaultUnitsFromPreferences() {
		
		String[] unitValues = this.getResources().getStringArray(R.array.units_values);
		String defaultUnits = PreferenceManager.getDefaultSharedPreferences(this)
			.getString(SettingsActivity.DISTANCE_PREFERENCE_KEY, unitValues[0]);

		//--- Save default units setting ---
		for (int i=0; i < unitValues.length; i++) {
			// Stores the index of the matching value: if the stored value equals units_values[1],
			// 1 is used. With no match, the previous index is kept.
			if (unitValues[i].equals(defaultUnits)) {
				defaultDistanceUnits = i;
				break;
			}
		}
	}

	private void updateStatisticsFields() {
		
		LocationStatistics locStatistics = monitorInfoDAO.getLocationStatistics(this);
		// With no statistics, every field keeps its previous text.
		if (locStatistics != null) {		

			switch (locStatistics.getRunState()) {
	
			case LocationStatistics.RUN_STATE_RUNNING:
				String msg = null;
				// For other waitingFor values, msg stays null and the status reads "Runningnull".
				switch (locStatistics.getWaitingFor()) {
				case LocationStatistics.AWAITING_TIMER:
					msg = " (Idle)";
					break;
					
				case LocationStatistics.AWAITING_LOCATION_UPDATE:
					msg = " (Awaiting fix)";
					break;
				}
				
				msg = "Running" + msg;
				statusView.setText(msg);
				
				String provider = locStatistics.getLocationProvider();
				if (provider == null) {
					locatorView.setText(R.string.no_location_provider);
				} else {
					locatorView.setText(UnitsHelper.capitalise(locStatistics.getLocationProvider()));
				}
				
				// The last fix time is read by Date as milliseconds since the epoch.
				Date d = new Date(locStatistics.getLastFixTime());
				lastfixView.setText(sdf.format(d));
				
				String speed = UnitsHelper.formatSpeed(locStatistics.getSpeed(), defaultDistanceUnits);
				int timeToDest = locStatistics.getTimeToDestination();
				
				int destId = locStatistics.getApproachDestination();
				Destination dest = destinationDAO.getDestination(destId);

				// Without a matching destination, only speed is shown and the destination,
				// distance and time fields are blanked.
				if (dest == null) {
					destinationView.setText("");
					distanceView.setText("");
					speedView.setText(speed);
					timeToDestView.setText("");
					
				} else {
					destinationView.setText(dest.getName());
					String distance = UnitsHelper.formatDistance(locStatistics.getDistance(),
						defaultDistanceUnits) + " " + unitsHelper.getHeadingAsText(
						locStatistics.getTravelBearing());				
					distanceView.setText(distance);
					speedView.setText(speed);
					
					// Speed under 0.1 or a negative time leaves the time blank, and 1 to 60 shows
					// the arriving text; otherwise the value is formatted. So 45 shows arriving,
					// 300 is formatted, and 0 at speed is formatted too.
					if (locStatistics.getSpeed() < 0.1f || timeToDest < 0) {								
						timeToDestView.setText("");
					} else if (timeToDest > 0 && timeToDest <= 60) {
						timeToDestView.setText(R.string.arriving);
					} else {					
						timeToDestView.setText(unitsHelper.formatTime(timeToDest));
					}
				}
				
				break;
				
			default:
				// Any run state other than running shows Stopped and clears every other field.
				statusView.setText("Stopped");
				locatorView.setText("");
				lastfixView.setText("");
				distanceView.setText("");
				speedView.setText("");
				timeToDestView.setText("");
				destinationView.setText("");
				break;
			}
		}

	}
}
