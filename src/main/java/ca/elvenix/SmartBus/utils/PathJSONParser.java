/*
 * Parses a directions answer by walking routes, then legs, then steps. Each step's encoded
 * polyline is decoded by decodePoly, and its points are appended in order to one flat list per
 * route, so a route's path is all of its steps laid end to end. Coordinates are stored as
 * Double.toString text under "lat" and "lng". Any missing "routes", "legs", "steps", "polyline" or
 * "points" key throws JSONException, because the strict get methods are used.
 */
package ca.elvenix.SmartBus.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a directions JSON answer into one point list per route, each point a map of "lat" and
 * "lng", from the encoded polylines of every step of every leg.
 */
public class PathJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point[0]));
                        hm.put("lng", Double.toString(point[1]));
                        path.add(hm);
                    }
                }
            }
            // A route with no legs or steps still adds an empty list, so each list's index matches
            // its route's index in "routes".
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes an encoded polyline (5 decimal places) into latitude/longitude pairs.
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<>();
        // lat and lng carry over from point to point, because each encoded pair is a change from
        // the previous point, not a position.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 gives six bits: the low five are data, least
                    // significant chunk first, and 0x20 means another chunk follows; a string cut
                    // off mid-value makes charAt throw.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit holds the sign: a result of 3 gives ~(1) = -2, and a result of 2
                // gives 1.
                delta[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            // Values are in units of 1e-5 degrees, so a running total of 4542620 becomes 45.4262.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
