package net.cytevan.ims.free.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is responsible for managing the database.  
 * The approach here is to store everything in this database that the user needs to save,
 * i.e. the destination alerts the user has set up.
 *
 */

public class DestinationDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * The file name is shared with the app's own database helpers; a different name would start a
	 * fresh empty alert store.
	 */
	private static final String DATABASE_NAME = "alert.db";
	/**
	 * Raising this makes the framework call onUpgrade with the old number, so each new column must
	 * also get an oldVersion guard there.
	 */
	private static final int DATABASE_VERSION = 4;
	public static final String TABLE_ALERT = "alert";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ACTIVE_STATUS = "active";
	public static final String COLUMN_DEST_TYPEID = "desttypeid";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LNG = "lng";
	public static final String COLUMN_STATION_ID = "stationid";
	public static final String COLUMN_ALERT_MINS = "alertminutes";
	public static final String COLUMN_NOTIFY_ARRIVAL = "notifyarrival";
	public static final String COLUMN_ADDRESS = "address";

	/**
	 * Column order here fixes the cursor positions for queries that use this array; readers that
	 * look columns up by name are unaffected.
	 */
	public static String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_DEST_TYPEID, COLUMN_NAME, COLUMN_LAT, COLUMN_LNG, COLUMN_ACTIVE_STATUS,  
			COLUMN_STATION_ID, COLUMN_ALERT_MINS, COLUMN_NOTIFY_ARRIVAL, COLUMN_ADDRESS};

	public DestinationDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column list must match the one built up by onUpgrade, so fresh installs and upgraded
		// installs end with the same table.
		String dbCreateSQL = "create table " + TABLE_ALERT + " (" + COLUMN_ID + " integer primary key autoincrement, " +
				COLUMN_DEST_TYPEID + " integer, " + COLUMN_NAME + " varchar, " + COLUMN_LAT + " double, " + 
				COLUMN_LNG + " double, " + COLUMN_ACTIVE_STATUS + " integer, " + COLUMN_STATION_ID + " integer, " + 
				COLUMN_ALERT_MINS + " integer, " + COLUMN_NOTIFY_ARRIVAL + " integer, " + COLUMN_ADDRESS + " varchar);";
		db.execSQL(dbCreateSQL);
	}

	/**
	 * In this onUpdate method we will perform any structure changes on the alerts database.
	 * Rather than deleting and recreating the alert table, we add the columns that are missing
	 * in the older version.
	 * 
	 * Version 1 didn't have the station id and alert minutes columns, so we need to add them.
	 * 
	 * In the version 3 of the db, we are adding notification of arrival to a destination as well
	 * 
	 * In the version 4 of the db, we added the address.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Each guard is a separate if, not else-if, so a database at version 1 passes through all
		// three steps in order and ends with every column.
		if (oldVersion < 2) {
			String dbAlterSQL = "alter table " + TABLE_ALERT + " add " + COLUMN_STATION_ID + " integer;";
			db.execSQL(dbAlterSQL);

			dbAlterSQL = "alter table " + TABLE_ALERT + " add " + COLUMN_ALERT_MINS + " integer;";
			db.execSQL(dbAlterSQL);

		}

		if (oldVersion < 3) {
			String dbAlterSQL = "alter table " + TABLE_ALERT + " add " + COLUMN_NOTIFY_ARRIVAL + " integer;";
			db.execSQL(dbAlterSQL);

			// Rows that existed before the column was added get arrival notification turned on;
			// without this they would hold null.
			String updateSQL = "update " + TABLE_ALERT + " set " + COLUMN_NOTIFY_ARRIVAL + " = 1;";
			db.execSQL(updateSQL);		
		}

		// Adding a column here means adding it to the create statement too, or new installs would
		// lack it.
		if (oldVersion < 4) {
			String dbAlterSQL = "alter table " + TABLE_ALERT + " add " + COLUMN_ADDRESS + " varchar;";
			db.execSQL(dbAlterSQL);

		}
		
	}	
}
