/*
 * Reads stations and rail networks from the station SQLite database opened through
 * StationDBOpenHelper. As in DestinationDAO, the constructor opens one readable or writable
 * connection that every method uses until close(). populateRailNetwork maps network rows both from
 * the network table directly and from a join through a station's network_id.
 */
package net.cytevan.ims.free.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.cytevan.ims.free.bean.LatLong;
import net.cytevan.ims.free.bean.RailNetwork;
import net.cytevan.ims.free.bean.Station;
import net.cytevan.ims.free.db.StationDBOpenHelper;

/**
 * Station database accessor functionality.
 */
public class StationDAO {
	public static final int ACCESS_MODE_READONLY = 1;
	public static final int ACCESS_MODE_READWRITE = 2;
	
	/**
	 * getNetworkFromStation appends the station id at call time. The join returns the network
	 * whose _id equals that station's network_id. populateRailNetwork reads the result by
	 * position, so the aliased select list must keep its columns in the same order as
	 * ALL_NETWORK_COLUMNS.
	 */
	private static String SELECT_NETWORK_FROM_STATION =
			"select "
					+ StationDBOpenHelper.ALL_NETWORK_COLUMNS_WITH_ALIAS_SELECT_LIST
					+ " from network join station on network._id = station.network_id where station._id = ";

	private StationDBOpenHelper dbHelper = null;
	private SQLiteDatabase stationDB = null;

	public StationDAO(Context context, int accessMode) {
		this.dbHelper = new StationDBOpenHelper(context);

		if (accessMode == ACCESS_MODE_READONLY) {
			this.stationDB = this.dbHelper.getReadableDatabase();
		} else {
			this.stationDB = this.dbHelper.getWritableDatabase();
		}
	}

	public void close() {
		if (this.stationDB != null) {
			this.stationDB.close();
		}
	}

	public int getStationCount() {
		int count = 0;

		Cursor cursor = this.stationDB.rawQuery("select count(*) from station", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

			cursor.close();
		}

		return count;
	}

	public Station getStation(int id) {
		Station station = null;

		Cursor cursor =
				this.stationDB.query(
						"station",
						StationDBOpenHelper.ALL_STATION_COLUMNS,
						"_id = " + id,
						null,
						null,
						null,
						null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The id is set from the argument rather than read from column 0. Columns 2 and 3
				// go to the LatLong constructor in that order.
				station = new Station();
				station.setId(id);
				station.setName(cursor.getString(1));
				LatLong latlng = new LatLong(cursor.getDouble(2), cursor.getDouble(3));
				station.setLatLng(latlng);
			}

			cursor.close();
		}

		return station;
	}

	/**
	 * Networks come back sorted by networkname. The list stays null, not empty, when the table has
	 * no rows.
	 */
	public List<RailNetwork> getAllNetworks() {
		List<RailNetwork> networkList = null;

		Cursor cursor =
				this.stationDB.query(
						"network",
						StationDBOpenHelper.ALL_NETWORK_COLUMNS,
						null,
						null,
						null,
						null,
						"networkname ASC");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				networkList = new ArrayList<RailNetwork>();
				do {
					RailNetwork network = populateRailNetwork(cursor);
					networkList.add(network);
				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return networkList;
	}

	public RailNetwork getNetworkFromStation(int stationId) {
		RailNetwork network = null;

		Cursor cursor = this.stationDB.rawQuery(SELECT_NETWORK_FROM_STATION + stationId, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				network = populateRailNetwork(cursor);
			}

			cursor.close();
		}

		return network;
	}

	/**
	 * The id is bound as a ? argument rather than concatenated. getNetwork(int) converts its
	 * number with String.valueOf and delegates here.
	 */
	public RailNetwork getNetwork(String networkId) {
		RailNetwork network = null;

		Cursor cursor =
				this.stationDB.query(
						"network",
						StationDBOpenHelper.ALL_NETWORK_COLUMNS,
						"_id = ?",
						new String[] {networkId},
						null,
						null,
						null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				network = populateRailNetwork(cursor);
			}

			cursor.close();
		}

		return network;
	}

	public RailNetwork getNetwork(int networkId) {
		return getNetwork(String.valueOf(networkId));
	}

	/**
	 * Expects the cursor on a row whose first four columns hold id, name, region and country in
	 * that order. This holds for both the plain network queries and the join query.
	 */
	public RailNetwork populateRailNetwork(Cursor cursor) {
		RailNetwork network = new RailNetwork();

		network.setId(cursor.getInt(0));
		network.setNetworkName(cursor.getString(1));
		network.setRegion(cursor.getString(2));
		network.setCountry(cursor.getString(3));

		return network;
	}
}
