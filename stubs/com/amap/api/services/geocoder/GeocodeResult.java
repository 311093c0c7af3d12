// Stand-in for AMap's search library (com.amap.api.services.geocoder): the result of a forward geocoding, which the
// stand-in never runs (only its listener method names it).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
