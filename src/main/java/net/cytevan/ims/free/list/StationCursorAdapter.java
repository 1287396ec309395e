package net.cytevan.ims.free.list;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.db.StationDBOpenHelper;

/**
 * This CursorAdapter is for the activity that lists stations in the select stations list.  It shows the
 * name of the station and can be filtered by a name constraint.
 *
 */
public class StationCursorAdapter extends SimpleCursorAdapter implements Filterable { 

	private int layout;
	/**
	 * Static like the index cache in DestinationCursorAdapter, so every instance must bind cursors
	 * that have the same columns.
	 */
	private static int COL_INDEX_NAME = -1;
	private Context context = null;
	private SQLiteDatabase db = null;

	private String networkId = "1"; // default to the first network
	
	public StationCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layout, parent, false);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		if (COL_INDEX_NAME == -1) {
			COL_INDEX_NAME = cursor.getColumnIndex(StationDBOpenHelper.COLUMN_STATION_NAME);
		}
		
		String name = cursor.getString(COL_INDEX_NAME);

		TextView nameTextView = (TextView) v.findViewById(R.id.name_entry);
		if (nameTextView != null) {
			nameTextView.setText(name);
		}

	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		
       // A registered provider takes over completely, and the network filter below is then not
       // applied.
       if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
	        // case-insensitive substring match on the station name within the selected network
	   		StringBuilder buffer = null;
			String[] args = null;
			// A null constraint leaves the selection empty, so every station in every network is
			// listed.
			if (constraint != null) {
	            buffer = new StringBuilder();
	            
	            // search the name column of the station database, using bound arguments to prevent injection
				buffer.append("UPPER(");
				buffer.append(StationDBOpenHelper.COLUMN_STATION_NAME);
				buffer.append(") GLOB ? and ");
				buffer.append(StationDBOpenHelper.COLUMN_STATION_NETWORKID);
				buffer.append(" = ?");

				// Both sides are uppercased, so the GLOB match ignores case; wildcard characters
				// typed by the user still act as glob patterns.
				args = new String[] { "*" + constraint.toString().toUpperCase() + "*", this.networkId };
			}
			
			// open the station database lazily; it stays open until closeDatabase is called
			if (db == null) {
				
				final StationDBOpenHelper dbHelper = new StationDBOpenHelper(this.context);
	            // The database stays open across filter runs until closeDatabase; callers must
	            // call it when finished.
	            db = dbHelper.getReadableDatabase();
			}
            
            // Passing null columns returns every column, including the _id that a cursor adapter
            // needs.
            cursor = db.query(StationDBOpenHelper.TABLE_STATION, null, buffer == null ? null : buffer.toString(), args, null, null, 
            		StationDBOpenHelper.COLUMN_STATION_NAME + " ASC");
        }

        return cursor;
    }

	public void closeDatabase() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
	
	public void setNetworkPreference(String networkId) {
		this.networkId = networkId;
	}

}
