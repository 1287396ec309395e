/*
 * Writes an old station database holding only a parameter table at version 2, then checks that
 * createDatabaseIfNotExists replaces it with one at version 3.
 */
package net.cytevan.ims.free.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationDBCreatorTest {

	@Test
	public void outdatedStationDatabaseIsReplaced() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The old database goes at the same "station.db" path that the creator checks.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("station.db"), null);
		old.execSQL("create table parameter (name text, value text)");
		old.execSQL("insert into parameter values ('version', '2')");
		old.close();

		StationDBCreator.createDatabaseIfNotExists(context);
		assertEquals(3, StationDBCreator.getDBVersion());
	}
}
