/*
 * Integration tests that send each client protocol through Network to the local backend from
 * TestSupport and check what reaches the protocol's delegate. rec installs a recording proxy as
 * the delegate, and call sends the protocol and blocks until that proxy has written result. The
 * assertions then read result, args, the UserInfo singleton, the saved preferences or the
 * backend's JSON store. Tests that need an account of their own insert a user and a car straight
 * into that store with myUser, holding the server's lock, and log in before calling protocols that
 * need a token.
 */
package cn.fenvaza.dudu.common.protocol;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import cn.fenvaza.dudu.TestSupport;
import cn.fenvaza.dudu.common.model.*;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.Tools;
import cn.fenvaza.dudu.tools.UserInfo;

import dudu.backend.BackendServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The protocols, sent with Network, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * The preferences file the login is kept in; tests clear it and then check whether a login
	 * wrote the token into it.
	 */
	final SharedPreferences saved = ctx.getSharedPreferences("dudu_userinfo", 0);
	final UserInfo user = UserInfo.getInstance();
	BackendServer server;
	/**
	 * Written by the delegate proxy on whichever thread delivers the reply and polled by call,
	 * hence volatile; null means no callback has arrived yet.
	 */
	volatile String result;
	/**
	 * Arguments of the last delegate call, kept so tests can cast them and inspect the model
	 * objects the protocol handed over.
	 */
	volatile Object[] args;

	@Before
	public void setUp() {
		server = TestSupport.backend();
	}

	/** Gives p (through its setDelete/setDelegate) a delegate that records the call it gets as "method [args]". */
	<P> P rec(P p) throws Exception {
		for (Method m : p.getClass().getMethods()) {
			// Matches both the setDelete and setDelegate spellings; the first parameter type is
			// taken as the delegate interface to implement.
			if (m.getName().startsWith("setDele")) {
				Class<?> c = m.getParameterTypes()[0];
				// Every delegate method lands in this handler, which keeps only the latest call;
				// it returns null, so it fits delegate methods returning void or an object, while
				// a primitive return type would fail to unbox.
				m.invoke(p, Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] { c }, (x, d, a) -> {
					args = a;
					// A no-argument method arrives with null args, giving a bare name such as
					// "postVertifySuccess"; otherwise the result reads like "getLoginFailed
					// [密码错误]".
					result = d.getName() + (a == null ? "" : " " + Arrays.toString(a));
					return null;
				}));
			}
		}
		return p;
	}

	String call(ProtocolBase p) {
		// Cleared first so waitFor cannot return on the previous call's result.
		result = null;
		new Network().send(p, 1);
		// Waits until the delegate proxy sets result, whether the callback reports success or
		// failure.
		TestSupport.waitFor(() -> result != null);
		return result;
	}

	/**
	 * type 0 logs in by phone and password; the tests use type 1 with empty credentials for a
	 * visitor login.
	 */
	String login(String phone, String password, int type) throws Exception {
		var p = rec(new Protocol_login());
		p.setData(ctx, phone, password, type, "");
		return call(p);
	}

	/** A user of my own (password 123456, logged in) with one car "id" holding these trips and notifications. */
	void myUser(String id, String phone, JSONArray records, JSONArray notes) throws Exception {
		// Locked on the server because the backend may be answering a request on its own thread
		// while the store is being changed.
		synchronized (server) {
			// Car and user share one id, used as velId, user_id, active_car_id and the only entry
			// of cars, so protocols that default to the active car work on this car.
			server.store().getJSONArray("cars").put(new JSONObject().put("velId", id).put("devNo", "").put("isBand", 0)
					.put("velCarNo", "京C" + id).put("velMobile", "").put("vel_brand", "比亚迪").put("records", records));
			// The stored password is the MD5 of 123456, while the login below passes the plain
			// text and expects success.
			server.store().getJSONArray("users").put(new JSONObject().put("user_id", id).put("phone", phone).put("name", "测试")
					.put("password", Tools.getMD5Str("123456")).put("active", 1).put("active_car_id", id)
					.put("cars", new JSONArray().put(id)).put("notifications", notes));
		}
		assertEquals("getLoginSuccess [123456]", login(phone, "123456", 0));
	}

	/**
	 * Returns the newest entry of a top-level store array such as bills, commands or cars; an
	 * empty array makes getJSONObject(-1) throw.
	 */
	JSONObject last(String key) throws Exception {
		JSONArray a = server.store().getJSONArray(key);
		return a.getJSONObject(a.length() - 1);
	}

	@Test
	public void loginOutcomes() throws Exception {
		// Cleared so that the next assertion proves this login wrote the token.
		saved.edit().clear().commit();
		assertEquals("getLoginSuccess [123456]", login(TestSupport.SEED_PHONE, "123456", 0));
		assertEquals(Arrays.asList("201", "京N12345", 2, false), Arrays.asList(user.active_car_id, user.active_car_card, user.array_cars.size(), user.bVisiter));
		assertEquals(user.token, saved.getString("token", null));
		saved.edit().clear().commit();
		// Visitor login: empty credentials with type 1 still succeed and get a token, but they
		// must leave the preferences empty.
		assertEquals("getLoginSuccess []", login("", "", 1));
		assertTrue(user.bVisiter && !user.token.isEmpty() && saved.getAll().isEmpty());
		// This phone is expected to belong to an inactive account, which answers with the
		// activation callback instead of success.
		assertEquals("getLoginActivate [13800138001, 123456, 1, 账号未激活，验证码已发送]", login("13800138001", "123456", 0));
		assertEquals("getLoginFailed [密码错误]", login(TestSupport.SEED_PHONE, "654321", 0));
		// Points the app at a loopback port with no backend; it comes last because every later
		// request in this test would fail the same way.
		System.setProperty("dudu.server", "http://127.0.0.1:1");
		assertEquals("getLoginFailed [网络请求失败！]", login(TestSupport.SEED_PHONE, "123456", 0));
	}

	@Test
	public void registerThenVertifyWithTheIssuedCode() throws Exception {
		var reg = rec(new Protocol_register());
		reg.setData(ctx, "13912345678", "abc123");
		// Registration succeeds, but as the final assertions show, the number counts as registered
		// only after verification.
		assertEquals("registerSuccess [1]", call(reg));
		var v = rec(new Protocol_postVertify());
		v.setData(ctx, "13912345678", "abc123", "wrong");
		assertEquals("postVertifyFailed [验证码错误]", call(v));
		// The code the backend issued is read back with lastCode.
		v.setData(ctx, "13912345678", "abc123", server.lastCode("13912345678"));
		assertEquals("postVertifySuccess", call(v));
		assertEquals("13912345678", user.user_mobile);
		// Sending the same register protocol again now fails because verification activated the
		// account.
		assertEquals("registerFailed [该手机号已注册]", call(reg));
		assertEquals("getLoginSuccess [abc123]", login("13912345678", "abc123", 0));
	}

	@Test
	public void bindCarShowsOnNextLogin() throws Exception {
		// A fresh user with no trips or notifications; myUser has already logged it in.
		myUser("801", "13700000801", new JSONArray(), new JSONArray());
		var p = rec(new Protocol_bindCar());
		p.setData(ctx, "801", "DUDU-CAR-01");
		// DUDU-CAR-01 is expected to be bound to another car already.
		assertEquals("bindCarFailed [该车机号已被绑定]", call(p));
		p.setData(ctx, "801", "OBD-801");
		assertEquals("bindCarSuccess", call(p));
		// Logging in again refreshes user.array_cars from the backend, which is where the new
		// binding shows.
		login("13700000801", "123456", 0);
		assertEquals(Arrays.asList("1", "OBD-801"), Arrays.asList(user.array_cars.get(0).isBand, user.array_cars.get(0).devNo));
	}

	@Test
	public void activeCarDataThenExpiredToken() throws Exception {
		// Logs in the seeded account, whose active car (201, 京N12345 per loginOutcomes) owns all
		// the data this test reads.
		TestSupport.login();
		var m = rec(new Protocol_addMaintenanceRecord());
		m.setDate("2015-06-10", "15000", "14980", "480", "1", "换机油", "", "", "张三", "3");
		assertEquals("addMaintenanceRecordSuccess [添加成功]", call(m));
		// Car 0 of the store is taken to be that active car, and the new record is appended last.
		JSONArray kept = server.store().getJSONArray("cars").getJSONObject(0).getJSONArray("maintenance");
		assertEquals("换机油", kept.getJSONObject(kept.length() - 1).getString("remark"));

		String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";
		var h = rec(new Protocol_updateHeadImg());
		h.setData(ctx, png, "head.png");
		assertEquals("updateHeadImgSuccess", call(h));
		// The avatar URL points back into the backend, so reading it must return exactly the
		// uploaded bytes.
		try (InputStream in = new URL(user.avatar_url).openStream()) {
			assertArrayEquals(Base64.getDecoder().decode(png), in.readAllBytes());
		}

		var flow = new Model_flowInfo();
		var t = rec(new Protocol_getTrafficInfo());
		// The models passed to setData are filled in place; the tests ignore the callback string
		// and read the models directly.
		t.setData(flow);
		call(t);
		assertEquals(612.5f, flow.remain_traffic, 0);
		var ranges = new ArrayList<Model_ranges>();
		var r = rec(new Protocol_getcarRange());
		r.setData(ranges);
		call(r);
		assertEquals(Arrays.asList(2, "家", 500), Arrays.asList(ranges.size(), ranges.get(0).name, ranges.get(0).radius));
		var index = new Model_car_condition_index();
		var c = rec(new Protocol_getCarConditionIndex());
		c.setData(index, "201");
		call(c);
		assertEquals(Arrays.asList("86", "京N12345", "2", 2), Arrays.asList(index.vel_condi_score, index.vel_carno, index.array_model_total.get(0).fault_count, index.map_model_data.get("动力系统").size()));
		var exam = new ArrayList<Model_carExamReport>();
		var e = rec(new Protocol_getCarExamReport());
		e.setData(exam, "");
		call(e);
		assertEquals(Arrays.asList(3, "偏低"), Arrays.asList(exam.size(), exam.get(1).result));
		// There is no setData here: the location arrives as the first delegate argument.
		call(rec(new Protocol_updateCarLocation()));
		assertEquals(39.9835, ((Model_carLocation) args[0]).fact_lat, 0);

		var d = rec(new Protocol_getDriverRecord());
		d.setData("0");
		// Without a month the protocol reads the latest one; only the last delegate argument is
		// checked, through the end of the string.
		assertTrue(call(d).endsWith(", 6]"));
		assertEquals("6950", ((ArrayList<Model_driver_record_permonth>) args[0]).get(0).run_duration);
		assertEquals(3, ((ArrayList<ArrayList<Model_driver_record>>) args[1]).get(0).size());
		d = rec(new Protocol_getDriverRecord());
		d.setData("2015-5", "0");
		assertTrue(call(d).endsWith(", 5]"));
		d.setData("2015-2", "0");
		// A month with no trips ends in the failure callback carrying the no-more-records message.
		assertEquals("getDriverRecordFailed [没有更多行程记录]", call(d));

		// Confirms that the preferences hold the login before the expiry is simulated.
		assertFalse(saved.getAll().isEmpty());
		// A token the backend does not know makes the token-checked call answer with the
		// logged-out message.
		user.token = "expired";
		assertEquals("getTrafficInfoFailed [登录已过期，请重新登录]", call(t));
		// Passing that message to IsLoginOut must wipe both the stored login and the in-memory
		// token.
		Network.IsLoginOut((String) args[0], ctx);
		assertTrue(saved.getAll().isEmpty() && user.token.isEmpty());
	}

	@Test
	public void notificationsPagedMarkedReadDeleted() throws Exception {
		var notes = new JSONArray();
		// Fifteen notes dated June 1 to 15, of which n1 and n2 are already read.
		for (int i = 1; i <= 15; i++) {
			notes.put(new JSONObject().put("id", "n" + i).put("title", "消息" + i).put("content", "内容").put("type", "1")
					.put("time", String.format("2015-06-%02d 10:00:00", i)).put("read", i <= 2 ? 1 : 0));
		}
		myUser("802", "13700000802", new JSONArray(), notes);
		var list = new ArrayList<ModelNotification>();
		var l = rec(new Protocol_getNotificationList());
		// type 1 lists unread notes, ten per page; list is not cleared between the two pages, so
		// the results add up.
		l.setData(list, "1", "10", 1);
		call(l);
		l.setData(list, "2", "10", 1);
		call(l);
		// 13 unread, newest first: page 1 gives n15 down to n6, and page 2 gives n5 down to n3.
		assertEquals(Arrays.asList(13, "n15", "n3"), Arrays.asList(list.size(), list.get(0).id, list.get(12).id));
		var s = rec(new Protocol_changeNotificationStatus());
		s.setNotification_id(new String[] { "n15", "n14" });
		assertEquals("getNotificationChangeStatusSuccess", call(s));
		list.clear();
		// Repeats page 2 after n15 and n14 were marked read; 11 unread leave only n3 on page 2.
		call(l);
		assertEquals(1, list.size());
		var del = rec(new Protocol_deleteNotification());
		del.setNotification_id("n3");
		assertEquals("getNotificationDelSuccess [删除成功]", call(del));
		// Deleting the same id a second time gives the not-found failure.
		assertEquals("getNotificationDelFailed [消息不存在]", call(del));
	}

	@Test
	public void oddRepliesStillReachTheDelegate() throws Exception {
		// parseProtocol is fed the reply text directly with no network, so result is set before it
		// returns.
		var m = rec(new Protocol_addMaintenanceRecord());
		// A non-JSON reply and a JSON reply without a code both end in the generic failure
		// callback.
		m.parseProtocol("<html>502 Bad Gateway</html>");
		assertEquals("addMaintenanceRecordFailed [添加记录失败！]", result);
		result = null;
		m.parseProtocol("{\"msg\":\"ok\"}");
		assertEquals("addMaintenanceRecordFailed [添加记录失败！]", result);
		// A reply missing altitude still parses and leaves altitude at 0.
		rec(new Protocol_updateCarLocation()).parseProtocol(
				"{\"code\":0,\"data\":{\"gps_time\":\"2015-06-20 10:00:00\",\"fact_lat\":39.9835,\"fact_lon\":116.3162,\"direction\":90}}");
		assertEquals(116.3162, ((Model_carLocation) args[0]).fact_lon, 0);
		assertEquals(0, ((Model_carLocation) args[0]).altitude, 0);
	}

	/**
	 * Builds a raw stored trip that starts at 08:00 on day and ends minutes later; minutes must
	 * stay within 0–59 for the time to be valid.
	 */
	JSONObject trip(String id, String day, int minutes, double km, double oil) throws Exception {
		return new JSONObject().put("id", id).put("ignition_time", day + " 08:00:00").put("run_mileage", km).put("oil", oil)
				.put("flameout_time", String.format("%s 08:%02d:00", day, minutes)).put("drive_score", 80).put("from", "望京").put("to", "国贸");
	}

	@Test
	public void recordSumsByWeekAndMonthThenDelete() throws Exception {
		// r1 is Mon 6 Jul, 30 min, 10 km, 1 L; r2 is Tue 14 Jul, 50 min, 20 km, 1.2 L; r3 is Mon 3
		// Aug, 15 min, 5 km, 0.5 L.
		myUser("803", "13700000803", new JSONArray().put(trip("r1", "2015-07-06", 30, 10, 1)).put(trip("r2", "2015-07-14", 50, 20, 1.2))
				.put(trip("r3", "2015-08-03", 15, 5, 0.5)), new JSONArray());
		var f = rec(new Protocol_getDriverRecordByFlag());
		f.setData("2");
		call(f);
		ArrayList<Model_driver_record_permonth> rows = (ArrayList<Model_driver_record_permonth>) args[0];
		// Weeks come newest first: 3–9 Aug, then 13–19 Jul, then 6–12 Jul.
		assertEquals(Arrays.asList(3, "8月3日-8月9日", "7月13日-7月19日"), Arrays.asList(rows.size(), rows.get(0).year_month, rows.get(1).year_month));
		f.setData("3");
		call(f);
		rows = (ArrayList<Model_driver_record_permonth>) args[0];
		// The July row holds 10+20 = 30 km and 30+50 = 80 min = 4800 s, and (1+1.2)×100/30 = 7.33
		// rounds to 7.3 L/100 km.
		assertEquals(Arrays.asList("2015年7月", "30.0", "4800", "7.3"), Arrays.asList(rows.get(1).year_month, rows.get(1).run_mileage, rows.get(1).run_duration, rows.get(1).per_oil_consume));
		var d = rec(new Protocol_delRunRecord());
		d.setData("803", "r2");
		assertEquals("delRunRecordSuccess [删除成功]", call(d));
		// Deleting r2 a second time gives the not-found failure.
		assertEquals("delRunRecordFailed [记录不存在]", call(d));
		call(f);
		// July now holds only r1, so its mileage is 10 km.
		assertEquals("10.0", ((ArrayList<Model_driver_record_permonth>) args[0]).get(1).run_mileage);
	}

	@Test
	public void cardsBillPictureCommandQueueCount() throws Exception {
		// The order, the picture command and the count below all go to this user's active car,
		// 804.
		myUser("804", "13700000804", new JSONArray(), new JSONArray());
		call(rec(new Protocol_getPhoneCardList()));
		ArrayList<Model_phonecard> cards = (ArrayList<Model_phonecard>) args[0];
		assertEquals(Arrays.asList(3, 2, "500M/3月"), Arrays.asList(cards.size(), cards.get(1).id, cards.get(1).title));
		var bill = new Model_bill();
		var b = rec(new Protocol_buyNewPhoneCard());
		// Card id 2 (500M/3月) is bought for this phone number, and the bill model is filled from
		// the reply.
		b.setData(bill, "13700000804", 2);
		assertEquals("buyNewPhoneCardSuccess [订单已生成，请确认支付]", call(b));
		assertEquals(Arrays.asList("500M/3月", "1", "45.00"), Arrays.asList(bill.title, bill.count, bill.total_cost));
		// The serial number in the reply must match the bill the backend stored last.
		assertEquals(bill.serial_number, last("bills").getString("serial_number"));
		b.setData(bill, "13700000804", 99);
		assertEquals("buyNewPhoneCardFailed [套餐不存在]", call(b));

		assertEquals("postTakePicturesSuccess", call(rec(new Protocol_postTakePictures())));
		assertEquals("804 takePictures", last("commands").getString("car_id") + " " + last("commands").getString("cmd"));
		var q = rec(new Protocol_hicarRec());
		q.setData("4");
		assertEquals("hicarRecSuccess", call(q));
		assertEquals("4", last("cars").getString("hicar_count"));
	}
}
