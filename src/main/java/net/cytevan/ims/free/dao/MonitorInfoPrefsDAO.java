/*
 * Keeps monitor state in the app's default SharedPreferences, with one string entry for each kind
 * of data. Single objects are stored as their serialiseToString() text. Lists are joined with "|"
 * by saveObjectListToPrefs, split again by getObjectsAsStrings, and each record is rebuilt by the
 * bean's deSerialiseToObject. Every key is prefixed through getPrefFullKey, and every write calls
 * commit(). getLastPosition and the single-item disabled-provider methods load the whole list and
 * work on it in memory; the methods that change it then save the whole list back.
 */
package net.cytevan.ims.free.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.cytevan.ims.free.bean.Alert;
import net.cytevan.ims.free.bean.DisabledProvider;
import net.cytevan.ims.free.bean.Event;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.bean.Position;
import net.cytevan.ims.free.bean.SerialisableToString;

public class MonitorInfoPrefsDAO implements MonitorInfoDAO {
	private static final String TAG = "MonitorInfoPrefsDAO";

	private static final String KEY_NEXT_EVENT = "NextEvent";
	private static final String KEY_LOCATION_LIST = "LocationList";
	private static final String KEY_ALERT_LIST = "AlertEventList";
	private static final String KEY_LOCATION_STATISTICS = "LocationStatistics";
	private static final String KEY_DISABLED_PROVIDER_LIST = "DisabledProviderList";
	/**
	 * A record's serialised text must not contain this character, because it separates records
	 * within one stored string.
	 */
	private static final String RECORD_DELIMITER = "|";
	/**
	 * String.split takes a regular expression in which a bare | means alternation, so the
	 * character is escaped to match it literally.
	 */
	private static final String REGEX_RECORD_DELIMITER = "\\" + RECORD_DELIMITER;

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#setNextEvent(android.content.Context, net.cytevan.ims.free.bean.Event)
	 */
	@Override
	public void setNextEvent(Context context, Event event) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPrefs_edit = sharedPrefs.edit();

		sharedPrefs_edit.putString(getPrefFullKey(KEY_NEXT_EVENT), event.serialiseToString());
		// commit() writes synchronously and returns only once the change is saved.
		sharedPrefs_edit.commit();
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#getNextEvent(android.content.Context)
	 */
	@Override
	public Event getNextEvent(Context context) {
		Event event;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A missing or empty entry yields a new Event set to type none, so callers get an object
		// instead of null when nothing has been saved.
		String eventStr = sharedPrefs.getString(getPrefFullKey(KEY_NEXT_EVENT), "");
		if ((eventStr == null) || (eventStr.length() == 0)) {
			event = new Event().setEventTypeNone();
		} else {
			event = Event.deSerialiseToObject(eventStr);
		}

		return event;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#loadPositionList(android.content.Context)
	 */
	@Override
	public List<Position> loadPositionList(Context context) {
		List<Position> positionList = new ArrayList<Position>();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// An empty stored list, whose key was removed by saveObjectListToPrefs, reads back as ""
		// and results in an empty list.
		String posListStr = sharedPrefs.getString(getPrefFullKey(KEY_LOCATION_LIST), "").trim();

		if ((posListStr != null) && (posListStr.length() > 0)) {
			Log.d(TAG, "Full: " + posListStr);
			String[] objStrList = getObjectsAsStrings(posListStr);
			Log.d(TAG, "Split count: " + objStrList.length);

			for (String objStr : objStrList) {
				Log.d(TAG, "Token: " + objStr);

				// Empty tokens come from adjacent or leading delimiters; for example "a||b" splits
				// into "a", "", "b". They are skipped before deserialising.
				if (objStr.length() == 0) {
					continue;
				}

				Position pos = Position.deSerialiseToObject(objStr);
				// A null result from deSerialiseToObject is dropped and the remaining records are
				// kept.
				if (pos != null) {
					positionList.add(pos);
				}
			}
		}

		return positionList;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#savePositionList(android.content.Context, java.util.List)
	 */
	@Override
	public void savePositionList(Context context, List<Position> positionList) {
		saveObjectListToPrefs(context, getPrefFullKey(KEY_LOCATION_LIST), positionList);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#clearPositionList(android.content.Context)
	 */
	@Override
	public void clearPositionList(Context context) {
		// Passing null makes saveObjectListToPrefs build an empty string and remove the key, so
		// the next load returns an empty list.
		saveObjectListToPrefs(context, getPrefFullKey(KEY_LOCATION_LIST), null);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#loadAlertList(android.content.Context)
	 */
	@Override
	public List<Alert> loadAlertList(Context context) {
		List<Alert> alertEventList = new ArrayList<Alert>();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String alertEventListStr = sharedPrefs.getString(getPrefFullKey(KEY_ALERT_LIST), "").trim();
		if ((alertEventListStr != null) && (alertEventListStr.length() > 0)) {
			String[] objStrList = getObjectsAsStrings(alertEventListStr);

			for (String objStr : objStrList) {
				Alert ae = Alert.deSerialiseToObject(objStr);
				if (ae != null) {
					alertEventList.add(ae);
				}
			}
		}

		return alertEventList;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#saveAlertList(android.content.Context, java.util.List)
	 */
	@Override
	public void saveAlertList(Context context, List<Alert> alertList) {
		saveObjectListToPrefs(context, getPrefFullKey(KEY_ALERT_LIST), alertList);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#clearAlertList(android.content.Context)
	 */
	@Override
	public void clearAlertList(Context context) {
		saveObjectListToPrefs(context, getPrefFullKey(KEY_ALERT_LIST), null);
	}

	private String getPrefFullKey(String key) {
		// Prefixing with the class name keeps these keys apart from other entries in the default
		// shared preferences. For example, "NextEvent" becomes
		// "net.cytevan.ims.free.dao.MonitorInfoPrefsDAO.NextEvent". Renaming the class
		// orphans data that is already stored.
		return getClass().getName() + '.' + key;
	}

	/**
	 * Puts the delimiter only between records, so records a, b, c become "a|b|c". A null or empty
	 * list leaves the builder empty, and the key is then removed rather than stored as "". The
	 * load methods treat an empty value the same as an absent one.
	 */
	private void saveObjectListToPrefs(
			Context context, String key, List<? extends SerialisableToString> objectList) {
		StringBuilder sb = new StringBuilder();

		if (objectList != null) {
			boolean isFirst = true;
			for (SerialisableToString obj : objectList) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append(RECORD_DELIMITER);
				}

				sb.append(obj.serialiseToString());
			}
		}

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPrefs_edit = sharedPrefs.edit();

		if (sb.length() == 0) {
			sharedPrefs_edit.remove(key);
		} else {
			sharedPrefs_edit.putString(key, sb.toString());
		}

		sharedPrefs_edit.commit();
	}

	private String[] getObjectsAsStrings(String instr) {
		if ((instr == null) || (instr.length() == 0)) {
			return null;
		}

		// split drops trailing empty strings, so "a|b|" gives two tokens, while leading or inner
		// empties remain.
		return instr.split(REGEX_RECORD_DELIMITER);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#getLastPosition(android.content.Context)
	 */
	@Override
	public Position getLastPosition(Context context) {
		Position position = null;

		List<Position> positionList = loadPositionList(context);
		if ((positionList != null) && (positionList.size() != 0)) {
			// Returns the last element in stored order, or null when nothing is stored.
			position = positionList.get(positionList.size() - 1);
		}

		return position;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#saveLocationStatistics(android.content.Context, net.cytevan.ims.free.bean.LocationStatistics)
	 */
	@Override
	public void saveLocationStatistics(Context context, LocationStatistics locStats) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor sharedPrefs_edit = sharedPrefs.edit();

		sharedPrefs_edit.putString(
				getPrefFullKey(KEY_LOCATION_STATISTICS), locStats.serialiseToString());
		sharedPrefs_edit.commit();
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#getLocationStatistics(android.content.Context)
	 */
	@Override
	public LocationStatistics getLocationStatistics(Context context) {
		LocationStatistics locStats;

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String locationStatsStr =
				sharedPrefs.getString(getPrefFullKey(KEY_LOCATION_STATISTICS), "");
		// A fresh LocationStatistics is returned when nothing has been saved.
		if ((locationStatsStr == null) || (locationStatsStr.length() == 0)) {
			locStats = new LocationStatistics();
		} else {
			locStats = LocationStatistics.deSerialiseToObject(locationStatsStr);
		}

		return locStats;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#loadDisabledProviderList(android.content.Context)
	 */
	@Override
	public List<DisabledProvider> loadDisabledProviderList(Context context) {
		List<DisabledProvider> disProvList = new ArrayList<DisabledProvider>();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String disProvListStr =
				sharedPrefs.getString(getPrefFullKey(KEY_DISABLED_PROVIDER_LIST), "").trim();
		if ((disProvListStr != null) && (disProvListStr.length() > 0)) {
			String[] objStrList = getObjectsAsStrings(disProvListStr);

			// Unlike loadPositionList, this loop passes empty tokens to deSerialiseToObject; only
			// a null result is dropped.
			for (String objStr : objStrList) {
				DisabledProvider disProv = DisabledProvider.deSerialiseToObject(objStr);
				if (disProv != null) {
					disProvList.add(disProv);
				}
			}
		}

		return disProvList;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#saveDisabledProviderList(android.content.Context, java.util.List)
	 */
	@Override
	public void saveDisabledProviderList(Context context, List<DisabledProvider> disProvList) {
		saveObjectListToPrefs(context, getPrefFullKey(KEY_DISABLED_PROVIDER_LIST), disProvList);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#clearDisabledProviderList(android.content.Context)
	 */
	@Override
	public void clearDisabledProviderList(Context context) {
		saveObjectListToPrefs(context, getPrefFullKey(KEY_DISABLED_PROVIDER_LIST), null);
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#getDisabledProvider(android.content.Context, java.lang.String)
	 */
	@Override
	public DisabledProvider getDisabledProvider(Context context, String provider) {
		DisabledProvider disabledProvider = null;

		List<DisabledProvider> disProvList = loadDisabledProviderList(context);
		if (disProvList != null) {
			for (DisabledProvider tmpDisabledProvider : disProvList) {
				// Returns the first entry whose provider equals the argument exactly, which is
				// case-sensitive, or null when none matches.
				if (provider.equals(tmpDisabledProvider.getProvider())) {
					disabledProvider = tmpDisabledProvider;
					break;
				}
			}
		}

		return disabledProvider;
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#addDisabledProvider(android.content.Context, net.cytevan.ims.free.bean.DisabledProvider)
	 */
	@Override
	public void addDisabledProvider(Context context, DisabledProvider disabledProvider) {
		// A null argument is ignored and nothing is written.
		if (disabledProvider != null) {
			List<DisabledProvider> disProvList = loadDisabledProviderList(context);

			int alreadyInListIndex = -1;
			if (disProvList != null) {
				for (int i = 0; i < disProvList.size(); ++i) {
					if (disabledProvider.getProvider().equals(disProvList.get(i).getProvider())) {
						alreadyInListIndex = i;
						break;
					}
				}
			} else {
				disProvList = new ArrayList<DisabledProvider>();
			}

			// An existing entry for the same provider is replaced at its current index, keeping
			// the list order. A new provider is appended at the end.
			if (alreadyInListIndex == -1) {
				disProvList.add(disabledProvider);
			} else {
				disProvList.set(alreadyInListIndex, disabledProvider);
			}

			saveDisabledProviderList(context, disProvList);
		}
	}

	/* (non-Javadoc)
	 * @see net.cytevan.ims.free.dao.MonitorInfoDAO#deleteDisabledProvider(android.content.Context, java.lang.String)
	 */
	@Override
	public void deleteDisabledProvider(Context context, String provider) {
		if (provider == null) {
			return;
		}

		List<DisabledProvider> disProvList = loadDisabledProviderList(context);

		boolean deleted = false;

		if (disProvList != null) {
			for (int i = 0; i < disProvList.size(); ++i) {
				if (provider.equals(disProvList.get(i).getProvider())) {
					// Only the first matching entry is removed. The break right after remove(i)
					// means the indexes that shifted during removal are never read.
					disProvList.remove(i);
					deleted = true;
					break;
				}
			}
		}

		// The list is saved again only when an entry was removed, so an unknown provider leaves
		// storage untouched.
		if (deleted) {
			saveDisabledProviderList(context, disProvList);
		}
	}
}
