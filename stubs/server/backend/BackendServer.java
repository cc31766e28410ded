// A stand-in for the app's backend server: a small HTTP server on the JDK's com.sun.net.httpserver
// that answers the app's /api/ calls from a state seeded from stubs/server/seed.json, and serves one
// placeholder image under /img/. Run on its own with main, or in a test JVM with startOnce.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	/** One endpoint: the request parameters and the names of the uploaded files give the reply. */
	interface Handler {
		JsonObject run(Map<String, String> p, List<String> files);
	}

	static final String[] PROFILE = { "nickName", "sex", "age", "doorplate", "emotion", "job", "interest", "interestplace", "signature" };
	static final Pattern PART_NAME = Pattern.compile("(file)?name=\"([^\"]*)\"");

	private static BackendServer instance;
	public final State state;
	public final int port;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Random random = new Random();
	private final byte[] png;
	private int uploads;

	BackendServer(int port, State state) throws IOException {
		this.port = port;
		this.state = state;
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		g.setColor(new Color(0x9c, 0xc4, 0xe4));
		g.fillRect(0, 0, 48, 48);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(im, "png", b);
		png = b.toByteArray();

		routes.put("loginUserInfo", (p, f) -> login(p));
		routes.put("registerUserInfoSms", (p, f) -> v(p, "iphone").isEmpty() || state.userByPhone(v(p, "iphone")) != null ? fail("此手机号已经被注册") : sms(v(p, "iphone")));
		routes.put("yanzheng", (p, f) -> codeOk(p, "iphone") ? ok("code", v(p, "code")) : fail("验证码错误"));
		routes.put("registerUserInfo", (p, f) -> register(p));
		routes.put("getUserSms", (p, f) -> state.userByPhone(v(p, "iphone")) == null ? fail("此手机号尚未注册") : sms(v(p, "iphone")));
		routes.put("getUserXiugaiSms", (p, f) -> resetPassword(p));
		routes.put("getJifen", (p, f) -> state.user(v(p, "userId")) == null ? fail("用户不存在") : ok("number", State.str(state.user(v(p, "userId")), "integral")));
		routes.put("updateUserInfo", (p, f) -> updateUser(p, f));
		routes.put("xqlist", (p, f) -> communities(p));
		routes.put("userXiaoquXiugai", (p, f) -> changeCommunity(p));
		routes.put("getNewsDetailList", (p, f) -> state.community(v(p, "villageId")) == null ? fail("暂无该小区资讯") : news(p));
		routes.put("userBaoxiu", (p, f) -> report(p));
		routes.put("userBaoxiujiluList", (p, f) -> repairs(p));
		routes.put("userBaoxiuPingjia", (p, f) -> rate(p));
		routes.put("wuguanBaoxiujiluQueren", (p, f) -> done(p));
		routes.put("wuyekefuList", (p, f) -> State.select(state.phones, "villageId", v(p, "villageId")).isEmpty() ? fail("暂无该小区物业电话") : page(State.select(state.phones, "villageId", v(p, "villageId")), p));
		routes.put("userLinjuList", (p, f) -> neighbours(p));
		routes.put("liaotian", (p, f) -> page(chat(v(p, "userId"), v(p, "friendId")), p));
		routes.put("sendLiaotian", (p, f) -> sendChat(p));
		routes.put("userZhushou", (p, f) -> houses(p));
		routes.put("userZhushouSend", (p, f) -> addHouse(p, f));
		routes.put("wdxq", (p, f) -> posts(p));
		routes.put("wdxqSend", (p, f) -> sharePost(p, f));
		routes.put("getCommentList", (p, f) -> commentList(p));
		routes.put("userAddBbs", (p, f) -> addComment(p));
		routes.put("nearbyList", (p, f) -> products(p));
		routes.put("gouwuzhanPart", (p, f) -> shopParts(v(p, "cityId")));
		routes.put("jifenMallList", (p, f) -> page(withLogo(State.select(state.mall, "cityId", v(p, "cityId")), "mall"), p));
		routes.put("jifenDingdantijiao", (p, f) -> mallOrder(p));
		routes.put("dingdanList", (p, f) -> page(State.select(State.select(state.orders, "userId", v(p, "userId")), "type", v(p, "type")), p));
		routes.put("huodong", (p, f) -> page(activities(p), p));
		routes.put("huodongSend", (p, f) -> addActivity(p, f));
		routes.put("yaoyiyaoZhongjiang", (p, f) -> state.userByPhone(v(p, "sms")) == null ? noUser() : "1".equals(v(p, "draw")) ? draw(p) : prizes(p));
		routes.put("userXiaofei", (p, f) -> consume(p));
		routes.put("userSelectBbsList", (p, f) -> bbsComments(p));
		routes.put("userZan", (p, f) -> like(p));
		routes.put("xiaoquBianming", (p, f) -> page(State.select(state.services, "cityId", v(p, "cityId")), p));
		routes.put("feedback", (p, f) -> feedback(p));
		routes.put("shangjiaMsg", (p, f) -> seller(v(p, "id")));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) {
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + startOnce().port + "/");
	}

	/** Starts the server in this JVM the first time; later calls return the same one. */
	public static synchronized BackendServer startOnce() {
		if (instance == null) {
			try {
				String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), UTF_8);
				instance = new BackendServer(Integer.parseInt(System.getProperty("backend.port", "18080")), new State(JsonParser.parseString(seed).getAsJsonObject()));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	/** The address of a placeholder image. */
	public String img(String name) {
		return "http://127.0.0.1:" + port + "/img/" + name + ".png";
	}

	// ---------------------------------------------------------------- account

	JsonObject login(Map<String, String> p) {
		JsonObject u = state.userByPhone(v(p, "userName"));
		if (u == null || !State.str(u, "userPwd").equals(v(p, "userPwd")) || !State.str(u, "sellIsNo").equals(v(p, "seller"))) {
			return fail("用户名或密码错误");
		}
		return ok("list", userJson(u));
	}

	JsonObject sms(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		state.codes.put(phone, code);
		System.out.println("[backend] SMS code for " + phone + ": " + code);
		return ok();
	}

	boolean codeOk(Map<String, String> p, String phoneKey) {
		return !v(p, "code").isEmpty() && v(p, "code").equals(state.codes.get(v(p, phoneKey)));
	}

	JsonObject register(Map<String, String> p) {
		String phone = v(p, "iphone");
		JsonObject owner = state.user(v(p, "recommended"));
		// A community owner (sellIsNo "2") opens a merchant account (isNo "1") without a code.
		boolean byOwner = "1".equals(v(p, "isNo")) && owner != null && "2".equals(State.str(owner, "sellIsNo"));
		if (phone.isEmpty() || state.userByPhone(phone) != null) {
			return fail("此手机号已经被注册");
		}
		if (!byOwner && !codeOk(p, "iphone")) {
			return fail("验证码错误");
		}
		state.codes.remove(phone);
		JsonObject u = new JsonObject();
		u.addProperty("id", state.newId());
		u.addProperty("userName", phone);
		u.addProperty("userPwd", v(p, "userPwd"));
		u.addProperty("nickName", v(p, "userName"));
		u.addProperty("sex", v(p, "sex"));
		u.addProperty("sellIsNo", v(p, "isNo"));
		u.addProperty("villageId", state.community(v(p, "villageId")) == null ? "" : v(p, "villageId"));
		u.addProperty("recommended", v(p, "recommended"));
		u.addProperty("integral", 0);
		state.users.add(u);
		return ok("list", userJson(u));
	}

	JsonObject resetPassword(Map<String, String> p) {
		JsonObject u = state.userByPhone(v(p, "iphone"));
		if (u == null || !codeOk(p, "iphone")) {
			return fail("验证码错误");
		}
		state.codes.remove(v(p, "iphone"));
		u.addProperty("userPwd", v(p, "passWord"));
		return ok();
	}

	JsonObject updateUser(Map<String, String> p, List<String> files) {
		JsonObject u = state.user(v(p, "id"));
		if (u == null) {
			return fail("用户不存在");
		}
		for (String k : PROFILE) {
			if (p.containsKey(k)) {
				u.addProperty(k, v(p, k));
			}
		}
		if (state.community(v(p, "villageId")) != null) {
			u.addProperty("villageId", v(p, "villageId"));
		}
		if (!v(p, "iphone").isEmpty() && state.userByPhone(v(p, "iphone")) == null) {
			u.addProperty("userName", v(p, "iphone"));
		}
		// The first picture is the avatar, the others the gallery; an avatar alone leaves the gallery.
		if (!files.isEmpty()) {
			JsonArray a = new JsonArray();
			for (int i = 0; i < files.size(); i++) {
				String url = img("up" + (++uploads));
				if (i == 0) {
					u.addProperty("imgUrl", url);
				} else {
					a.add(obj("imgUrl", url));
				}
			}
			if (files.size() > 1) {
				u.add("imagesList", a);
			}
		}
		return ok("list", userJson(u));
	}

	/** A user as the app reads it: no password, the phone as email, the community's name, every profile field. */
	JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("userPwd");
		for (String k : PROFILE) {
			if (!o.has(k)) {
				o.addProperty(k, "");
			}
		}
		if (!o.has("imgUrl")) {
			o.addProperty("imgUrl", img("avatar" + State.str(u, "id")));
		}
		if (!o.has("imagesList")) {
			o.add("imagesList", new JsonArray());
		}
		JsonObject c = state.community(State.str(u, "villageId"));
		o.addProperty("villageId", c == null ? "" : State.str(c, "id"));
		o.addProperty("villageName", c == null ? "" : State.str(c, "name"));
		o.addProperty("email", State.str(u, "userName"));
		return o;
	}

	// ---------------------------------------------------------------- communities

	/** The communities of the city (cityId; any city without it) whose name or address holds keyword. */
	JsonObject communities(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		String city = v(p, "cityId"), keyword = v(p, "keyword");
		for (JsonObject c : state.communities) {
			if ((city.isEmpty() || city.equals(State.str(c, "cityId")))
					&& (State.str(c, "name").contains(keyword) || State.str(c, "address").contains(keyword))) {
				l.add(c);
			}
		}
		return page(l, p);
	}

	JsonObject changeCommunity(Map<String, String> p) {
		JsonObject u = state.user(v(p, "userId"));
		boolean done = u != null && state.community(v(p, "villageId")) != null;
		if (done) {
			u.addProperty("villageId", v(p, "villageId"));
		}
		return obj("code", done ? 0 : 1);
	}

	// ---------------------------------------------------------------- repairs, news

	static final String[] REPAIR = { "userId", "villageId", "bife", "address", "iphone", "outAddtime", "isNo" };

	/** A repair of a known user in a known community, not done (status "0") and not rated (feedback "0"). */
	JsonObject report(Map<String, String> p) {
		if (state.user(v(p, "userId")) == null || state.community(v(p, "villageId")) == null || v(p, "bife").isEmpty()) {
			return fail("提交失败");
		}
		JsonObject r = obj("id", state.newId());
		for (String k : REPAIR) {
			r.addProperty(k, v(p, k));
		}
		r.addProperty("status", "0");
		r.addProperty("feedback", "0");
		state.repairs.add(r);
		return ok();
	}

	/** The repairs, newest first: property staff (sellIsNo "3") get their community's repairs, others their own; none is a failure. */
	JsonObject repairs(Map<String, String> p) {
		JsonObject u = state.user(v(p, "userId"));
		if (u == null) {
			return fail("暂无保修记录");
		}
		List<JsonObject> l = "3".equals(State.str(u, "sellIsNo")) ? State.select(state.repairs, "villageId", State.str(u, "villageId"))
				: State.select(state.repairs, "userId", v(p, "userId"));
		if (l.isEmpty()) {
			return fail("暂无保修记录");
		}
		l.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
		return page(l, p);
	}

	/** The reporter rates (1 to 5) a done, unrated repair. */
	JsonObject rate(Map<String, String> p) {
		JsonObject r = State.find(state.repairs, "id", v(p, "guaranteeId"));
		boolean done = r != null && State.str(r, "userId").equals(v(p, "userId")) && State.str(r, "status").equals("1")
				&& State.str(r, "feedback").equals("0") && v(p, "type").matches("[1-5]");
		if (done) {
			r.addProperty("feedback", v(p, "type"));
		}
		return obj("code", done ? 0 : 1);
	}

	/** Staff of the repair's community mark it done, with the time. */
	JsonObject done(Map<String, String> p) {
		JsonObject u = state.user(v(p, "userId")), r = State.find(state.repairs, "id", v(p, "guaranteeId"));
		boolean done = u != null && r != null && State.str(u, "sellIsNo").equals("3") && State.str(u, "villageId").equals(State.str(r, "villageId"))
				&& State.str(r, "status").equals("0");
		if (done) {
			r.addProperty("status", "1");
			r.addProperty("completeTime", java.time.LocalDateTime.now().toString().substring(0, 16).replace('T', ' '));
		}
		return obj("code", done ? 0 : 1);
	}

	/** The community news, newest first; the newest item with a picture leads as the list head (ishead "1"), its picture relative to the server as the head view and the cover read it. */
	JsonObject news(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject n : State.select(state.news, "villageId", v(p, "villageId"))) {
			JsonObject o = n.deepCopy();
			if (n.has("img")) {
				o.addProperty("imgsList", img(State.str(n, "img")));
			}
			l.add(o);
		}
		l.sort((a, b) -> State.str(b, "addtime").compareTo(State.str(a, "addtime")));
		JsonObject head = l.stream().filter(o -> o.has("img")).findFirst().orElse(null);
		if (head != null) {
			head.addProperty("ishead", "1");
			head.addProperty("imgsList", "img/" + State.str(head, "img") + ".png");
			l.remove(head);
			l.add(0, head);
		}
		return page(l, p);
	}

	/** The article page (article_url + id): the news item as HTML, with links to the community's other news. */
	String article(String id) {
		JsonObject n = State.find(state.news, "id", id);
		if (n == null) {
			return "<html><body>文章不存在</body></html>";
		}
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + State.str(n, "title") + "</title></head><body><h3>"
				+ State.str(n, "title") + "</h3><p>" + State.str(n, "author") + " " + State.str(n, "addtime") + "</p><p>" + State.str(n, "conent") + "</p>");
		for (JsonObject o : State.select(state.news, "villageId", State.str(n, "villageId"))) {
			if (o != n) {
				b.append("<p><a href=\"http://127.0.0.1:" + port + "/api/article?id=" + State.str(o, "id") + "\">" + State.str(o, "title") + "</a></p>");
			}
		}
		return b.append("</body></html>").toString();
	}

	// ---------------------------------------------------------------- neighbours and chat

	/** The users of a community (villageId), or the accounts opened with recommended as referrer. Each with its community's place. */
	JsonObject neighbours(Map<String, String> p) {
		boolean byReferrer = p.containsKey("recommended");
		if (!byReferrer && state.community(v(p, "villageId")) == null) {
			return fail("请先选择小区");
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject u : byReferrer ? State.select(state.users, "recommended", v(p, "recommended")) : State.select(state.users, "villageId", v(p, "villageId"))) {
			JsonObject o = userJson(u), c = state.community(State.str(u, "villageId"));
			o.addProperty("log", c == null ? "" : State.str(c, "log"));
			o.addProperty("dim", c == null ? "" : State.str(c, "dim"));
			o.addProperty("sex", listSex(u));
			l.add(o);
		}
		return page(l, p);
	}

	/** The messages between two users, oldest first. */
	List<JsonObject> chat(String a, String b) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject m : state.chats) {
			String from = State.str(m, "userId"), to = State.str(m, "friendId");
			if (from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a)) {
				l.add(m);
			}
		}
		return l;
	}

	/** One message (title) from userId to friendId. */
	JsonObject sendChat(Map<String, String> p) {
		if (state.user(v(p, "userId")) == null || state.user(v(p, "friendId")) == null || v(p, "title").isEmpty()) {
			return fail("发送失败");
		}
		JsonObject m = obj("id", state.chats.size() + 1);
		m.addProperty("userId", v(p, "userId"));
		m.addProperty("friendId", v(p, "friendId"));
		m.addProperty("title", v(p, "title"));
		state.chats.add(m);
		return ok();
	}

	// ---------------------------------------------------------------- houses

	/** The houses of a type (1 rent, 2 sale) in the city, and in the community when one is given. */
	JsonObject houses(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject h : State.select(state.houses, "type", v(p, "type"))) {
			if (State.str(h, "cityId").equals(v(p, "cityId"))
					&& (v(p, "villageId").isEmpty() || State.str(h, "villageId").equals(v(p, "villageId")))) {
				l.add(h);
			}
		}
		return page(l, p);
	}

	/** A listing in the community its name names (city and place from there); the photos are its pictures. */
	JsonObject addHouse(Map<String, String> p, List<String> files) {
		JsonObject c = State.find(state.communities, "name", v(p, "name"));
		if (c == null || v(p, "title").isEmpty()) {
			return fail("小区不存在");
		}
		JsonObject h = new JsonObject();
		h.addProperty("id", state.newId());
		for (String k : new String[] { "type", "title", "price", "address", "layout", "floor", "area", "bife", "name", "userName", "iphone", "personal" }) {
			h.addProperty(k, v(p, k));
		}
		h.addProperty("cityId", State.str(c, "cityId"));
		h.addProperty("villageId", State.str(c, "id"));
		h.addProperty("log", State.str(c, "log"));
		h.addProperty("dim", State.str(c, "dim"));
		h.addProperty("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		List<String> imgs = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			imgs.add(img("house" + (++uploads)));
		}
		h.addProperty("images", String.join(",", imgs));
		h.addProperty("sellerImgs", String.join(",", imgs));
		state.houses.add(0, h);
		return ok();
	}

	// ---------------------------------------------------------------- board

	/** The posts of a type in a community (villageId) or a city (cityId), the newest first, with the comment count and the author's picture. */
	JsonObject posts(Map<String, String> p) {
		// the convenience listings (types 13-32) are city-wide, in the city of the community
		if (v(p, "type").matches("1[3-9]|2\\d|3[0-2]") && state.community(v(p, "villageId")) != null) {
			p = new HashMap<String, String>(p);
			p.put("cityId", State.str(state.community(v(p, "villageId")), "cityId"));
		}
		String where = v(p, "cityId").isEmpty() ? "villageId" : "cityId";
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : State.select(state.posts, "type", v(p, "type"))) {
			if (State.str(o, where).equals(v(p, where))) {
				JsonObject r = o.deepCopy();
				r.addProperty("number", comments(State.str(o, "id")).size());
				r.addProperty("userImage", State.str(userJson(state.user(State.str(o, "userId"))), "imgUrl"));
				if (!v(p, "cityId").isEmpty()) {
					r.addProperty("addtime", seconds(State.str(o, "addtime")));
				}
				l.add(r);
			}
		}
		return page(l, p);
	}

	/** A post of userId under type; each uploaded photo becomes a placeholder image. */
	JsonObject sharePost(Map<String, String> p, List<String> files) {
		JsonObject u = state.user(v(p, "userId"));
		if (u == null || v(p, "type").isEmpty() || v(p, "bife").isEmpty()) {
			return fail("分享失败");
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", state.newId());
		for (String k : new String[] { "type", "villageId", "cityId", "userId", "title", "bife", "log", "dim" }) {
			o.addProperty(k, v(p, k));
		}
		o.addProperty("userName", State.str(u, "nickName"));
		o.addProperty("userSex", listSex(u));
		o.addProperty("addtime", now());
		List<String> images = new ArrayList<String>();
		for (int i = 0; i < files.size(); i++) {
			images.add(img("up" + (++uploads)));
		}
		o.addProperty("images", String.join(",", images));
		o.addProperty("praise", 0);
		state.posts.add(0, o);
		return ok();
	}

	/** The comments of a post, the newest first. */
	List<JsonObject> comments(String post) {
		return state.comments.computeIfAbsent(post, k -> new ArrayList<JsonObject>());
	}

	/** The comments of post sellerId and their total countNum; responseCode -1 when there are none. */
	JsonObject commentList(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : comments(v(p, "sellerId"))) {
			JsonObject r = c.deepCopy();
			r.addProperty("nickName", State.str(c, "userName"));
			l.add(r);
		}
		JsonObject o = page(l, p);
		o.addProperty("countNum", l.size());
		if (l.isEmpty()) {
			o.addProperty("responseCode", -1);
		}
		return o;
	}

	/** A comment of userId on post shareId (a reply with pid and receiverId); code 1 = added. */
	JsonObject addComment(Map<String, String> p) {
		JsonObject u = state.user(v(p, "userId"));
		if (u == null || State.find(state.posts, "id", v(p, "shareId")) == null || v(p, "content").isEmpty()) {
			return obj("code", 0);
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", state.newId());
		c.addProperty("user", State.str(u, "id"));
		c.addProperty("userName", State.str(u, "nickName"));
		c.addProperty("conent", v(p, "content"));
		c.addProperty("addtime", now());
		c.addProperty("pid", v(p, "pid"));
		c.addProperty("receiver", v(p, "receiverId"));
		comments(v(p, "shareId")).add(0, c);
		return obj("code", 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	// ---------------------------------------------------------------- shopping

	/** The products of the city (isCity=1) or of the community (villageId), by column/columnTwo when given. */
	JsonObject products(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject o : State.select(state.products, "cityId", v(p, "cityId"))) {
			if (("1".equals(v(p, "isCity")) || State.str(o, "villageId").equals(v(p, "villageId")))
					&& (v(p, "column").isEmpty() || State.str(o, "column").equals(v(p, "column")))
					&& (v(p, "columnTwo").isEmpty() || State.str(o, "columnTwo").equals(v(p, "columnTwo")))) {
				l.add(o);
			}
		}
		return page(withLogo(l, "product"), p);
	}

	/** Copies of the items, each with an image address in logo. */
	List<JsonObject> withLogo(List<JsonObject> l, String prefix) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			JsonObject c = o.deepCopy();
			c.addProperty("logo", img(prefix + State.str(o, "id")));
			r.add(c);
		}
		return r;
	}

	/** The first-level categories of the city, each with its second level in list. */
	JsonObject shopParts(String city) {
		JsonArray a = new JsonArray();
		for (JsonObject c : State.select(State.select(state.shopParts, "cityId", city), "parentId", "")) {
			JsonObject o = c.deepCopy();
			JsonArray l = new JsonArray();
			for (JsonObject s : State.select(state.shopParts, "parentId", State.str(c, "id"))) {
				l.add(s);
			}
			o.add("list", l);
			a.add(o);
		}
		return ok("list", a);
	}

	/** An order of num of a points-mall item, within its stock and the user's points; a type-2 order. */
	JsonObject mallOrder(Map<String, String> p) {
		JsonObject u = state.user(v(p, "userId")), m = State.find(state.mall, "id", v(p, "mallId"));
		int num = v(p, "num").matches("[1-9][0-9]{0,5}") ? Integer.parseInt(v(p, "num")) : 0;
		if (u == null || m == null || num == 0 || num > m.get("num").getAsInt()) {
			return fail("库存不足");
		}
		int cost = num * m.get("price").getAsInt();
		if (u.get("integral").getAsInt() < cost) {
			return fail("积分不足");
		}
		u.addProperty("integral", u.get("integral").getAsInt() - cost);
		m.addProperty("num", m.get("num").getAsInt() - num);
		JsonObject o = obj("id", state.orders.size() + 1);
		o.addProperty("userId", v(p, "userId"));
		o.addProperty("type", 2);
		o.addProperty("title", State.str(m, "title"));
		o.addProperty("num", num);
		o.addProperty("price", cost);
		o.addProperty("addtime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		o.addProperty("status", "待发货");
		o.addProperty("addressId", v(p, "addressId"));
		state.orders.add(o);
		return ok();
	}


	// ---------------------------------------------------------------- merchant activities and prizes

	/** The activities of one kind in the city, or of one merchant. */
	List<JsonObject> activities(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : State.select(state.huodong, "kind", v(p, "kind"))) {
			if (v(p, "cityId").equals(State.str(a, "cityId")) && (v(p, "sellerId").isEmpty() || v(p, "sellerId").equals(State.str(a, "sellerId")))) {
				l.add(a);
			}
		}
		return l;
	}

	/** A merchant's new draw activity, placed at the merchant's community. */
	JsonObject addActivity(Map<String, String> p, List<String> files) {
		JsonObject seller = state.user(v(p, "sellerId")), c = state.community(v(p, "villageId"));
		if (seller == null || !"1".equals(State.str(seller, "sellIsNo"))) {
			return fail("只有商家可以发布活动");
		}
		if (v(p, "title").isEmpty() || !v(p, "num").matches("[1-9][0-9]{0,5}")) {
			return fail("请填写奖品名称和份数");
		}
		JsonObject a = obj("id", state.newId());
		a.addProperty("kind", "1");
		for (String k : new String[] { "sellerId", "cityId", "villageId", "title", "bife", "price", "num", "lotteryAddtime", "rootQode", "iphone", "address" }) {
			a.addProperty(k, v(p, k));
		}
		if (c != null) {
			a.addProperty("address", v(p, "address").isEmpty() ? State.str(c, "address") : v(p, "address"));
			a.addProperty("log", State.str(c, "log"));
			a.addProperty("dim", State.str(c, "dim"));
		}
		a.addProperty("logo", files.isEmpty() ? "" : img("huodong" + State.str(a, "id")));
		a.addProperty("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
		state.huodong.add(0, a);
		return ok();
	}

	/** An unknown phone: a failure both where responseCode is read (activity prizes, the draw) and where code is read (official prizes). */
	static JsonObject noUser() {
		JsonObject o = fail("请先登录");
		o.addProperty("code", 0);
		return o;
	}

	/** A draw: a win while the activity (official=2 and id) or an official prize (official=1) has portions left, once per person. */
	JsonObject draw(Map<String, String> p) {
		boolean official = "1".equals(v(p, "official"));
		JsonArray won = new JsonArray();
		for (JsonObject a : official ? State.select(state.huodong, "kind", "0") : State.select(State.select(state.huodong, "kind", "1"), "id", v(p, "id"))) {
			boolean had = false;
			for (JsonObject z : State.select(state.prizes, "sms", v(p, "sms"))) {
				had |= State.str(z, "huodongId").equals(State.str(a, "id"));
			}
			if (!had && a.get("num").getAsInt() > 0) {
				a.addProperty("num", a.get("num").getAsInt() - 1);
				JsonObject z = obj("id", state.newId());
				z.addProperty("sms", v(p, "sms"));
				z.addProperty("official", official ? "1" : "2");
				z.addProperty("huodongId", State.str(a, "id"));
				z.addProperty("win", State.str(a, "title"));
				z.addProperty("draw", String.format("%08d", random.nextInt(100000000)));
				z.addProperty("isPast", "0");
				z.addProperty("isReceiving", "0");
				state.prizes.add(z);
				won.add(z);
				break;
			}
		}
		return ok("list", won);
	}

	/** The prizes won: of activities (official=2: the activity's fields, winId, isPast, isReceiving) or official ones (official=1: draw, win, isPast, isReceiving). */
	JsonObject prizes(Map<String, String> p) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject z : State.select(State.select(state.prizes, "sms", v(p, "sms")), "official", v(p, "official"))) {
			JsonObject o = State.find(state.huodong, "id", State.str(z, "huodongId")).deepCopy();
			for (Map.Entry<String, JsonElement> e : z.entrySet()) {
				o.add(e.getKey(), e.getValue());
			}
			o.add("winId", z.get("id"));
			l.add(0, o);
		}
		return page(l, p);
	}

	/** The merchant confirms with account and password; the customer (userId) gains the money as points; winId marks a prize of that merchant received. */
	JsonObject consume(Map<String, String> p) {
		JsonObject seller = state.userByPhone(v(p, "userName")), u = state.user(v(p, "userId")), z = State.find(state.prizes, "id", v(p, "winId"));
		if (seller == null || !"1".equals(State.str(seller, "sellIsNo")) || !State.str(seller, "userPwd").equals(v(p, "passWord")) || u == null) {
			return fail("商家账号或密码错误");
		}
		if (!v(p, "winId").isEmpty() && (z == null || !State.str(z, "sms").equals(State.str(u, "userName")) || !"0".equals(State.str(z, "isReceiving"))
				|| !State.str(State.find(state.huodong, "id", State.str(z, "huodongId")), "sellerId").equals(State.str(seller, "id")))) {
			return fail("该奖品不能在此使用");
		}
		if (!v(p, "money").matches("[0-9]{1,6}(\\.[0-9]{1,2})?")) {
			return fail("金额错误");
		}
		if (z != null) {
			z.addProperty("isReceiving", "1");
		}
		u.addProperty("integral", u.get("integral").getAsInt() + (int) Double.parseDouble(v(p, "money")));
		return ok("total", u.get("integral").getAsInt());
	}

	// ---------------------------------------------------------------- forum

	/** The comments of post shareId, each with its replies (pid = its id) as the text of a JSON array cs; code 1 = OK. */
	JsonObject bbsComments(Map<String, String> p) {
		if (State.find(state.posts, "id", v(p, "shareId")) == null) {
			return obj("code", 0);
		}
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : State.select(comments(v(p, "shareId")), "pid", "")) {
			JsonArray cs = new JsonArray();
			for (JsonObject reply : State.select(comments(v(p, "shareId")), "pid", State.str(c, "id"))) {
				JsonObject r = reply.deepCopy(), to = state.user(State.str(reply, "receiver"));
				r.addProperty("receiverName", to == null ? "" : State.str(to, "nickName"));
				r.addProperty("addtime", seconds(State.str(reply, "addtime")));
				cs.add(r);
			}
			JsonObject o = c.deepCopy(), u = state.user(State.str(c, "user"));
			o.addProperty("cs", cs.toString());
			o.addProperty("logo", u == null ? "" : State.str(userJson(u), "imgUrl"));
			o.addProperty("addtime", seconds(State.str(c, "addtime")));
			l.add(o);
		}
		JsonObject o = page(l, p);
		o.remove("responseCode");
		o.addProperty("code", 1);
		return o;
	}

	/** A time as the forum reads it (yyyy-MM-dd HH:mm:ss). */
	static String seconds(String t) {
		return t.length() == 16 ? t + ":00" : t;
	}

	/** A like of userId raises the praise of post shareId. */
	JsonObject like(Map<String, String> p) {
		JsonObject o = State.find(state.posts, "id", v(p, "shareId"));
		if (o == null || state.user(v(p, "userId")) == null) {
			return fail("点赞失败");
		}
		o.addProperty("praise", o.get("praise").getAsInt() + 1);
		return ok();
	}

	// ---------------------------------------------------------------- feedback

	/** A logged-in user's feedback. */
	JsonObject feedback(Map<String, String> p) {
		if (state.user(v(p, "userId")) == null) {
			return fail("请先登录");
		}
		if (v(p, "content").isEmpty()) {
			return fail("反馈内容不能为空");
		}
		JsonObject o = obj("userId", v(p, "userId"));
		o.addProperty("content", v(p, "content"));
		state.feedback.add(o);
		return ok();
	}

	// ---- user centre

	/** A merchant's shop, kept in the profile fields that the merchant's profile update sends (shop name as doorplate, brief as emotion, recruitment as job, address as interestplace). */
	JsonObject seller(String id) {
		JsonObject u = state.user(id);
		if (u == null || !"1".equals(State.str(u, "sellIsNo"))) {
			return fail("商家不存在");
		}
		JsonObject j = userJson(u), s = obj("id", id);
		s.addProperty("logo", State.str(j, "imgUrl"));
		s.addProperty("recruitment", State.str(j, "job"));
		s.addProperty("name", State.str(j, "doorplate"));
		s.addProperty("brief", State.str(j, "emotion"));
		s.addProperty("phone", State.str(j, "userName"));
		s.addProperty("address", State.str(j, "interestplace"));
		String imgs = State.str(j, "imgUrl") + ",";
		for (JsonElement e : j.getAsJsonArray("imagesList")) {
			imgs += State.str(e.getAsJsonObject(), "imgUrl") + ",";
		}
		s.addProperty("productImgs", imgs);
		return ok("seller", s);
	}

	// ---------------------------------------------------------------- replies

	/** A user's sex as the lists read it: "0" a man, "1" a woman (stored "1" man, "2" woman). */
	static String listSex(JsonObject u) {
		return "2".equals(State.str(u, "sex")) ? "1" : "0";
	}

	/** An object of one field. */
	static JsonObject obj(String key, Object value) {
		JsonObject o = new JsonObject();
		if (value instanceof JsonElement) {
			o.add(key, (JsonElement) value);
		} else if (value instanceof Number) {
			o.addProperty(key, (Number) value);
		} else {
			o.addProperty(key, String.valueOf(value));
		}
		return o;
	}

	static JsonObject ok() {
		return obj("responseCode", 0);
	}

	/** The OK reply with one more field. */
	static JsonObject ok(String key, Object value) {
		JsonObject o = obj(key, value);
		o.addProperty("responseCode", 0);
		return o;
	}

	static JsonObject fail(String msg) {
		JsonObject o = obj("msg", msg);
		o.addProperty("responseCode", 1);
		return o;
	}

	/** The list reply (responseCode 0); with pageNo (from 1) and pageNum only that page, else all. */
	static JsonObject page(List<JsonObject> l, Map<String, String> p) {
		if (!v(p, "pageNo").isEmpty() && !v(p, "pageNum").isEmpty()) {
			int n = Integer.parseInt(v(p, "pageNum"));
			int from = Math.min(l.size(), (Integer.parseInt(v(p, "pageNo")) - 1) * n);
			l = l.subList(from, Math.min(l.size(), from + n));
		}
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return ok("list", a);
	}

	// ---------------------------------------------------------------- HTTP

	static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s.trim();
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Handler h = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
		byte[] out;
		int status = 200;
		if (path.equals("/")) {
			// app_site_url: the app's site, a plain page
			out = "<html><head><meta charset=\"utf-8\"><title>小区助手</title></head><body><h1>小区助手</h1><p>小区的资讯、报修、便民与购物。</p></body></html>".getBytes(UTF_8);
			x.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
		} else if (path.equals("/mofang/update")) {
			out = state.update.toString().getBytes(UTF_8);
		} else if (path.startsWith("/img/")) {
			out = png;
			x.getResponseHeaders().set("Content-Type", "image/png");
		} else if (path.equals("/api/article")) {
			Map<String, String> p = new HashMap<String, String>();
			form(p, String.valueOf(x.getRequestURI().getRawQuery()));
			synchronized (state) {
				out = article(v(p, "id")).getBytes(UTF_8);
			}
			x.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
		} else if (h == null) {
			out = "not found".getBytes(UTF_8);
			status = 404;
		} else {
			Map<String, String> p = new HashMap<String, String>();
			List<String> files = new ArrayList<String>();
			// Raw non-ASCII in the request line gets a 400 from HttpServer itself: clients percent-encode it.
			String q = x.getRequestURI().getRawQuery();
			form(p, q == null ? "" : q);
			// A password comes in the POST body alone, as the app sends it.
			p.remove("passWord");
			byte[] body = x.getRequestBody().readAllBytes();
			String type = x.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(p, files, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				form(p, new String(body, UTF_8));
			}
			try {
				synchronized (state) {
					out = h.run(p, files).toString().getBytes(UTF_8);
				}
				x.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			} catch (RuntimeException e) {
				e.printStackTrace();
				out = String.valueOf(e).getBytes(UTF_8);
				status = 500;
			}
		}
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** Adds the pairs of a query string or an application/x-www-form-urlencoded body. */
	static void form(Map<String, String> p, String s) {
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Adds the text fields of a multipart/form-data body; of a file part only its name is kept. */
	static void multipart(Map<String, String> p, List<String> files, byte[] body, String boundary) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0 || !part.endsWith("\r\n")) {
				continue;
			}
			String name = null, file = null;
			Matcher m = PART_NAME.matcher(part.substring(0, h));
			while (m.find()) {
				if (m.group(1) == null) {
					name = m.group(2);
				} else {
					file = new String(m.group(2).getBytes(ISO_8859_1), UTF_8);
				}
			}
			String data = part.substring(h + 4, part.length() - 2);
			if (file != null) {
				files.add(file);
				System.out.println("[backend] upload " + name + ": " + file + ", " + data.length() + " bytes");
			} else if (name != null) {
				p.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}
}
