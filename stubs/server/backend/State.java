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
	/** Property phones by villageId; repairs as reported (userId, villageId, status, feedback, ...). */
	public final List<JsonObject> phones, repairs = new ArrayList<JsonObject>();
	/** Chat messages {id, userId (sender), friendId, title}. */
	public final List<JsonObject> chats = new ArrayList<JsonObject>();
	/** Houses to rent (type 1) or sell (type 2), newest first. */
	public final List<JsonObject> houses;
	/** Board and forum posts: id, type, villageId, cityId, userId, userName, userSex, title, bife, addtime, images, log, dim, praise. */
	public final List<JsonObject> posts;
	/** Convenience categories of each city: id (13-32), type (the name), logo, cityId. Their listings are posts of that type. */
	public final List<JsonObject> services;
	/** The comments of each post, by post id: id, user, userName (the nickname), conent, addtime, pid, receiver. */
	public final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	/** Shopping: products, categories (parentId "" for the first level), points-mall items, orders. */
	public final List<JsonObject> products, shopParts, mall, orders;
	/** Merchant activities (kind 1 draw, 2 activity, 3 service entry, 0 the official prize pool) and the prizes won. */
	public final List<JsonObject> huodong, prizes = new ArrayList<JsonObject>();
	/** What users sent through the feedback form. */
	public final List<JsonObject> feedback = new ArrayList<JsonObject>();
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
		phones = list(seed, "phones");
		houses = list(seed, "houses");
		products = list(seed, "products");
		shopParts = list(seed, "shopParts");
		mall = list(seed, "mall");
		orders = list(seed, "orders");
		huodong = list(seed, "huodong");
		update = seed.getAsJsonObject("update");
		posts = list(seed, "posts");
		services = list(seed, "services");
		List<JsonObject> seeded = new ArrayList<JsonObject>(posts);
		for (String post : seed.getAsJsonObject("comments").keySet()) {
			comments.put(post, list(seed.getAsJsonObject("comments"), post));
			seeded.addAll(comments.get(post));
		}
		for (JsonObject u : users) {
			lastId = Math.max(lastId, u.get("id").getAsInt());
		}
		for (JsonObject o : seeded) {
			lastId = Math.max(lastId, o.get("id").getAsInt());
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
