/*
 * Coordinate pair whose toString joins lat and lng with a comma.
 */
package com.talrilia.app.utils;

public class LocationInfo {

	public double lat;
	public double lng;

	@Override
	public String toString() {
		return lat + "," + lng;
	}
}
