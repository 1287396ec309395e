package net.cytevan.ims.free.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.activity.IntroActivity;
import net.cytevan.ims.free.bean.Alert;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.DisabledProvider;
import net.cytevan.ims.free.bean.Event;
import net.cytevan.ims.free.bean.LatLong;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.bean.Position;
import net.cytevan.ims.free.dao.DestinationDAO;
import net.cytevan.ims.free.dao.MonitorInfoDAO;
import net.cytevan.ims.free.dao.MonitorInfoPrefsDAO;

public class LocationService extends AwakeIntentService {

	public static final String TAG="LocationService";

	private static final int MINUTES_1=60; // seconds in 1 minute
	private static final int SECONDS_90=90;
	private static final int MINUTES_3=180;
	private static final int MINUTES_5=300;
	private static final int MINUTES_15=900;
	/**
	 * Together with MAX_PURGE_LOCATION_TIME this bounds the window used for direction and speed.
	 */
	private static final int MAX_POSITIONS=20; // max items in FIFO position list
	private static final long MAX_PURGE_LOCATION_TIME=1000*60*20; // max age of items in FIFO position list
	private static final float KMH_1=0.27777f;
	private static final float KM_1=1000f;
	private static final float RESET_ALERT_DISTANCE=500; // distance at which we allow arrival alert for same thing
	private static final int ALERT_EXPIRED=1000*60*30; // 1000*60*30=half hour expired
	/**
	 * Metres; arrival also requires an ETA of at most 60 seconds.
	 */
	private static final int ARRIVAL_DISTANCE=400; // sanity check that we are really near before sounding the arrival alert, in metres

	private static final long ALARM_INTERVAL_30_SECS=1000*30;
	private static final long ALARM_INTERVAL_1_MIN=1000*60;
	private static final long ALARM_INTERVAL_2_MINS=1000*60*2;
	private static final long ALARM_INTERVAL_5_MINS=1000*60*5;
	private static final long ALARM_INTERVAL_10_MINS=1000*60*10;
	private static final long ALARM_INTERVAL_15_MINS=1000*60*15;
	private static final long NO_PROVIDER_FIX_INTERVAL=1000*60*5;

	private static final long[] INTERVAL_LIST = {ALARM_INTERVAL_30_SECS
	    ,ALARM_INTERVAL_1_MIN
		,ALARM_INTERVAL_2_MINS
		,ALARM_INTERVAL_5_MINS
		,ALARM_INTERVAL_10_MINS
		,ALARM_INTERVAL_15_MINS
		};

	private static final String[] PREFERRED_LOCATION_PROVIDER_LIST = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER
			};        

	private LocationManager locationMgr=null;
	private NotificationManager notificationMgr=null;

	private MonitorInfoDAO monitorInfoDAO=null;

	private List<Destination> activeDestinationList=null;
	private List<Position> positionList=null;
	private DestinationDAO destinationDAO=null;
	private AlarmManager alarmMgr=null;


	public LocationService() {
		super(LocationService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		locationMgr =(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		alarmMgr=(AlarmManager)getSystemService(Context.ALARM_SERVICE);

		monitorInfoDAO=new MonitorInfoPrefsDAO();
		// The database is opened read-only here. It is closed in onDestroy.
		destinationDAO=new DestinationDAO(this,DestinationDAO.ACCESS_MODE_READONLY);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (destinationDAO!=null) {
			destinationDAO.close();
		}
	}

	@Override
	public void doWork(Intent intent) {
		String action=null;
		if (intent!=null && intent.getExtras()!=null) {
			action = intent.getExtras().getString(Constants.ACTION);
		}
		if (action!=null) {
			LocationStatistics locStatistics=monitorInfoDAO.getLocationStatistics(this);


			loadActiveDestinationList();
			loadPositionHistory();
			Location newLocation=null;

			// ---------------------------------------------------------------------
			// check what action we need to process based on the Intent action
			// ---------------------------------------------------------------------
			if ("LOCATIONSERVICE.checkdestinations".equals(action)
					|| "LOCATIONSERVICE.stopservice".equals(action)) {
				// Runs before the stop check so a removed destination is cleared even when the
				// service stops.
				clearFormerActiveDestination(locStatistics);

				if ("LOCATIONSERVICE.stopservice".equals(action)
						|| getActiveDestinationCount()==0) {
					// --------------------------------------------------------
					// if there are no destinations, or we're stopping the
					// service, stop all background processing
					// --------------------------------------------------------
					stopAllBackgroundProcessing();
					// Recording EVENT_NONE lets a later checkdestinations start a new cycle.
					storeNextEvent(Event.EVENT_NONE,locStatistics);

					saveLocationStatisticsSendBroadcast(locStatistics);
					sendMovementBroadcast();
					return;      
				}

				// The stored next event is EVENT_NONE when not running, EVENT_TIMER when dormant
				// awaiting the alarm and EVENT_LOCATION_UPDATE when awaiting a location update. Any
				// other value than EVENT_NONE means a cycle is already scheduled, so starting
				// another would duplicate alarms.
				Event nextEvent=monitorInfoDAO.getNextEvent(this);
				if (nextEvent.getEventType()!=Event.EVENT_NONE) {
					// service is already running, nothing more to do here
					return;
				}
				// ----------------------------------------------------------
				// Service is currently not running, start it now by setting
				// this action to wake up alarm so that processing for that
				// case gets executed below.
				// ----------------------------------------------------------
				action="LOCATIONSERVICE.wakeup_alarm";
			} else if ("LOCATIONSERVICE.locationchange".equals(action)) {

				// --------------------------------------------------------------------------
				// For location update, stop updates so they don't overlap with alarm wakeup.
				// --------------------------------------------------------------------------
				stopLocationUpdates();

				if (intent.getExtras()!=null) {
					newLocation = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);       
				}

			} else if ("LOCATIONSERVICE.locprov_disabled".equals(action)) {
				// ----------------------------------------------------------
				// turn off updates, then set action to go around main loop
				// once, to re-evaluate GPS availability.
				// ----------------------------------------------------------
				stopLocationUpdates();
				action="LOCATIONSERVICE.wakeup_alarm";

			} else if ("LOCATIONSERVICE.locprov_timeout".equals(action)) {
				// ----------------------------------------------------------
				// If provider timed out without getting a location, mark it
				// as unavailable until purge time, then set action to go
				// around main loop once, to re-evaluate GPS availability.
				// ----------------------------------------------------------
				stopLocationUpdates();

				// The provider recorded in the statistics is the one whose request just timed out,
				// because it was saved when the updates were requested.
				String locProvider=locStatistics.getLocationProvider();

				disableLocationProvider(locProvider);
				action="LOCATIONSERVICE.wakeup_alarm";

			} else if ("LOCATIONSERVICE.test_advance_alert".equals(action)) {

				String msg = getResources().getString(R.string.notif_test_adv_text);
				sendNotification(Alert.TYPE_ADVANCE_WARNING,0,msg);
				return;

			} else if ("LOCATIONSERVICE.test_arrival_alert".equals(action)) {

				String msg = getResources().getString(R.string.notif_test_arr_text);
				sendNotification(Alert.TYPE_ARRIVING,0,msg);
				return;
			}

			// Reached from a real wake-up alarm or from the branches above that reassign the
			// action. If the chosen provider has no unprocessed fix yet, updates are requested and
			// the method returns while waiting for a location change or the provider timeout.
			if ("LOCATIONSERVICE.wakeup_alarm".equals(action)) {
				// ---------------------------------------------------------------------------------
				// Try to get a location update from one of the available location providers
				// ---------------------------------------------------------------------------------

				String preferredLocProvider = getPreferredActiveLocationProvider();
				if (preferredLocProvider==null) {
					// Unable to find an active location provider
					Log.e(TAG,"Unable to locate any active location provider");
					locStatistics.setLocationProvider(null);
					saveLocationStatisticsSendBroadcast(locStatistics);
				} else {
					// --------------------------------------------------------------------------
					// see if there is a fix available already from this provider, if not trigger 
					// one and wait till we hear back
					// --------------------------------------------------------------------------
					newLocation = getLatestLocationFromProvider(preferredLocProvider);
					if (newLocation==null) {
						locStatistics.setLocationProvider(preferredLocProvider);
						requestLocationUpdates(preferredLocProvider);
						storeNextEvent(Event.EVENT_LOCATION_UPDATE,locStatistics);
						saveLocationStatisticsSendBroadcast(locStatistics);
						return;
					}
				}  
			}

			// ------------------------------------------------------------------------
			// if we have a location to process then do so
			// ------------------------------------------------------------------------
			if (newLocation!=null) {
				// An alert is only considered once at least two positions exist. A single position
				// gives no direction or speed.
				Destination approachingDest = processNewLocationFix(newLocation, locStatistics);
				if (approachingDest!=null && positionList!=null && positionList.size()>1) {
					soundNewAlert(approachingDest,locStatistics);
				} else {
					clearOldAlerts(newLocation);
				}
			}

			// ------------------------------------------------------------------------
			// go dormant and schedule the next wake-up alarm
			// ------------------------------------------------------------------------

			storeNextEvent(Event.EVENT_TIMER,locStatistics);

			long nextAlarmWakeupInterval = calculateNextWakeupAlarmInterval(locStatistics);

			createNextAlarmEvent(nextAlarmWakeupInterval,"LOCATIONSERVICE.wakeup_alarm");

			saveLocationStatisticsSendBroadcast(locStatistics);
			sendMovementBroadcast();
			saveLocationStatisticsSendBroadcast(locStatistics);
		}
	}

	// ------------------------------------------------------------------------------
	// Purge alerts when no destination is being approached. Alerts for
	// destinations no longer in the active list are dropped, and arrival alerts are
	// dropped once you are more than RESET_ALERT_DISTANCE from the destination,
	// so that sometime in the future you can go back to it and get a fresh alert.
	// ------------------------------------------------------------------------------
	private void clearOldAlerts(Location newLocation) {
		List<Alert> alertList=monitorInfoDAO.loadAlertList(this);
		if (alertList==null || alertList.size()==0) {
			return;
		}

		boolean listChanged=false;

		int i;
		for (i=alertList.size()-1;i>=0;i--) {
			if (getActiveDestinationListIndex(alertList.get(i).getDestinationId())==-1) {
				// if the loaded alert destination is no longer in the active destination list, remove it
				alertList.remove(i);
				listChanged=true;
			} 
		}

		// --------------------------------------------------------------
		// look through the alert list looking for arrival alerts
		// for each one found, get its associated active destination
		// use that destination to calculate distance from current pos
		// if > RESET_ALERT_DISTANCE, discard from alert list
		// --------------------------------------------------------------
		float[] distance=new float[1];
		for (i=alertList.size()-1;i>=0;i--) {
			if (alertList.get(i).getAlertType()==Alert.TYPE_ARRIVING) {

				int destIndex=getActiveDestinationListIndex(alertList.get(i).getDestinationId());

				if (destIndex!=-1) {
					Destination dest = activeDestinationList.get(destIndex);
					if (dest!=null) {
						// calculate distance to this one
						Location.distanceBetween(newLocation.getLatitude(), newLocation.getLongitude(), dest.getLatLng().getLatitude(), dest.getLatLng().getLongitude(), distance);
						if (distance[0] > RESET_ALERT_DISTANCE) {
							alertList.remove(i);
							listChanged=true;
						}
					}
				}
			}
		}

		if (listChanged) {
			monitorInfoDAO.saveAlertList(this, alertList);
		}
	}



	private void soundNewAlert(Destination approachingDest,
			LocationStatistics locStatistics) {
		int alertTypeToSound=Alert.TYPE_UNKNOWN;

		int timeTo=locStatistics.getTimeToDestination();
		int timeToMins= timeTo/60;
		boolean nearEnoughForArrivalAlert = (locStatistics.getDistance()<ARRIVAL_DISTANCE);

		// Arrival needs both an ETA of at most 60 seconds and a measured distance under
		// ARRIVAL_DISTANCE, so a noisy speed estimate alone cannot trigger it. The advance warning
		// also needs more than 3 minutes of position history.
		if (timeTo<=60 && nearEnoughForArrivalAlert) {
			alertTypeToSound = Alert.TYPE_ARRIVING;
		} else if (timeToMins<=approachingDest.getAlertMinutes() && isSufficientPositionHistory(3)) {
			alertTypeToSound = Alert.TYPE_ADVANCE_WARNING;
		}

		if (alertTypeToSound!=Alert.TYPE_UNKNOWN) {
			int destId = approachingDest.getId();
			boolean advanceAlertAlreadySounded=hasAlertTypeAlreadySounded(destId,Alert.TYPE_ADVANCE_WARNING);

			// Each alert type is sounded at most once per destination while its entry stays in the
			// stored alert list.
			if ( alertTypeToSound==Alert.TYPE_ADVANCE_WARNING 
					&& advanceAlertAlreadySounded ) {
				return;
			} else if (alertTypeToSound==Alert.TYPE_ARRIVING) {
				boolean arrivalAlertAlreadySounded = hasAlertTypeAlreadySounded(destId,Alert.TYPE_ARRIVING);
				if (arrivalAlertAlreadySounded) {
					return;
				} else if (advanceAlertAlreadySounded) {
					removeAlert(destId);
				}
			}

			if (alertTypeToSound!=Alert.TYPE_UNKNOWN) {
				String msg = null;
				String msgFormat;
				switch (alertTypeToSound) {

				case Alert.TYPE_ADVANCE_WARNING:
					msgFormat = getResources().getString(R.string.alert_advance_warning);
					msg=String.format(msgFormat, timeToMins, approachingDest.getName());
					break;
				case Alert.TYPE_ARRIVING:
					msgFormat = getResources().getString(R.string.alert_arrival);
					msg=String.format(msgFormat,approachingDest.getName());
					break;
				}

				// The alert is recorded before notifying, so later cycles see it as already
				// sounded.
				addAlert(destId,alertTypeToSound);

				sendNotification(alertTypeToSound, 0, msg);

				// ---------------------------------------------------------------------------------
				// log the alert for analytics
				// ---------------------------------------------------------------------------------
				String event;
				if (alertTypeToSound == Alert.TYPE_ADVANCE_WARNING) {
					event = "advance"; 
				} else {
					event = "arrival";
				}
				String destType;
				if (approachingDest.getType()==Destination.TYPE_STATION) {
					destType="station";
				} else {
					destType="place";
				}
				// The analytics parameters are strings. "advwarn" is only present for advance
				// warnings.
				Map<String,String> paramMap = new HashMap<String, String>();
				paramMap.put("type",destType);
				if (alertTypeToSound==Alert.TYPE_ADVANCE_WARNING) {
					paramMap.put("advwarn", String.valueOf(approachingDest.getAlertMinutes()));
				}
				paramMap.put("secs", String.valueOf(locStatistics.getTimeToDestination()));
				paramMap.put("mins", String.valueOf(timeToMins));
				paramMap.put("lat", String.valueOf(approachingDest.getLatLng().getLatitude()));
				paramMap.put("lng", String.valueOf(approachingDest.getLatLng().getLongitude()));
				paramMap.put("prov", locStatistics.getLocationProvider());

				FlurryAgent.onEvent(event, paramMap);
			}
		}
	}

	private void addAlert(int destId, int alertTypeToSound) {
		List<Alert> alertList = monitorInfoDAO.loadAlertList(this);
		if (alertList==null) {
			alertList=new ArrayList<Alert>();
		}
		Alert alert = new Alert();
		alert.setDestinationId(destId);
		alert.setAlertType(alertTypeToSound);

		alertList.add(alert);

		monitorInfoDAO.saveAlertList(this, alertList);   
	}

	private void removeAlert(int destId) {
		List<Alert> alertList = monitorInfoDAO.loadAlertList(this);
		if (alertList==null || alertList.size()==0) {

			return;
		}
		int i;

		// --------------------------------------------------------------
		// look through the alert list and remove the first alert for
		// this destination.
		// --------------------------------------------------------------

		for (i=0;i<alertList.size();i++) {
			if (alertList.get(i).getDestinationId()==destId) {
				alertList.remove(i);
				monitorInfoDAO.saveAlertList(this, alertList);
				break;
			}
		}
	}

	private boolean hasAlertTypeAlreadySounded(int destId,int alertType) {
		boolean found=false;
		List<Alert> alertList = monitorInfoDAO.loadAlertList(this);
		if (alertList!=null && alertList.size()!=0) {
			for (Alert alert: alertList) {
				if (alert.getDestinationId()==destId && alert.getAlertType()==alertType) {
					found=true;
					break;
				}
			}
		}
		return found;
	}

	private void sendNotification(int alertType, int number, String textMessage) {

		if (notificationMgr==null) {
			notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);            
		}

		Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.icon_notifier).setTicker(textMessage).setWhen(System.currentTimeMillis());

		Intent introActivityIntent = new Intent(LocationService.this,IntroActivity.class);
		introActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the intro screen with this
		// one.
		PendingIntent pendingIntent = PendingIntent.getActivity(LocationService.this, 0,
				introActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		String appName = getString(R.string.app_title);

		Notification notif = builder.setContentTitle(appName).setContentText(textMessage).setContentIntent(pendingIntent).build();
		notif.number=number;

		// ---------------------------------------------------------------------------------
		// keep the notification from being removed by "clear all"
		// ---------------------------------------------------------------------------------
		notif.flags |= Notification.FLAG_NO_CLEAR;

		// A fixed id means each new alert replaces the previous notification instead of stacking.
		notificationMgr.notify(1337,notif);

		// The alarm sound is started separately. Alert type TYPE_UNKNOWN, as sent by neither test
		// branch, adds no start action.
		Intent klaxonStartIntent = new Intent(LocationService.this,KlaxonService.class);

		if (alertType == Alert.TYPE_ADVANCE_WARNING) {
			klaxonStartIntent.putExtra(Constants.ACTION, "KLAXONSERVICE.start_advance_alarm");
		} else if (alertType == Alert.TYPE_ARRIVING) {
			klaxonStartIntent.putExtra(Constants.ACTION, "KLAXONSERVICE.start_arrival_alarm");
		}

		klaxonStartIntent.putExtra(Constants.NOTIFICATION_MESSAGE, textMessage);
		klaxonStartIntent.putExtra(Constants.NOTIFICATION_ALERT_TYPE, alertType);
		startService(klaxonStartIntent);
	}


	// ---------------------------------------------------------------------------------
	// This function gets a new location fix, takes latitude and longitude, and creates   
	// a position using information from the fix. It stores new position in the position 
	// list and then determines which of our current active destinations is the closest  
	// one currently being approached. That may not always be the closest one if the user
	// has passed the closest one and is currently heading farther away from it.         
	// It is this currently approaching dest that we want to get details on.             
	// Function returns this destination (or null) and also populates the                
	// LocationStatistics passed into the function.                                      
	// ---------------------------------------------------------------------------------
	private Destination processNewLocationFix(Location location, LocationStatistics locStatistics) {
		Destination approachDest=null;
		int distAccuracyMetres;
		if (location == null) {
			// nothing to process
		} else {
			storePosition(location);

			// ---------------------------------------------------------------------------------
			// Calculate distance and bearing, estimated velocity and ETA, and return nearest
			// approaching destination - this may not always be the nearest if someone overshoots
			// ---------------------------------------------------------------------------------
			float avVelocity = calculateAverageVelocity();

			float[] distance=new float[2];

			approachDest=getNearestClosingDestination(distance);

			if (approachDest==null) {

				// ----------------------------------------------------------
				// there are no objects approaching, so clear out everything
				// ----------------------------------------------------------
				locStatistics.setApproachDestination(LocationStatistics.NO_DESTINATION);
				locStatistics.setTimeToDestination(0);
				locStatistics.setTravelBearing(0);
			} else {

				locStatistics.setApproachDestination(approachDest.getId());
				locStatistics.setDistance(distance[0]);
				locStatistics.setTravelBearing(distance[1]);
				float timeToDest=distance[0]/avVelocity;
				locStatistics.setTimeToDestination((int) timeToDest); // in seconds
			}

			distAccuracyMetres= (int)location.getAccuracy();

			locStatistics.setAccuracyMetres(distAccuracyMetres);
			locStatistics.setLastFixTime(location.getTime());

			locStatistics.setLocationProvider(location.getProvider());
			locStatistics.setSpeed(avVelocity);

		}

		return approachDest;

	}

	// -----------------------------------------------------------------------------------
	// this function loops through all destinations, calculating the distance to it from
	// the current position. For each destination that reports a decreasing distance, it
	// tracks the destination which has the smallest distance and returns that smallest
	// distance destination, plus it's distance and bearing from current position.
	// Function continues looping through all destinations even after it finds one with
	// a smaller distance - it also tracks the min distance to anything, whether
	// approaching or not.
	// -----------------------------------------------------------------------------------
	public Destination getNearestClosingDestination(float[] distance) {
		List<Destination> destinationList = activeDestinationList;
		if (destinationList==null || destinationList.size()==0) {
			return null;
		}

		int activeDestinations = getActiveDestinationCount();

		float approachDestDist=9999999; // make everything less than this

		float[] currentDistance=new float[2];
		float totalMinimumDistance=9999999; // length of min distance to anything, whether approaching or not

		Destination approachDest = null;
		float approachBearing = 0;

		for (Destination dest : destinationList) {

			boolean isApproaching = isDistanceDecreasing(dest.getLatLng(), currentDistance);
			if (currentDistance[0]<totalMinimumDistance) {
				// track simple minimum range to anything in our dest list
				totalMinimumDistance = currentDistance[0];
			}

			// Only approaching destinations can be chosen. A nearer destination that is being left
			// behind is skipped in favour of a farther one being approached.
			if (! isApproaching && activeDestinations>1) {
				// moving away from this destination, skip it
				continue;
			} else if (! isApproaching || ! (currentDistance[0]<approachDestDist)) {
				// either we aren't approaching this one, or if we are, another
				// one is closer
				continue;
			}

			// ------------------------------------------------------------------------
			// we only drop down to here if this is the closest approaching
			// station so far.
			// ------------------------------------------------------------------------

			approachDest = dest;

			approachDestDist=currentDistance[0];
			approachBearing=currentDistance[1];
		}

		if (distance!=null) {
			if (distance.length>=1) {
				distance[0]=approachDestDist;
			}
			if (distance.length>=2) {
				distance[1]=approachBearing;
			}
		}

		return approachDest;
	}

	// --------------------------------------------------------------------------
	// This compares current distance from destination, with the distance
	// from the oldest point in the position list. If it is smaller, it returns
	// true, and sets currentDistance to the current lat/lon distance. If it's
	// not smaller then we're not decreasing distance, so it returns false, and
	// currentDistance is left unchanged.
	// --------------------------------------------------------------------------
	private boolean isDistanceDecreasing(LatLong destLatLng, float[] currentDistance) {
		float[] latestDistance=new float[2];

		Position latest=positionList.get(positionList.size()-1);
		Location.distanceBetween(latest.getLatitude(), latest.getLongitude(), destLatLng.getLatitude(), destLatLng.getLongitude(), latestDistance);

		float[] oldestDistance=new float[2];

		Position oldest=positionList.get(0);
		Location.distanceBetween(oldest.getLatitude(), oldest.getLongitude(), destLatLng.getLatitude(), destLatLng.getLongitude(), oldestDistance);

		boolean approaching=false;
		if (latestDistance[0]<oldestDistance[0]) {
			// current distance is smaller than oldest - we are approaching
			approaching=true;
			currentDistance[0] = latestDistance[0];
			currentDistance[1] = latestDistance[1];

		}
		return approaching;
	}


	// --------------------------------------------------------------------------
	// Average velocity in metres per second: the distance between the oldest
	// and the latest position, divided by the number of seconds between their
	// creation times.
	// --------------------------------------------------------------------------
	private float calculateAverageVelocity() {
		float average;
		if (getPositionHistoryCount()<=1) {
			average=0;
		} else {

			float[] totalDistanceM=new float[1];

			Position latest = positionList.get(positionList.size()-1);
			Position oldest = positionList.get(0);

			Location.distanceBetween(latest.getLatitude(), latest.getLongitude(), oldest.getLatitude(), oldest.getLongitude(), totalDistanceM);

			long totalTimeSecs=(latest.getCreateTime()-oldest.getCreateTime())/1000;

			average = totalDistanceM[0]/totalTimeSecs;
		}
		return average;
	}


	// ---------------------------------------------------------------------------------
	// This functions get the latest location fix from our current provider. If no location
	// returns null. If there is no position history yet, or the location has already been
	// processed (i.e. its time is not after the last fix time), then it returns null.
	// ---------------------------------------------------------------------------------
	private Location getLatestLocationFromProvider(String locationProvider) {
		Location newLocation=locationMgr.getLastKnownLocation(locationProvider);
		if (newLocation==null) {
		} else {
			// --------------------------------------------------------------------------------
			// If we have a fix, we may have already processed it, (the last lastPositionTime
			// will be bigger) so don't process it again if that's the case.
			// --------------------------------------------------------------------------------

			if (getPositionHistoryCount()<1) {
				// no position fixes acquired yet, wait for a fresh one
				newLocation=null;
			} else {
				Position latest = positionList.get(positionList.size()-1);
				long maxFixTime = latest.getFixTime();

				if (newLocation.getTime() <= maxFixTime ) {
					// -------------------------------------------------------------------------
					// if we already have processed a later fix, don't continue and process this
					// fix again
					// --------------------------------------------------------------------------                
					newLocation=null;
				}
			}
		}
		return newLocation;
	}

	/**
	 * Removes the location request and both alarm types, then wipes positions, alerts and disabled
	 * providers, so a restart begins with no history.
	 */
	private void stopAllBackgroundProcessing() {
		// ---------------------------------------------------------------------------------
		// Cancel any location requests and cancel the alarms that start them, then
		// clear up monitorInfo storage.
		// ---------------------------------------------------------------------------------
		locationMgr.removeUpdates(OnLocationUpdateReceiver.getLocationUpdatePendingIntent(LocationService.this));
		alarmMgr.cancel(OnAlarmReceiver.getAlarmPendingIntent(LocationService.this, "LOCATIONSERVICE.wakeup_alarm"));
		alarmMgr.cancel(OnAlarmReceiver.getAlarmPendingIntent(LocationService.this, "LOCATIONSERVICE.locprov_timeout"));
		monitorInfoDAO.clearPositionList(this);
		positionList=null;
		monitorInfoDAO.clearAlertList(this);
		monitorInfoDAO.clearDisabledProviderList(this);
	}

	/**
	 * Saves the next event and mirrors it into the run state and waiting-for fields of the
	 * statistics. Only EVENT_NONE resets the approach details.
	 */
	private void storeNextEvent(int eventType, LocationStatistics locStatistics) {
		Event event=new Event();
		event.setEventType(eventType);
		monitorInfoDAO.setNextEvent(this, event);

		switch (eventType) {
		// ---------------------------------------------------------------------------------
		// when storing next event, also store destination stats for view use in form 
		// ---------------------------------------------------------------------------------
		case Event.EVENT_NONE:
			locStatistics.setRunState(LocationStatistics.RUN_STATE_STOPPED);
			locStatistics.setWaitingFor(LocationStatistics.NOT_WAITING);
			locStatistics.setApproachDestination(LocationStatistics.NO_DESTINATION);
			locStatistics.setTimeToDestination(-1);
			locStatistics.setTravelBearing(0);
			break;

		case Event.EVENT_TIMER: // dormant, waiting for the wake-up alarm
			locStatistics.setRunState(LocationStatistics.RUN_STATE_RUNNING);
			locStatistics.setWaitingFor(LocationStatistics.AWAITING_TIMER);
			break;

		case Event.EVENT_LOCATION_UPDATE: // waiting for a location update
			locStatistics.setRunState(LocationStatistics.RUN_STATE_RUNNING);
			locStatistics.setWaitingFor(LocationStatistics.AWAITING_LOCATION_UPDATE);
			break;
		}
	}

	private void saveLocationStatisticsSendBroadcast(LocationStatistics locStatistics) {
		monitorInfoDAO.saveLocationStatistics(this, locStatistics);

		Intent locStatsUpdateIntent=new Intent(Constants.BROADCAST_STATISTICS_UPDATE);
		sendBroadcast(locStatsUpdateIntent);
	}

	/**
	 * Returns the first provider in PREFERRED_LOCATION_PROVIDER_LIST, GPS before network, that is
	 * enabled and not temporarily disabled, or null. Disabled entries whose retry time has passed
	 * are dropped and the shortened list is saved.
	 */
	private String getPreferredActiveLocationProvider() {
		String newLocProvider=null;

		List<String> activeProviderList=locationMgr.getProviders(true);

		List<DisabledProvider> disProvList;
		boolean isChanged=false;

		disProvList = monitorInfoDAO.loadDisabledProviderList(this);

		if (disProvList!=null && disProvList.size()>0) {
			long now = new Date().getTime();

			for (int i=disProvList.size()-1; i>=0; i--) {
				DisabledProvider disProvider = disProvList.get(i);
				if (disProvider.getRetryAfter() <= now) {
					disProvList.remove(i);
					isChanged = true;
				} else {
					activeProviderList.remove( disProvider.getProvider() );
				}
			}
			if (isChanged) {
				monitorInfoDAO.saveDisabledProviderList(this, disProvList);  
			}
		}

		int i=0;
		// ---------------------------------------------------------------------------------
		// at this point activeProviderList has been trimmed to only include currently
		// active providers that are not disabled. The preferred location list is in
		// order of preference. So find the first preferred list item that is available
		// and use it. If we can't find one, make newLocProvider=null.
		// ---------------------------------------------------------------------------------
		for (i=0; i<PREFERRED_LOCATION_PROVIDER_LIST.length; i++) {
			if (activeProviderList.contains(PREFERRED_LOCATION_PROVIDER_LIST[i])) {
				newLocProvider = PREFERRED_LOCATION_PROVIDER_LIST[i];
				break;
			}
		}
		return newLocProvider;

	}

	private void requestLocationUpdates(String locationProvider) {
		// ---------------------------------------------------------------------------------
		// Unlikely we would get here when an update was already in progress, but just 
		// in case, kill it first.
		// ---------------------------------------------------------------------------------
		locationMgr.removeUpdates(OnLocationUpdateReceiver.getLocationUpdatePendingIntent(LocationService.this));

		// Updates arrive at most every 15 seconds or 200 metres. The timeout alarm ensures that a
		// provider which never delivers is disabled after NO_PROVIDER_FIX_INTERVAL.
		locationMgr.requestLocationUpdates(locationProvider, 15000, 200, OnLocationUpdateReceiver.getLocationUpdatePendingIntent(LocationService.this));

		createNextAlarmEvent(NO_PROVIDER_FIX_INTERVAL,"LOCATIONSERVICE.locprov_timeout");

	}

	/**
	 * Called before handling a location change, a disabled provider or a timeout, so the
	 * outstanding request and its timeout cannot fire again on top of the next alarm cycle.
	 */
	private void stopLocationUpdates() {
		// ---------------------------------------------------------------------------------
		// Stop requesting updates until the wake-up alarm. Also, cancel any timeout alarm
		// from this same request.
		// ---------------------------------------------------------------------------------
		locationMgr.removeUpdates(OnLocationUpdateReceiver.getLocationUpdatePendingIntent(LocationService.this));
		alarmMgr.cancel(OnAlarmReceiver.getAlarmPendingIntent(LocationService.this, "LOCATIONSERVICE.locprov_timeout"));
	}

	private void loadPositionHistory() {
		positionList=monitorInfoDAO.loadPositionList(this);
		if (positionList==null) {
			positionList=new ArrayList<Position>();
		}
	}

	private int getPositionHistoryCount() {
		int count;
		if (positionList==null) {
			Log.e(TAG,"positionList should NOT be null in getPositionHistoryCount()");
			count=0;
		} else {
			count = positionList.size();
		}
		return count;
	}

	private void loadActiveDestinationList() {
		activeDestinationList=destinationDAO.getActiveDestinationList();
	}

	private int getActiveDestinationCount() {
		return (activeDestinationList==null)?0:activeDestinationList.size();
	}

	/**
	 * Older entries are trimmed before the new one is added. The list is capped by count (more
	 * than MAX_POSITIONS) and by age (more than 20 minutes since creation), so after the add it
	 * can hold MAX_POSITIONS+1 entries. The trimmed list is saved every time.
	 */
	private void storePosition(Location newLocation) {
		int positionCount = getPositionHistoryCount();
		if (positionCount>0) {
			long nowTime=System.currentTimeMillis();
			// -----------------------------------------------------------------------------
			// if we have enough entries, remove all ones that are over max size, or are
			// over max age, not just removing one entry from beginning and adding one
			// to end
			// -----------------------------------------------------------------------------
			while (true) {

				boolean removeOne;
				removeOne=(positionList.size()>MAX_POSITIONS);
				if (!removeOne && positionList.size()>0) {
					long earliestTime = positionList.get(0).getCreateTime();
					removeOne=(nowTime-earliestTime>MAX_PURGE_LOCATION_TIME);
				}
				if (removeOne) {
					positionList.remove(0);
				} else {
					break;
				}
			}
		}

		Position curPos=new Position();
		curPos.setFixTime(newLocation.getTime());
		curPos.setLatitude(newLocation.getLatitude());
		curPos.setLongitude(newLocation.getLongitude());
		positionList.add(curPos);

		monitorInfoDAO.savePositionList(this, positionList);

	}

	private void sendMovementBroadcast() {
		Intent movementIntent = new Intent(Constants.BROADCAST_MOVEMENT);
		sendBroadcast(movementIntent);
	}

	/**
	 * Cancelling first keeps at most one pending alarm per alarm type. Elapsed realtime with
	 * wakeup means the device is woken even while asleep, and wall-clock changes have no effect.
	 */
	private void createNextAlarmEvent(long interval, String alarmtype) {
		long nextAlarmTime=SystemClock.elapsedRealtime();
		nextAlarmTime += interval;

		PendingIntent pendingIntent = OnAlarmReceiver.getAlarmPendingIntent(LocationService.this, alarmtype);
		alarmMgr.cancel(pendingIntent);
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarmTime, pendingIntent);
	}

	private void disableLocationProvider(String locProvider) {
		DisabledProvider disProvider = monitorInfoDAO.getDisabledProvider(this,locProvider);
		if (disProvider==null) {
			disProvider = new DisabledProvider(locProvider);
		}
		disProvider.setDelayTime(DisabledProvider.DISABLE_INTERVAL);
		monitorInfoDAO.addDisabledProvider(this,disProvider);
	}
	private int getActiveDestinationListIndex(int id) {
		int found;
		if (activeDestinationList==null || activeDestinationList.size()==0) {
			found=-1;
		} else {
			found=-1;
			for (int i=0; i<activeDestinationList.size(); i++) {
				if (activeDestinationList.get(i).getId()==id) {
					found=i;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * True only when the history spans strictly more than the given minutes. Exactly 3 minutes
	 * does not qualify.
	 */
	private boolean isSufficientPositionHistory(int minutes) {
		boolean sufficient;
		if (positionList==null || positionList.size()<2) {
			sufficient=false;
		} else {
			Position lastPosition = positionList.get(positionList.size()-1);
			Position firstPosition = positionList.get(0);
			long elapsedSeconds = (lastPosition.getCreateTime()-firstPosition.getCreateTime())/1000;
			sufficient = (elapsedSeconds>(60*minutes));
		}
		return sufficient;
	}

	/**
	 * Clears a stale approach destination that is no longer active, so the display does not keep
	 * showing it.
	 */
	private void clearFormerActiveDestination(LocationStatistics locStatistics) {
		// --------------------------------------------------------------------
		// If we are still showing info for a destination that is no longer in
		// the list, clear it out.
		// --------------------------------------------------------------------
		int destinationId = locStatistics.getApproachDestination();
		if (destinationId!=LocationStatistics.NO_DESTINATION && getActiveDestinationListIndex(destinationId)<=-1) {
			locStatistics.clearApproachDestination();
			monitorInfoDAO.saveLocationStatistics(this, locStatistics);
			sendMovementBroadcast();
		}

	}

	/**
	 * Picks how long to sleep before the next wake-up alarm, in milliseconds. Fewer than three
	 * stored positions always gives one minute. With an approached destination it counts down to
	 * the next alert, and otherwise it scales with the last average speed.
	 */
	private long calculateNextWakeupAlarmInterval(LocationStatistics locStatistics) {
		long nextAlarmWakeupInterval;
		if (getPositionHistoryCount()<3) {
			// when first starting up, we only get two entries - we need a third so that the
			// "minimum 3-minutes elapsed time" check is satisfied in soundNewAlerts()

				nextAlarmWakeupInterval = ALARM_INTERVAL_1_MIN;
				
		} else if (locStatistics.getApproachDestination()>-1) {
			// -------------------------------------------------------------------
			// there is a destination we're approaching, sleep for about half the
			// time remaining until the next alert (the advance warning while we
			// are still outside of it, otherwise the arrival)
			// -------------------------------------------------------------------
			int destinationId=locStatistics.getApproachDestination();

			long timeToDest=locStatistics.getTimeToDestination();
			int nextAlertIn = (int)timeToDest;


			int index=getActiveDestinationListIndex(destinationId);

			if (index>-1) {
				Destination approachDest = activeDestinationList.get(index);
				if (approachDest!=null) {
					int advanceWarningSeconds = approachDest.getAlertMinutes()*60;
					// While the advance warning is still ahead, the countdown is to the point
					// where it falls due rather than to arrival. Example: 1800 s to go with a 10
					// minute warning leaves 1200 s until the warning.
					if (timeToDest > advanceWarningSeconds) {
						nextAlertIn = (nextAlertIn - advanceWarningSeconds);
					}

					if (nextAlertIn > MINUTES_5) {
						// -----------------------------------------------------------------------
						// This uses milliseconds for all precision. If change to just seconds you
						// need to use long (8 bytes) instead of int (4 bytes) for nextAlertIn,
						// or roll-over after 24 days can occur.
						// -----------------------------------------------------------------------
						nextAlarmWakeupInterval=(nextAlertIn*1000l)/2;
						// INTERVAL_LIST must stay in ascending order for this downward scan to
						// find the largest interval that fits.
						for (int i=INTERVAL_LIST.length-1;i>=0;i--) {
							if (INTERVAL_LIST[i]<nextAlarmWakeupInterval) {
								nextAlarmWakeupInterval=INTERVAL_LIST[i];
								break;
							}
						}
					} else if (nextAlertIn > MINUTES_3) {
						// between 3 and 5 minutes from the next alert, wake up every minute
						nextAlarmWakeupInterval = ALARM_INTERVAL_1_MIN;
					} else {
						nextAlarmWakeupInterval = ALARM_INTERVAL_30_SECS;
					}
				} else {
					nextAlarmWakeupInterval = ALARM_INTERVAL_1_MIN;
				}
			} else { // index unexpectedly out of range
				nextAlarmWakeupInterval = ALARM_INTERVAL_1_MIN;
			}

		} else {
			// Speed is the average over the position history in metres per second, so a slower
			// traveller is checked less often. At or above 2 m/s the check is every minute.
			float speed = locStatistics.getSpeed(); 
			if (speed < 0.1) { // if less than half a km per hour
				nextAlarmWakeupInterval = ALARM_INTERVAL_15_MINS; 
			} else if (speed < 0.3) { // if less than 1.08km per hour
				nextAlarmWakeupInterval = ALARM_INTERVAL_10_MINS; 
			} else if (speed < 0.6) { // if less than 2.16km per hour
				nextAlarmWakeupInterval = ALARM_INTERVAL_5_MINS; 
			} else if (speed < 2) { // if less than 7.2km per hour
				nextAlarmWakeupInterval = ALARM_INTERVAL_2_MINS; 
			} else {
				nextAlarmWakeupInterval = ALARM_INTERVAL_1_MIN; 
			}
		}
		return nextAlarmWakeupInterval;
	}

}
