package net.cytevan.ims.free.service;

import java.util.List;

import net.cytevan.ims.free.bean.Place;

/**
 * Looks up the places that match a name or address.
 */
public interface GeocodingService {
	/**
	 * @return the matching places; empty when nothing matches, null or empty on failure.
	 */
	public List<Place> lookupPlace(String placename);
}
