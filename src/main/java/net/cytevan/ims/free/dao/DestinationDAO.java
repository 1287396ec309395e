/*
 * Reads and writes rows of the alert table in the destination SQLite database and maps each row to
 * a Destination bean. The constructor opens one connection, readable or writable by access mode,
 * and every query method uses that connection until close() releases it. getDestination and
 * getDestinationList share the row-to-bean mapping in populateDestination. getLatestDestination
 * finds the highest _id and then loads that row through getDestination.
 */
package net.cytevan.ims.free.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.LatLong;
import net.cytevan.ims.free.db.DestinationDBOpenHelper;

/**
 * Data access object for alerts. Opens a single database connection whilst the
 * object exists; close() should be called once it is no longer needed.
 */
public class DestinationDAO {
	public static final int ACCESS_MODE_READONLY = 1;
	public static final int ACCESS_MODE_READWRITE = 2;

	private DestinationDBOpenHelper dbHelper = null;
	private SQLiteDatabase alertDB = null;

	/**
	 * Constructs a new instance of this class.
	 * @param accessMode One of the ACCESS_MODE_* fields indicating what access
	 *            is required to the database.
	 */
	public DestinationDAO(Context context, int accessMode) {
		dbHelper = new DestinationDBOpenHelper(context);

		// Any value other than ACCESS_MODE_READONLY, not only ACCESS_MODE_READWRITE, opens a
		// writable database.
		if (accessMode == ACCESS_MODE_READONLY) {
			this.alertDB = this.dbHelper.getReadableDatabase();
		} else {
			this.alertDB = this.dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Closes the database used for access to alerts.
	 */
	public void close() {
		if (this.alertDB != null) {
			this.alertDB.close();
		}
	}

	/**
	 * Counts every alert row, active or not, and keeps 0 when the cursor is null or has no row.
	 */
	public int getDestinationCount() {
		int count = 0;

		Cursor cursor = this.alertDB.rawQuery("select count(*) from alert", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			cursor.close();
		}

		return count;
	}

	/**
	 * Active rows are those with active = 1, the same filter that getDestinationList(true)
	 * applies.
	 */
	public int getActiveDestinationCount() {
		int count = 0;

		Cursor cursor =
				this.alertDB.rawQuery("select count(*) from alert where active = 1", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			cursor.close();
		}

		return count;
	}

	/**
	 * Looks up one row by _id and returns null when no row matches. The integer id is written
	 * directly into the where clause.
	 */
	public Destination getDestination(int id) {
		Destination destAlert = null;

		Cursor cursor =
				this.alertDB.query("alert", DestinationDBOpenHelper.ALL_COLUMNS, "_id = " + id,
						null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				destAlert = populateDestination(cursor);
			}

			cursor.close();
		}

		return destAlert;
	}

	/**
	 * Takes the highest _id as the latest row and loads it with a second query through
	 * getDestination. The -1 sentinel skips that lookup when the max query yields no row.
	 */
	public Destination getLatestDestination() {
		Destination destination = null;
		int maxId = -1;

		Cursor cursor = this.alertDB.rawQuery("select max(_id) from alert", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				maxId = cursor.getInt(0);
			}

			cursor.close();
		}

		if (maxId != -1) {
			destination = getDestination(maxId);
		}

		return destination;
	}

	/**
	 * With activeOnly false the criteria stay null, so the query has no where clause and returns
	 * every row. An empty table yields an empty list, not null.
	 */
	public List<Destination> getDestinationList(boolean activeOnly) {
		String criteria = null;
		if (activeOnly) {
			criteria = "active = 1";
		}
		List<Destination> alertList = new ArrayList<Destination>();

		Cursor cursor =
				this.alertDB.query("alert", DestinationDBOpenHelper.ALL_COLUMNS, criteria, null,
						null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Destination destAlert = populateDestination(cursor);
					alertList.add(destAlert);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return alertList;
	}

	public List<Destination> getActiveDestinationList() {
		return getDestinationList(true);
	}

	/**
	 * Reads columns by position, so the indexes must match the order of
	 * DestinationDBOpenHelper.ALL_COLUMNS. Columns 3 and 4 go to the LatLong constructor in that
	 * order. The cursor must already be positioned on a row.
	 */
	private Destination populateDestination(Cursor cursor) {
		Destination destAlert = new Destination();

		destAlert.setId(cursor.getInt(0));
		destAlert.setType(cursor.getInt(1));
		destAlert.setName(cursor.getString(2));
		destAlert.setState(cursor.getInt(5));
		destAlert.setStationId(cursor.getInt(6));
		destAlert.setAlertMinutes(cursor.getInt(7));
		destAlert.setNotifyOnArrival(cursor.getInt(8));
		destAlert.setAddress(cursor.getString(9));
		LatLong latlng = new LatLong(cursor.getDouble(3), cursor.getDouble(4));
		destAlert.setLatLng(latlng);

		return destAlert;
	}

	/**
	 * Updates a destination, saving changes to the database.
	 * @param destAlert The destination to be updated.
	 * @return The number of rows affected by the update (should be 1).
	 */
	public int updateDestination(Destination destAlert) {
		// Only name, active, alert minutes and the notify flag are written, so type, coordinates,
		// station id and address keep their stored values. The row is chosen by destAlert's id,
		// and an id with no row updates nothing and returns 0.
		ContentValues values = new ContentValues();
		values.put("name", destAlert.getName());
		values.put("active", String.valueOf(destAlert.getState()));
		values.put("alertminutes", String.valueOf(destAlert.getAlertMinutes()));
		values.put("notifyarrival", String.valueOf(destAlert.getNotifyOnArrival()));

		return this.alertDB.update("alert", values, "_id = " + destAlert.getId(), null);
	}

	/**
	 * Inserts a destination, saving it to the database.
	 */
	public void insert(Destination destAlert) {
		ContentValues values = new ContentValues();
		values.put("name", destAlert.getName());
		values.put("desttypeid", destAlert.getType());
		values.put("active", destAlert.getState());
		values.put("lat", destAlert.getLatLng().getLat());
		values.put("lng", destAlert.getLatLng().getLng());
		values.put("stationid", destAlert.getStationId());
		values.put("alertminutes", destAlert.getAlertMinutes());
		values.put("notifyarrival", destAlert.getNotifyOnArrival());
		values.put("address", destAlert.getAddress());

		// The row id returned by insert is discarded, so destAlert's id is not set from the new
		// row.
		this.alertDB.insert("alert", "name", values);
	}

	public void delete(int id) {
		// Deleting an id that has no row changes nothing.
		this.alertDB.delete("alert", "_id = " + id, null);
	}
}
