package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the backend stand-in holds: seeded from one JSON object (one key per kind) and changed by
 * the requests. Users keep the seed's keys: userName (the phone), userPwd, nickName, sex,
 * sellIsNo, villageId, integral, and the profile fields once sent.
 */
public class State {
	public final List<JsonObject> cities, communities, users, news;
	/** Merchant activities (kind 1 draw, 2 activity, 3 service entry, 0 the official prize pool) and the prizes won. */
	public final List<JsonObject> huodong, prizes = new ArrayList<JsonObject>();
	/** The newest app version, for the update check. */
	public final JsonObject update;
	/** The last SMS code sent, by phone. */
	public final Map<String, String> codes = new HashMap<String, String>();
	private int lastId;

	State(JsonObject seed) {
		cities = list(seed, "cities");
		communities = list(seed, "communities");
		users = list(seed, "users");
		news = list(seed, "news");
		huodong = list(seed, "huodong");
		update = seed.getAsJsonObject("update");
		for (JsonObject u : users) {
			lastId = Math.max(lastId, u.get("id").getAsInt());
		}
	}

	static List<JsonObject> list(JsonObject seed, String key) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(key)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** The items whose field key is value. */
	static List<JsonObject> select(List<JsonObject> l, String key, String value) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			if (str(o, key).equals(value)) {
				r.add(o);
			}
		}
		return r;
	}

	public synchronized JsonObject userByPhone(String phone) {
		return find(users, "userName", phone);
	}

	public synchronized JsonObject user(String id) {
		return find(users, "id", id);
	}

	public synchronized JsonObject community(String id) {
		return find(communities, "id", id);
	}

	synchronized int newId() {
		return ++lastId;
	}

	/** The text of a field, "" when absent. */
	public static String str(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l) {
			if (str(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}
}
