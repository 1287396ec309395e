/*
 * Stand-in for Google's Geocoding web service, which can't be had here. It answers the same
 * request (GET .../maps/api/geocode/json?address=...) with the same JSON, from a small table of
 * real places: a place matches when every word of the address asked for is in its address, case
 * aside; with no match the status is ZERO_RESULTS.
 *
 * Start it with: java stubs/geocoder/GeocodingServer.java [port]   (default port 8089)
 * and point the app at it with -Dims.geocoding.url=http://127.0.0.1:8089/maps/api/geocode/json
 */
package stubs.geocoder;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GeocodingServer {

	public static final String PATH = "/maps/api/geocode/json";

	private static final Object[][] PLACES = {
		{"Tower of London, London EC3N 4AB, UK", 51.5081, -0.0759},
		{"British Museum, Great Russell St, London WC1B 3DG, UK", 51.5194, -0.1270},
		{"Buckingham Palace, London SW1A 1AA, UK", 51.5014, -0.1419},
		{"Eiffel Tower, Champ de Mars, 75007 Paris, France", 48.8584, 2.2945},
		{"Louvre Museum, 75001 Paris, France", 48.8606, 2.3376},
		{"Brandenburg Gate, Pariser Platz, 10117 Berlin, Germany", 52.5163, 13.3777},
		{"Empire State Building, 350 5th Ave, New York, NY 10118, USA", 40.7484, -73.9857},
		{"Sydney Opera House, Bennelong Point, Sydney NSW 2000, Australia", -33.8568, 151.2153},
	};

	/**
	 * Starts the server on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static String answer(String query) {
		String address = "";
		// Only address is read; Google also requires a valid key.
		for (String param : (query == null ? "" : query).split("&")) {
			if (param.startsWith("address=")) {
				address = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
			}
		}
		String[] words = address.toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
		StringBuilder results = new StringBuilder();
		for (Object[] place : PLACES) {
			// An empty address gives ZERO_RESULTS here; Google answers INVALID_REQUEST.
			if (words[0].isEmpty() || !matches((String) place[0], words)) {
				continue;
			}
			if (results.length() > 0) {
				results.append(',');
			}
			// Results carry only formatted_address and location, not Google's address_components,
			// place_id or types.
			results.append("{\"formatted_address\":\"").append(place[0])
					.append("\",\"geometry\":{\"location\":{\"lat\":").append(place[1])
					.append(",\"lng\":").append(place[2]).append("}}}");
		}
		String status = results.length() > 0 ? "OK" : "ZERO_RESULTS";
		return "{\"status\":\"" + status + "\",\"results\":[" + results + "]}";
	}

	private static boolean matches(String address, String[] words) {
		String lower = address.toLowerCase(Locale.ROOT);
		for (String word : words) {
			if (!lower.contains(word)) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("Geocoding stand-in at http://127.0.0.1:" + port + PATH);
	}
}
