package dudu.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (http://*.service.example:151/NewVehicle/&lt;CMD&gt;, which can't be had here).
 * An in-process HTTP server on 127.0.0.1 that answers every CMD the protocols send from a live JSON store,
 * loaded from seed.json: accounts, tokens, cars, drive records, notifications, phone cards and bills.
 * Errors are {code 1, msg}; an unknown token gets LOGIN_OUT. Verification codes go to its log in place of the SMS.
 */
public class BackendServer {
	public static final String LOGIN_OUT = "登录已过期，请重新登录";
	static final String SEED = "stubs/backend/dudu/backend/seed.json";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer http;
	private final JSONObject store;
	private final String base;
	private final List<String> log = new ArrayList<String>();
	private final Random random = new Random();

	private BackendServer(HttpServer http, JSONObject store) {
		this.http = http;
		this.store = store;
		this.base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Starts on a free port and points the app at it (System property dudu.server). */
	public static BackendServer start() {
		try {
			InputStream in = BackendServer.class.getResourceAsStream("seed.json");
			byte[] seed = in != null ? in.readAllBytes() : Files.readAllBytes(new File(SEED).toPath());
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			BackendServer server = new BackendServer(http, new JSONObject(new String(seed, StandardCharsets.UTF_8)));
			http.createContext("/NewVehicle/", server::handle);
			http.start();
			System.setProperty("dudu.server", server.base);
			return server;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend: " + e, e);
		}
	}

	/** "http://127.0.0.1:PORT", the value of dudu.server. */
	public String url() {
		return base;
	}

	/** The live store (tests look at state through it; lock on the server to read it while requests run). */
	public JSONObject store() {
		return store;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last verification code "sent" to phone, read back from the log; null if none. */
	public synchronized String lastCode(String phone) {
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("短信 " + phone + " 验证码 ")) {
				return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
			}
		}
		return null;
	}

	synchronized void log(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	void handle(HttpExchange ex) throws IOException {
		String cmd = ex.getRequestURI().getPath().substring("/NewVehicle/".length());
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			if (cmd.startsWith("img/")) {
				String img;
				synchronized (this) {
					img = store.getJSONObject("images").optString(cmd.substring(4), null);
				}
				type = URLConnection.guessContentTypeFromName(cmd);
				out = img == null ? new byte[0] : Base64.getDecoder().decode(img);
				status = img == null ? 404 : 200;
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject res = answer(cmd, new JSONObject(body));
				log(cmd + " " + body.replaceAll("\"img\":\"[^\"]*\"", "\"img\":…") + " -> " + res);
				out = res == null ? new byte[0] : res.toString().getBytes(StandardCharsets.UTF_8);
				status = res == null ? 404 : 200;
			}
		} catch (Exception e) {
			log(cmd + " failed: " + e);
			out = new byte[0];
			status = 500;
		}
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 0);
	}

	static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", msg);
	}

	/** The object of a whose key equals value, or null. */
	static JSONObject find(JSONArray a, String key, Object value) {
		for (int i = 0; a != null && value != null && i < a.length(); i++) {
			if (String.valueOf(value).equals(String.valueOf(a.optJSONObject(i).opt(key)))) {
				return a.optJSONObject(i);
			}
		}
		return null;
	}

	static void remove(JSONArray a, JSONObject o) {
		for (int i = 0; i < a.length(); i++) {
			if (a.opt(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	static String fmt(double d) {
		return String.format(Locale.US, "%.1f", d);
	}

	synchronized JSONObject answer(String cmd, JSONObject q) throws JSONException {
		JSONArray users = store.getJSONArray("users");
		switch (cmd) {
		case "login":
			return login(users, q);
		case "register":
			return register(users, q.optString("user"), q.optString("password"));
		case "postVertify": {
			JSONObject u = find(users, "phone", q.optString("user"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (!q.optString("vertify").equals(store.getJSONObject("codes").optString(u.getString("phone"), null))) {
				return fail("验证码错误");
			}
			store.getJSONObject("codes").remove(u.getString("phone"));
			u.put("active", 1);
			return session(u);
		}
		}
		JSONObject u = find(users, "user_id", store.getJSONObject("tokens").optString(q.optString("token"), null));
		if (u == null) {
			return fail(LOGIN_OUT);
		}
		JSONObject r = ok();
		switch (cmd) {
		case "updateHeadImg": {
			String name = u.getString("user_id") + "_" + q.getString("file_name");
			store.getJSONObject("images").put(name, q.getString("img"));
			u.put("avatar_url", base + "/NewVehicle/img/" + name);
			return r.put("imgUrl", u.getString("avatar_url"));
		}
		case "getNotificationList":
			return notifications(u.getJSONArray("notifications"), q.optInt("type"), q.optInt("page", 1), q.optInt("count", 10));
		case "changeNotificationStatus": {
			JSONArray ids = q.getJSONArray("notification_id");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject n = find(u.getJSONArray("notifications"), "id", ids.getString(i));
				if (n != null) {
					n.put("read", 1);
				}
			}
			return r;
		}
		case "deleteNotification": {
			JSONObject n = find(u.getJSONArray("notifications"), "id", q.optString("notification_id"));
			if (n == null) {
				return fail("消息不存在");
			}
			remove(u.getJSONArray("notifications"), n);
			return r.put("msg", "删除成功");
		}
		case "getPhoneCardList":
			return r.put("data", store.getJSONArray("phonecards"));
		case "buyNewPhoneCard":
			return buy(u, q);
		}
		// the rest work on one of the user's cars: car_id, car_vid (records) or vel_id (traffic); else the active car
		String id = q.optString("car_id", q.optString("car_vid", q.optString("vel_id", u.optString("active_car_id"))));
		JSONObject car = null;
		for (int i = 0; i < u.getJSONArray("cars").length(); i++) {
			if (u.getJSONArray("cars").getString(i).equals(id)) {
				car = find(store.getJSONArray("cars"), "velId", id);
			}
		}
		if (car == null) {
			return fail("车辆不存在");
		}
		JSONArray records = car.optJSONArray("records");
		switch (cmd) {
		case "bindCar": {
			String obd = q.optString("obd");
			JSONObject other = find(store.getJSONArray("cars"), "devNo", obd);
			if (obd.isEmpty() || other != null && other != car) {
				return fail(obd.isEmpty() ? "请输入车机号" : "该车机号已被绑定");
			}
			car.put("devNo", obd).put("isBand", 1);
			return r.put("msg", "绑定成功");
		}
		case "addMaintenanceRecord": {
			JSONObject m = new JSONObject(q.toString());
			m.remove("token");
			if (!car.has("maintenance")) {
				car.put("maintenance", new JSONArray());
			}
			car.getJSONArray("maintenance").put(m.put("id", String.valueOf(car.getJSONArray("maintenance").length() + 1)));
			return r.put("msg", "添加成功");
		}
		case "getTrafficInfo": {
			JSONObject t = car.optJSONObject("traffic");
			if (t == null) {
				return fail("暂无流量信息");
			}
			for (Iterator<String> k = t.keys(); k.hasNext();) {
				String key = k.next();
				r.put(key, t.get(key));
			}
			return r;
		}
		case "getCarRange":
			return r.put("ranges", car.has("ranges") ? car.getJSONArray("ranges") : new JSONArray());
		case "getCarConditionIndex":
			return condition(car, r);
		case "getCarExamReport": {
			JSONObject best = null;
			JSONArray exams = car.optJSONArray("exams");
			for (int i = 0; exams != null && i < exams.length(); i++) {
				JSONObject e = exams.getJSONObject(i);
				if (e.getString("date").startsWith(q.optString("gps_date"))
						&& (best == null || e.getString("date").compareTo(best.getString("date")) > 0)) {
					best = e;
				}
			}
			return best == null ? fail("暂无检测报告") : r.put("data", best.getJSONArray("items"));
		}
		case "updateCarLocation":
			return car.has("location") ? r.put("data", car.getJSONObject("location")) : fail("暂无车辆位置");
		case "getDriveRecordByMonth":
			return month(car, q.optString("year_month"));
		case "getDriveRecordByFlag":
			return byFlag(car, q.optString("query_flag"));
		case "delRunRecord": {
			JSONObject rec = find(records, "id", q.optString("record_id"));
			if (rec == null) {
				return fail("记录不存在");
			}
			remove(records, rec);
			return r.put("msg", "删除成功");
		}
		case "postTakePictures":
			store.getJSONArray("commands").put(new JSONObject().put("car_id", id).put("devNo", car.optString("devNo"))
					.put("cmd", "takePictures").put("time", LocalDateTime.now().format(TIME)));
			return r.put("msg", "指令已发送");
		case "hicarRec":
			car.put("hicar_count", q.optString("count"));
			return r;
		}
		return null;
	}

	JSONObject login(JSONArray users, JSONObject q) throws JSONException {
		if (q.optInt("type") == 1) {
			return session(find(users, "visitor", 1));
		}
		JSONObject u = find(users, "phone", q.optString("phone"));
		if (u == null || q.optString("phone").isEmpty()) {
			return fail("该手机号未注册");
		}
		if (!u.getString("password").equals(q.optString("password"))) {
			return fail("密码错误");
		}
		if (u.optInt("active") == 0) {
			sendCode(u.getString("phone"));
			return new JSONObject().put("code", 2).put("type", "1").put("msg", "账号未激活，验证码已发送");
		}
		return session(u);
	}

	JSONObject register(JSONArray users, String phone, String password) throws JSONException {
		JSONObject u = find(users, "phone", phone);
		if (u != null && u.optInt("active") == 1) {
			return fail("该手机号已注册");
		}
		if (u == null) {
			int max = 0;
			for (int i = 0; i < users.length(); i++) {
				max = Math.max(max, users.getJSONObject(i).getInt("user_id"));
			}
			u = new JSONObject().put("user_id", String.valueOf(max + 1)).put("phone", phone)
					.put("name", "用户" + phone.substring(Math.max(0, phone.length() - 4))).put("avatar_url", "")
					.put("gold_coin", "0").put("isSign", "0").put("active", 0).put("active_car_id", "")
					.put("cars", new JSONArray()).put("notifications", new JSONArray());
			users.put(u);
		}
		u.put("password", password);
		sendCode(phone);
		return ok().put("type", "1").put("msg", "验证码已发送");
	}

	void sendCode(String phone) throws JSONException {
		String code = String.format("%06d", random.nextInt(1000000));
		store.getJSONObject("codes").put(phone, code);
		log("短信 " + phone + " 验证码 " + code);
	}

	/** A new token for u, answered with the fields Protocol_login / Protocol_postVertify read. */
	JSONObject session(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		store.getJSONObject("tokens").put(token, u.getString("user_id"));
		int unread = 0;
		JSONArray notes = u.getJSONArray("notifications");
		for (int i = 0; i < notes.length(); i++) {
			unread += notes.getJSONObject(i).optInt("read") == 0 ? 1 : 0;
		}
		JSONArray cars = new JSONArray();
		for (int i = 0; i < u.getJSONArray("cars").length(); i++) {
			JSONObject c = find(store.getJSONArray("cars"), "velId", u.getJSONArray("cars").getString(i));
			cars.put(new JSONObject().put("velId", c.getString("velId")).put("devNo", c.getString("devNo"))
					.put("velCarNo", c.getString("velCarNo")).put("isBand", c.getInt("isBand"))
					.put("velMobile", c.getString("velMobile")).put("vel_brand", c.getString("vel_brand")));
		}
		return ok().put("token", token).put("user_id", u.getString("user_id")).put("name", u.getString("name"))
				.put("avatar_url", u.optString("avatar_url")).put("new_message_count", unread)
				.put("gold_coin", u.optString("gold_coin", "0")).put("active_car_id", u.optString("active_car_id"))
				.put("isSign", u.optString("isSign", "0")).put("user_mobile", u.getString("phone")).put("cars", cars);
	}

	/** type 1 = unread, 2 = read, else all; newest first; page from 1. */
	JSONObject notifications(JSONArray notes, int type, int page, int count) throws JSONException {
		List<JSONObject> sel = new ArrayList<JSONObject>();
		for (int i = 0; i < notes.length(); i++) {
			JSONObject n = notes.getJSONObject(i);
			if (type != 1 && type != 2 || n.optInt("read") == type - 1) {
				sel.add(n);
			}
		}
		sel.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(sel.size(), page * count); i++) {
			JSONObject n = sel.get(i);
			String url = n.optString("url");
			data.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
					.put("time", n.getString("time")).put("content", n.getString("content")).put("type", n.getString("type"))
					.put("url", url.isEmpty() || url.startsWith("http") ? url : base + "/NewVehicle/" + url));
		}
		return ok().put("data", data).put("total", sel.size());
	}

	JSONObject buy(JSONObject u, JSONObject q) throws JSONException {
		JSONObject card = find(store.getJSONArray("phonecards"), "id", q.optInt("id"));
		if (card == null) {
			return fail("套餐不存在");
		}
		JSONArray bills = store.getJSONArray("bills");
		LocalDateTime now = LocalDateTime.now();
		String id = String.valueOf(bills.length() + 1);
		JSONObject bill = new JSONObject().put("id", id).put("generate_time", now.format(TIME))
				.put("serial_number", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", bills.length() + 1))
				.put("title", card.getString("title")).put("count", "1")
				.put("total_cost", String.format(Locale.US, "%.2f", card.getDouble("price")));
		bills.put(new JSONObject(bill.toString()).put("user_id", u.getString("user_id"))
				.put("mobile", q.optString("mobile")).put("card_id", card.getInt("id")));
		return ok().put("msg", "订单已生成，请确认支付").put("data", bill);
	}

	JSONObject condition(JSONObject car, JSONObject r) throws JSONException {
		if (!car.has("vel_condi_score")) {
			return fail("暂无车况数据");
		}
		JSONArray faults = car.getJSONArray("faults");
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < faults.length(); i++) {
			counts.merge(faults.getJSONObject(i).getString("fault_type"), 1, Integer::sum);
		}
		JSONArray total = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			total.put(new JSONObject().put("fault_type", e.getKey()).put("fault_count", String.valueOf(e.getValue())));
		}
		JSONObject loc = car.optJSONObject("location");
		return r.put("data_total", total).put("data", faults).put("data2", new JSONObject()
				.put("vel_condi_score", car.getString("vel_condi_score")).put("vel_brand", car.getString("vel_brand"))
				.put("vel_model", car.getString("vel_model")).put("vel_carno", car.getString("velCarNo"))
				.put("last_gps_time", loc == null ? "" : loc.getString("gps_time")));
	}

	/** One trip as Protocol_getDriverRecord reads it: duration in seconds, cost = oil * fuel_price, 1 gold per 10 km. */
	JSONObject trip(JSONObject car, JSONObject t) throws JSONException {
		double km = t.getDouble("run_mileage"), oil = t.getDouble("oil");
		long secs = Duration.between(LocalDateTime.parse(t.getString("ignition_time"), TIME),
				LocalDateTime.parse(t.getString("flameout_time"), TIME)).getSeconds();
		JSONObject places = store.getJSONObject("places");
		return new JSONObject().put("id", t.getString("id")).put("vel_id", car.getString("velId"))
				.put("ignition_time", t.getString("ignition_time")).put("flameout_time", t.getString("flameout_time"))
				.put("run_duration", String.valueOf(secs)).put("run_mileage", fmt(km))
				.put("total_cost", fmt(oil * store.getDouble("fuel_price"))).put("per_oil_consume", fmt(oil * 100 / km))
				.put("drive_score", String.valueOf(t.getInt("drive_score"))).put("gold_amount", String.valueOf((int) (km / 10)))
				.put("run_remark", t.optString("run_remark")).put("begin_pos", t.getString("from"))
				.put("begin_position", places.optString(t.getString("from"))).put("end_pos", t.getString("to"))
				.put("end_position", places.optString(t.getString("to")));
	}

	/** Sums of trips: mileage, duration (s), cost and litres per 100 km. */
	JSONObject sum(JSONObject car, List<JSONObject> trips) throws JSONException {
		double km = 0, oil = 0;
		long secs = 0;
		for (JSONObject t : trips) {
			JSONObject v = trip(car, t);
			km += t.getDouble("run_mileage");
			oil += t.getDouble("oil");
			secs += Long.parseLong(v.getString("run_duration"));
		}
		return new JSONObject().put("run_mileage", fmt(km)).put("run_duration", String.valueOf(secs))
				.put("total_cost", fmt(oil * store.getDouble("fuel_price"))).put("per_oil_consume", fmt(km == 0 ? 0 : oil * 100 / km));
	}

	/** The car's trips grouped by key (month "2015-06" or week monday "2015-06-01"), newest group first. */
	static TreeMap<String, List<JSONObject>> group(JSONArray records, boolean weeks) throws JSONException {
		TreeMap<String, List<JSONObject>> groups = new TreeMap<String, List<JSONObject>>((a, b) -> b.compareTo(a));
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject t = records.getJSONObject(i);
			LocalDateTime at = LocalDateTime.parse(t.getString("ignition_time"), TIME);
			String key = weeks ? at.toLocalDate().with(DayOfWeek.MONDAY).toString() : at.toString().substring(0, 7);
			groups.computeIfAbsent(key, k -> new ArrayList<JSONObject>()).add(t);
		}
		for (List<JSONObject> g : groups.values()) {
			g.sort((a, b) -> b.optString("ignition_time").compareTo(a.optString("ignition_time")));
		}
		return groups;
	}

	/** year_month "2015-5" -> that month; none -> the latest month with trips. the_month is the month number. */
	JSONObject month(JSONObject car, String yearMonth) throws JSONException {
		TreeMap<String, List<JSONObject>> groups = group(car.optJSONArray("records"), false);
		String key = groups.isEmpty() ? null : groups.firstKey();
		if (!yearMonth.isEmpty()) {
			String[] ym = yearMonth.split("-");
			key = String.format("%s-%02d", ym[0], Integer.parseInt(ym[1]));
		}
		List<JSONObject> trips = key == null ? null : groups.get(key);
		if (trips == null) {
			return fail("没有更多行程记录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject t : trips) {
			list.put(trip(car, t));
		}
		JSONObject all = sum(car, trips).put("the_month", String.valueOf(Integer.parseInt(key.substring(5))));
		return ok().put("data", new JSONObject().put("driveRecordsAllCost", all).put("driveRecords", list));
	}

	/** flag "2": sums per week (label "6月1日-6月7日"), "3": per month (label "2015年6月"). */
	JSONObject byFlag(JSONObject car, String flag) throws JSONException {
		if (!flag.equals("2") && !flag.equals("3")) {
			return fail("查询类型错误");
		}
		JSONArray data = new JSONArray();
		DateTimeFormatter day = DateTimeFormatter.ofPattern("M月d日");
		for (Map.Entry<String, List<JSONObject>> e : group(car.optJSONArray("records"), flag.equals("2")).entrySet()) {
			String label;
			if (flag.equals("2")) {
				LocalDate monday = LocalDate.parse(e.getKey());
				label = monday.format(day) + "-" + monday.plusDays(6).format(day);
			} else {
				label = e.getKey().substring(0, 4) + "年" + Integer.parseInt(e.getKey().substring(5)) + "月";
			}
			data.put(sum(car, e.getValue()).put("year_month", label));
		}
		return ok().put("data", data);
	}
}
