/*
 * Declares persistence for the next Event, a list of Position records, a list of Alert records,
 * LocationStatistics and a list of DisabledProvider entries. Each list has load, save and clear
 * operations. Disabled providers can also be read, added or deleted one at a time by provider
 * name. Every method takes a Context so that an implementation can reach Android storage.
 */
package net.cytevan.ims.free.dao;

import android.content.Context;

import java.util.List;

import net.cytevan.ims.free.bean.Alert;
import net.cytevan.ims.free.bean.DisabledProvider;
import net.cytevan.ims.free.bean.Event;
import net.cytevan.ims.free.bean.LocationStatistics;
import net.cytevan.ims.free.bean.Position;

public interface MonitorInfoDAO {
	public void setNextEvent(Context context, Event event);

	public Event getNextEvent(Context context);

	public List<Position> loadPositionList(Context context);

	public void savePositionList(Context context, List<Position> positionList);

	public void clearPositionList(Context context);

	public List<Alert> loadAlertList(Context context);

	public void saveAlertList(Context context, List<Alert> alertEventList);

	public void clearAlertList(Context context);

	public Position getLastPosition(Context context);

	public void saveLocationStatistics(Context context, LocationStatistics locStats);

	public LocationStatistics getLocationStatistics(Context context);

	public List<DisabledProvider> loadDisabledProviderList(Context context);

	public void saveDisabledProviderList(Context context, List<DisabledProvider> disProvList);

	public void clearDisabledProviderList(Context context);

	public DisabledProvider getDisabledProvider(Context context, String provider);

	public void addDisabledProvider(Context context, DisabledProvider disabledProvider);

	public void deleteDisabledProvider(Context context, String provider);
}
