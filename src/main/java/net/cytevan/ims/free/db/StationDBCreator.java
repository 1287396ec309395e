package net.cytevan.ims.free.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is to facilitate the packaging of a pre-populated database with the application.
 * The station database is shipped in the assets directory and copied to the app's databases
 * directory when it is missing or older than the expected version.
 *
 */
public class StationDBCreator {

	// static strings
	private static String DB_PATH = "/data/data/net.cytevan.ims.free/databases/";
	private static final String DB_NAME = "station.db";
	
	// minimum version of the station database; older copies are replaced by the packaged one.
	private static final int EXPECTED_DB_VERSION = 3;
	
	/**
	 * Copies the packaged station database if it does not exist yet or is outdated
	 * @param context
	 * @throws IOException
	 */
	public static void createDatabaseIfNotExists(Context context) throws IOException {

		// Set when the file is missing or stale; only then is the packaged copy written over the
		// databases path.
		boolean createDb = false;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		File dbDir = new File(DB_PATH);
		File dbFile = new File(DB_PATH + DB_NAME);
		
		// if the databases directory is not created
		if (!dbDir.exists()) {
			
			// make the directory for the databases
			dbDir.mkdir();
			
			// and set the dbCheck to indicate it does not exist
			createDb = true;
			
		} else if (!dbFile.exists()) {
			createDb = true;
		}
		
		// if the database exists but its version is too old we need to recreate it
		if (!createDb && (getDBVersion() < EXPECTED_DB_VERSION)) {
			dbFile.delete();
			createDb = true;
		}

		// copy the packaged database into place
		if (createDb) {
			
			// The asset name must equal DB_NAME, because the same name is used for the target
			// file.
			InputStream myInput = context.getAssets().open(DB_NAME);

			try {
				copyDatabase(myInput);
			} finally {
				// close the stream
				myInput.close();
			}
		}
	}

	/**
	 * Writes over any existing file at the target path; callers delete or check first.
	 */
	private static void copyDatabase(InputStream srcDBIns) throws IOException {

		int length;
		
		final File dbFile = new File(DB_PATH + DB_NAME);
		OutputStream destDBOutS = new FileOutputStream(dbFile);

		byte[] buffer = new byte[1024];
		try {
			// read returns -1 at end of stream, so the loop stops there; a zero-length read would
			// also end the copy.
			while ((length = srcDBIns.read(buffer)) > 0) {
				destDBOutS.write(buffer, 0, length);
			}

			// flush; the finally block closes
			destDBOutS.flush();
		} finally {
			destDBOutS.close();
		}
	}

	public static void deleteDatabase() throws IOException {

		final String filename = DB_PATH + DB_NAME;
		final File dbFile = new File(filename);
		
		if (dbFile.exists()) {
			dbFile.delete();
		}
	}
	
	/**
	 * Reads the version stored in the station database, or 0 if it cannot be read.
	 */
	public static int getDBVersion() {
		
		// Opened read-only so that checking the version never changes the file being checked.
		SQLiteDatabase db = null;
		int dbVersion = 0;
		
		try {
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			
			// The version lives in a parameter table inside the packaged data, not in the SQLite
			// user_version used by SQLiteOpenHelper.
			String qry = "select value from parameter where name = 'version'";
			Cursor cursor = db.rawQuery(qry, null);
			
			if (cursor != null) {
				
				// With no version row the result stays 0, which counts as outdated.
				if (cursor.moveToFirst()) {				
					dbVersion = cursor.getInt(0);
				}
				
				cursor.close();
				
			}

		} catch (SQLiteException e) {
			// database doesn't exist yet.
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		return dbVersion;
	}
	
}
