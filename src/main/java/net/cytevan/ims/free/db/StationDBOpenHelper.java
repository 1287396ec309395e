/*
 * Opens the packaged station.db through SQLiteOpenHelper and publishes the table names, column
 * names and ready-made select lists that other code uses to query it. Both onCreate and onUpgrade
 * are empty, so the station and network tables, and their rows, have to be present in the file
 * before it is first opened.
 */
package net.cytevan.ims.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StationDBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "station.db";
	/**
	 * The helper's schema version is tracked apart from the 'version' row in the parameter table,
	 * which is what StationDBCreator.getDBVersion reads.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String TABLE_STATION = "station";
	public static final String COLUMN_STATION_ID = "_id";
	public static final String COLUMN_STATION_NAME = "name";
	public static final String COLUMN_STATION_LAT = "lat";
	public static final String COLUMN_STATION_LNG = "lng";
	
	public static final String TABLE_NETWORK = "network";
	public static final String COLUMN_NETWORK_ID = "_id";
	public static final String COLUMN_NETWORK_NAME = "networkname";
	public static final String COLUMN_NETWORK_REGION = "region";
	public static final String COLUMN_NETWORK_COUNTRY = "country";
	/**
	 * This column is on the station table and holds the id of a row in the network table;
	 * StationCursorAdapter filters on it.
	 */
	public static final String COLUMN_STATION_NETWORKID = "network_id";

	public static String[] ALL_STATION_COLUMNS = {COLUMN_STATION_ID, COLUMN_STATION_NAME, COLUMN_STATION_LAT, COLUMN_STATION_LNG};
	
	public static String[] ALL_NETWORK_COLUMNS = { COLUMN_NETWORK_ID, COLUMN_NETWORK_NAME, COLUMN_NETWORK_REGION, COLUMN_NETWORK_COUNTRY };
	public static String ALL_NETWORK_COLUMNS_SELECT_LIST = 
		COLUMN_NETWORK_ID + "," + COLUMN_NETWORK_NAME + "," + COLUMN_NETWORK_REGION + "," + COLUMN_NETWORK_COUNTRY;
	/**
	 * Only _id gets the "network." prefix because it is the one column name that both tables have,
	 * so a join of station and network would otherwise find it ambiguous.
	 */
	public static String ALL_NETWORK_COLUMNS_WITH_ALIAS_SELECT_LIST = 
			"network." + COLUMN_NETWORK_ID + "," + COLUMN_NETWORK_NAME + "," + COLUMN_NETWORK_REGION + "," + COLUMN_NETWORK_COUNTRY;
	
	public StationDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// station and network tables are pre-populated and not updated by the user,
		// nothing needed here
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing needed here. same reason as above
	}
	
}
