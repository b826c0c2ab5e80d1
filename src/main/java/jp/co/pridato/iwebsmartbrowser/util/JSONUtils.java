/*
 * Turns a Location into a JSON object of its position, accuracy, bearing, speed, time and
 * provider, for pages to read. A null location, or a value that JSON cannot hold, gives null.
 */
package jp.co.pridato.iwebsmartbrowser.util;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static JSONObject getJsonFromLocation(Location location) {
        if (location == null) return null;
        try {
            // put throws JSONException only for NaN or infinite numbers, which is the case the
            // catch handles.
            return new JSONObject()
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude())
                    .put("altitude", location.getAltitude())
                    .put("accuracy", location.getAccuracy())
                    .put("bearing", location.getBearing())
                    .put("speed", location.getSpeed())
                    .put("time", location.getTime())
                    .put("provider", location.getProvider());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
