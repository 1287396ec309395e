/*
 * Looks up places by name or address with Google's JSON geocoding service. lookupPlace builds the
 * request URL, reads the whole response body into memory and passes the parsed JSON to
 * parsePlaces, which turns each result into a Place. Network or JSON failures are logged and give
 * null, while an answer with a status other than OK gives an empty list.
 */
package net.cytevan.ims.free.service;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.cytevan.ims.free.bean.LatLong;
import net.cytevan.ims.free.bean.Place;

/**
 * Looks places up with Google's Geocoding web service. The service's address comes from the
 * system property ims.geocoding.url, so that a run can point it at another server.
 */
public class GoogleGeocodingService implements GeocodingService {

	private static final String TAG = "GoogleGeocodingService";
	/**
	 * If the property is unset, the default URL below is used.
	 */
	public static final String URL_PROPERTY = "ims.geocoding.url";
	private static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/geocode/json";

	public List<Place> lookupPlace(String placename) {
		HttpURLConnection connection = null;
		try {
			// The place name is URL-encoded as UTF-8, so spaces and commas in an address travel
			// safely in the query string.
			String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "?sensor=true&address="
					+ URLEncoder.encode(placename, "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and each read give up after 15 seconds; a timeout surfaces as an
			// IOException and leads to null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 at the end of the stream, which ends the loop; the loop collects the
			// whole body before it is parsed.
			while ((length = in.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			in.close();
			return parsePlaces(new JSONObject(body.toString("UTF-8")));
		} catch (IOException e) {
			// Both failure paths fall through to the null return.
			Log.e(TAG, "Geocoding lookup failed", e);
		} catch (JSONException e) {
			Log.e(TAG, "Geocoding answer not understood", e);
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Each result becomes a place with its formatted address and location; a status other than OK
	 * gives an empty list.
	 */
	private List<Place> parsePlaces(JSONObject answer) throws JSONException {
		List<Place> placeList = new ArrayList<Place>();
		// For example, an answer whose status is "ZERO_RESULTS" gives an empty list rather than
		// null.
		if (!"OK".equals(answer.getString("status"))) {
			return placeList;
		}
		JSONArray results = answer.getJSONArray("results");
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			Place place = new Place();
			// The name stays null here; only the address and position come from the answer.
			place.setAddress(result.getString("formatted_address"));
			place.setLatLng(new LatLong(location.getDouble("lat"), location.getDouble("lng")));
			placeList.add(place);
		}
		return placeList;
	}
}
