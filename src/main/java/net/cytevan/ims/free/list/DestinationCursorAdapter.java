/*
 * Fills one list row for each destination alert row of the cursor: an icon chosen by destination
 * type, on/off state and approach time; the name and alert minutes, tinted by state; a radar
 * animation while active; and a distance line measured from the last known position. Position,
 * distance units and the approached destination with its arrival time are pushed in through
 * setters and take effect only on later bindView calls. Cursor column indexes are looked up once
 * and kept in static fields, so every instance shares them.
 */
package net.cytevan.ims.free.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.cytevan.ims.free.R;
import net.cytevan.ims.free.bean.Destination;
import net.cytevan.ims.free.bean.Position;
import net.cytevan.ims.free.db.DestinationDBOpenHelper;
import net.cytevan.ims.free.service.UnitsHelper;

public class DestinationCursorAdapter extends SimpleCursorAdapter {

	private int layout;
	
	/**
	 * These thresholds are in seconds, for example 180 = 3 * 60, and are compared with
	 * approachTimeInSecs.
	 */
	private static final int MINUTES_3 = 180;
	private static final int MINUTES_8 = 480;
	private static final int MINUTES_13 = 780;
	private static final int MINUTES_18 = 1080;
	private static final int MINUTES_16 = 960;
	private static final int MINUTES_31 = 1860;

	/**
	 * Each index is -1 until the first bindView resolves it, and it is never looked up again after
	 * that, so any cursor this adapter binds must have these columns at the same positions as the
	 * first one.
	 */
	private static int COL_INDEX_ID = -1;
	private static int COL_INDEX_NAME = -1;
	private static int COL_INDEX_DEST_TYPE = -1;
	private static int COL_INDEX_ACTIVE = -1;
	private static int COL_INDEX_ALERT_MINS = -1;
	private static int COL_INDEX_LAT = -1;
	private static int COL_INDEX_LNG = -1;

	private Position lastPosition = null;
	private int distanceUnits = 0;
	/**
	 * A value of -1 means no destination is being approached; the approach visuals appear only on
	 * the row whose _id equals this value.
	 */
	private int approachDestId = -1; 
	
	/**
	 * Estimated time in seconds until arrival at the destination given by approachDestId
	 */
	private int approachTimeInSecs = 0;
	
	String[] headingList = null;
	private String arrivingText = null;
	private String trackingText = null;
	/**
	 * This builder is reused by every bindView call for the distance text and is emptied before
	 * each use.
	 */
	private StringBuilder sb = new StringBuilder();
	private UnitsHelper unitsHelper = null;
	
	public DestinationCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.layout = layout;
		headingList = context.getResources().getStringArray(R.array.heading_short);
		unitsHelper = new UnitsHelper(context);
		arrivingText = context.getResources().getString(R.string.arriving);
		trackingText = context.getResources().getString(R.string.tracking_stop_progress);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		if (COL_INDEX_ID == -1) {
			COL_INDEX_ID = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_ID);
		}

		if (COL_INDEX_NAME == -1) {
			COL_INDEX_NAME = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_NAME);
		}

		if (COL_INDEX_DEST_TYPE == -1) {
			COL_INDEX_DEST_TYPE = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_DEST_TYPEID);
		}

		
		if (COL_INDEX_ACTIVE == -1) {
			COL_INDEX_ACTIVE = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_ACTIVE_STATUS);
		}

		if (COL_INDEX_ALERT_MINS == -1) {
			COL_INDEX_ALERT_MINS = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_ALERT_MINS);
		}

		if (COL_INDEX_LAT == -1) {
			COL_INDEX_LAT = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_LAT);
		}

		if (COL_INDEX_LNG == -1) {
			COL_INDEX_LNG = cursor.getColumnIndex(DestinationDBOpenHelper.COLUMN_LNG);
		}

		final int destId = cursor.getInt(COL_INDEX_ID);
		final int isActive = cursor.getInt(COL_INDEX_ACTIVE);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		boolean isAnim = false;
		
		if (icon != null) {
			
			int destType = cursor.getInt(COL_INDEX_DEST_TYPE);

			int iconResId = -1;
			
			switch (destType) {
				case Destination.TYPE_STATION: {
					// The animated icon applies only while the arrival time is between 0 and 1080
					// seconds inclusive. For example, 500 seconds is above 480 and at or below
					// 780, so the row gets station10_animation.
					if (approachDestId > -1 && destId == approachDestId && approachTimeInSecs <= MINUTES_18 && approachTimeInSecs >= 0) {
						
						if (approachTimeInSecs <= MINUTES_3) {
							iconResId = R.drawable.station0_animation;
						} else if (approachTimeInSecs <= MINUTES_8) {
							iconResId = R.drawable.station5_animation;
						} else if (approachTimeInSecs <= MINUTES_13) {
							iconResId = R.drawable.station10_animation;
						} else {
							iconResId = R.drawable.station15_animation;
						}
						
						isAnim = true;
						
					} else {
						
						if (isActive == Destination.STATE_ON) {
							iconResId = R.drawable.icon_station;
						} else {
							iconResId = R.drawable.icon_station_off;
						}
					}
					break;
				}
				// Any destination type other than TYPE_STATION gets the place icons, using the
				// same time bands as stations.
				default: {
					if (approachDestId > -1 && destId == approachDestId && approachTimeInSecs <= MINUTES_18 && approachTimeInSecs >= 0) {
						
						if (approachTimeInSecs <= MINUTES_3) {
							iconResId = R.drawable.place0_animation;
						} else if (approachTimeInSecs <= MINUTES_8) {
							iconResId = R.drawable.place5_animation;
						} else if (approachTimeInSecs <= MINUTES_13) {
							iconResId = R.drawable.place10_animation;
						} else {
							iconResId = R.drawable.place15_animation;
						}
						
						isAnim = true;
						
					} else {
						
						if (isActive == Destination.STATE_ON) {
							iconResId = R.drawable.icon_place;
						} else {
							iconResId = R.drawable.icon_place_off;
						}
					}
				}
			}
			
			if (iconResId > -1) {
				icon.setImageResource(iconResId);
	
				if (isAnim) {
					// The cast works only because the animated resources chosen above are frame
					// animations, and the animation has to be started after the new image is set.
					AnimationDrawable frameAnimation = (AnimationDrawable) icon.getDrawable();
					frameAnimation.start();					
				}
			}
		}

		TextView nameTextView = (TextView) view.findViewById(R.id.name);
		if (nameTextView != null) {
			String name = cursor.getString(COL_INDEX_NAME);
			nameTextView.setText(name);

			if (isActive == Destination.STATE_ON) {
				nameTextView.setTextColor(0xffffffff); // pure white and opaque
			} else {
				nameTextView.setTextColor(0xaabbbbbb); // grey for an inactive alert
			}
		}

		ImageView status = (ImageView) view.findViewById(R.id.status);
		if (status != null) {
			
			// The toggle image is set first. Active rows then swap it for the radar animation, so
			// only inactive rows end up showing toggle_off.
			status.setImageResource(isActive == Destination.STATE_ON ? R.drawable.toggle_on : R.drawable.toggle_off);
			
			if (isActive == Destination.STATE_ON) {
			    status.setImageResource(R.drawable.radar_animation);
			    AnimationDrawable frameAnimation = (AnimationDrawable) status.getDrawable();
			    frameAnimation.start();
			}
		}
		
		TextView alertTimeTextView = (TextView) view.findViewById(R.id.alert_time);
		if (alertTimeTextView != null) {
			int mins = cursor.getInt(COL_INDEX_ALERT_MINS);

			if (isActive == Destination.STATE_ON) {
				alertTimeTextView.setTextColor(0xff00dd00); // green and opaque
			} else {
				alertTimeTextView.setTextColor(0xff666666); // grey for an inactive alert
			}

			alertTimeTextView.setText(mins + " Mins");
		}

		TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
		// With no position yet, the distance text is cleared instead of being computed.
		if (lastPosition != null) {
			final double alertLat = cursor.getDouble(COL_INDEX_LAT);
			final double alertLng = cursor.getDouble(COL_INDEX_LNG);
			
			
			// now calculate the direct distance
			final float[] results = new float[2];

			// Location.distanceBetween writes the straight-line distance in metres into
			// results[0], and that value is what gets formatted below.
			Location.distanceBetween(lastPosition.getLatitude(), lastPosition.getLongitude(), alertLat, alertLng, results);
						
			distanceTextView.setTextColor(isActive == Destination.STATE_ON ? 0xffcccccc : 0xff777777); // grey for an inactive alert

			sb.delete(0, sb.length());
			
			// The arrival-time prefix uses a wider window than the icon: up to 1860 seconds. For
			// example, 1500 seconds gives formatTime(1500) followed by ", " and the distance,
			// while 45 seconds gives the arriving text.
			if (approachDestId > -1 && destId == approachDestId && approachTimeInSecs <= MINUTES_31 && approachTimeInSecs >= 0) {
				
				if (approachTimeInSecs <= 60) {
					sb.append(arrivingText);
				} else {
					sb.append(unitsHelper.formatTime(approachTimeInSecs));
				}
				
				sb.append(", ");
			}
			
			sb.append(UnitsHelper.formatDistance(results[0], distanceUnits));
	
			// trackingText is a format string, and the combined time and distance text is placed
			// into its single slot.
			distanceTextView.setText(String.format(trackingText, sb.toString()));
		} else {
			distanceTextView.setText("");
		}
	}

	/**
	 * The list is not redrawn here; the new position only shows when rows are next bound.
	 */
	public void setLocation(Position location) {
		this.lastPosition = location;		
	}

	public void setDistanceUnits(int units) {
		this.distanceUnits = units;	
	}

	public void setApproachDestId(int approachDestId) {
		this.approachDestId = approachDestId;
	}

	/**
	 * Negative values turn off all approach visuals because every check requires the time to be at
	 * least 0.
	 */
	public void setApproachTimeInSecs(int approachTimeInSecs) {
		this.approachTimeInSecs = approachTimeInSecs;		
	}
	
}
