// Stand-in for Gaode search: GeocodeResult (forward geocoding is not used; only its listener type is).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
