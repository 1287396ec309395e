package net.cytevan.ims.free.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import net.cytevan.ims.free.R;

/**
 * Formats distances, speeds, headings and durations for display. Units are the index into the
 * units_values array: 0 metric, 1 imperial.
 */
public class UnitsHelper {

	public static final int UNITS_METRIC = 0;
	public static final int UNITS_IMPERIAL = 1;

	/**
	 * Exact values, so 1760 yd make one mile.
	 */
	private static final float METRES_PER_MILE = 1609.344f;
	private static final float METRES_PER_YARD = 0.9144f;

	private Resources resources = null;
	private String[] headingList = null;

	public UnitsHelper(Context context) {
		resources = context.getResources();
		headingList = resources.getStringArray(R.array.heading_short);
	}

	/**
	 * Upper-cases the first letter, for example "gps" gives "Gps".
	 */
	public static String capitalise(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * Metres up to 1 km then kilometres, or yards up to a mile then miles.
	 */
	public static String formatDistance(float metres, int units) {
		if (units == UNITS_IMPERIAL) {
			if (metres < METRES_PER_MILE) {
				// 800 m gives "875 yd". From 1609.344 m on, 2000 m gives "1.2 miles".
				return Math.round(metres / METRES_PER_YARD) + " yd";
			}
			return String.format("%.1f miles", metres / METRES_PER_MILE);
		}
		if (metres < 1000) {
			// 999.6 m rounds to "1000 m", since the switch to kilometres is made before rounding.
			// 1500 m gives "1.5 km".
			return Math.round(metres) + " m";
		}
		// String.format uses the default locale, so the decimal separator can be a comma.
		return String.format("%.1f km", metres / 1000);
	}

	public static String formatSpeed(float metresPerSecond, int units) {
		if (units == UNITS_IMPERIAL) {
			// 10 m/s gives "22.4 mph", and "36.0 km/h" in metric.
			return String.format("%.1f mph", metresPerSecond * 3600 / METRES_PER_MILE);
		}
		return String.format("%.1f km/h", metresPerSecond * 3.6f);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string when the package cannot be found.
			return "";
		}
	}

	/**
	 * The compass point nearest to the bearing, in degrees clockwise from north.
	 */
	public String getHeadingAsText(float bearing) {
		float sector = 360f / headingList.length;
		// Brings any bearing into 0 to 360: -90 becomes 270.
		float degrees = ((bearing % 360) + 360) % 360;
		// With eight headings each sector is 45 degrees. 350 gives round(7.78) = 8, and the modulo
		// wraps that back to index 0.
		return headingList[Math.round(degrees / sector) % headingList.length];
	}

	/**
	 * Hours and minutes, for example "1 hour 5 mins"; minutes alone below an hour.
	 */
	public String formatTime(int seconds) {
		// 3900 s gives 1 hour and 5 minutes. 3600 s shows hours alone. 59 s shows 0 minutes,
		// because minutes are always shown when there are no hours.
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			// Separate strings for one and for several.
			sb.append(resources.getString(hours == 1 ? R.string.durationHH1 : R.string.durationHH9, hours));
		}
		if (minutes > 0 || hours == 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(resources.getString(minutes == 1 ? R.string.durationMM1 : R.string.durationMM9, minutes));
		}
		return sb.toString();
	}
}
