/*
 * Builds a flat string map of tracking fields through chained append calls, each turning its value
 * into text under the key's name, then either hands itself to Tracker through log or converts the
 * map to a JSONObject. The map given to the constructor is held and changed in place.
 */
package com.jalsaria.tracking;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogData {
    private HashMap<String, String> map;

    public LogData(HashMap<String, String> mp) {
        this.map = mp;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public LogData append(TrackConfig.TrackMobile.Key key, TrackConfig.TrackMobile.Value value) {
        map.put(key.getName(), value.getValue());
        return this;
    }

    public LogData append(TrackConfig.TrackMobile.Key key, int value) {
        String keyName = key.getName();
        map.put(keyName, String.valueOf(value));
        return this;
    }

    public LogData append(TrackConfig.TrackMobile.Key key, boolean value) {
        String keyName = key.getName();
        // Booleans are stored as "1" or "0".
        map.put(keyName, value? "1": "0");
        return this;
    }

    public LogData append(TrackConfig.TrackMobile.Key key, long value) {
        String keyName = key.getName();
        map.put(keyName, String.valueOf(value));
        return this;
    }

    public LogData append(TrackConfig.TrackMobile.Key key, String value) {
        String keyName = key.getName();
        // A null value is skipped, so any earlier value for the key stays.
        if (value != null) {
            map.put(keyName, value);
        }
        return this;
    }
    
    public LogData append(TrackConfig.TrackMobile.Key key, float value) {
    	String v = "";
		// Whole numbers drop the fraction: 3.0f gives "3", 2.5f gives "2.5"; values beyond int
		// range fail this test after the cast and keep Java's float text.
		if (value == (int)value) {
			v = String.valueOf((int)value);
    	} else {
    		v = String.valueOf(value);
		}
		
        String keyName = key.getName();
        map.put(keyName, v);
        return this;
    }
    
    public LogData append(TrackConfig.TrackMobile.Key key, double value) {
    	String v = "";
		// Same rule as the float overload: 42.0 gives "42", while 1e10 exceeds int range and gives
		// "1.0E10".
		if (value == (int)value) {
			v = String.valueOf((int)value);
    	} else {
    		v = String.valueOf(value);
		}
		
        String keyName = key.getName();
        map.put(keyName, v);
        return this;
    }


    public LogData append(Map<String, String> values) {
        // Entries whose keys already exist overwrite the earlier values.
        this.map.putAll(values);
        return this;
    }


    public void log(Context context) {
        Tracker.getInstance(context).addLog(this);
    }

    public JSONObject toJsonObj() {
        JSONObject ret = new JSONObject();
        try {
            for (Map.Entry<String, String> kvp : map.entrySet()) {
                ret.put(kvp.getKey(), kvp.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
