// Stand-in for the app's API server (not here): in-memory, seeded from seed.json; see the class comment.
package com.jalrivex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's servers, which are not here:
 * - the API http://www.api.example/appapi/USERAPI.php (form or multipart POST with an "action" field;
 *   replies {"success":true,"data":...} or {"success":false,"msg":"..."});
 * - the help pages http://breakfast.example/appapi/helpnews.php?article_id=N (HTML);
 * - the image hosts images.example / shop.example: uploaded photos, else a small solid-colour PNG
 *   whose colour comes from the path.
 * It binds port 80 of the address www.api.example resolves to; stubs/hosts maps the app's host names to 127.0.0.1 (-Djdk.net.hosts.file).
 * Shops, goods, banners, areas, one user... come from seed.json; users, codes, addresses, carts,
 * orders, comments, feedback, payments and applications then live in memory.
 */
public class ApiServer {
	private static HttpServer server;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** order_list 每页条数 */
	private static final int ORDER_PAGE = 10;

	private final JsonObject seed;
	private final JsonArray users, comments, appys;
	private final JsonArray addresses = new JsonArray(), orders = new JsonArray();
	private final JsonArray feedbacks = new JsonArray(), payments = new JsonArray();
	/** "reg:"/"upd:" + 手机号 -> 验证码 */
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, JsonArray> carts = new HashMap<>();
	/** 上传的文件: 路径 -> 内容 */
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private int nextId = 1000;

	/** A refusal: the reply is success:false with this msg. */
	static class Refuse extends RuntimeException {
		Refuse(String msg) {
			super(msg);
		}
	}

	ApiServer() {
		seed = JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), UTF_8))
				.getAsJsonObject();
		users = seed.getAsJsonArray("users");
		comments = seed.getAsJsonArray("comments");
		appys = seed.getAsJsonArray("appys");
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			ApiServer api = new ApiServer();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.api.example"), 80), 0);
			s.createContext("/", api::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			}));
			// Started from a daemon thread, so the dispatcher thread is a daemon too and never keeps
			// a test JVM alive.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String type;
		byte[] out;
		if (path.equals("/appapi/USERAPI.php")) {
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> f = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype != null && ctype.startsWith("multipart/form-data")) {
				multipart(body, ctype, p, f);
			} else {
				form(new String(body, UTF_8), p);
			}
			JsonObject reply;
			try {
				reply = act(p.getOrDefault("action", ""), p, f);
			} catch (Refuse e) {
				reply = fail(e.getMessage());
			} catch (RuntimeException e) {
				reply = fail("参数错误");
			}
			type = "application/json; charset=utf-8";
			out = GSON.toJson(reply).getBytes(UTF_8);
		} else if (path.equals("/appapi/helpnews.php")) {
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			JsonObject a = seed.getAsJsonObject("articles").getAsJsonObject(p.getOrDefault("article_id", ""));
			String html;
			if (a == null) {
				status = 404;
				html = "<p>文章不存在</p>";
			} else {
				html = "<h3>" + s(a, "title") + "</h3>" + s(a, "content");
			}
			type = "text/html; charset=utf-8";
			out = ("<html><body>" + html + "</body></html>").getBytes(UTF_8);
		} else {
			out = files.get(path);
			type = "image/jpeg";
			if (out == null && path.matches(".*\\.(png|jpg|jpeg)")) {
				out = png(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
				type = "image/png";
			}
			if (out == null) {
				status = 404;
				type = "text/plain";
				out = "not found".getBytes(UTF_8);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
	}

	/** multipart/form-data: text parts into p, file parts (with filename) into f. */
	private static void multipart(byte[] body, String ctype, Map<String, String> p, Map<String, byte[]> f) {
		String boundary = "--" + ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) {
				continue;
			}
			String head = part.substring(0, h);
			Matcher m = name.matcher(head);
			if (!m.find()) {
				continue;
			}
			byte[] val = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
			if (head.contains("filename=")) {
				f.put(m.group(1), val);
			} else {
				p.put(m.group(1), new String(val, UTF_8));
			}
		}
	}

	private static byte[] png(int rgb) {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", bos);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- 接口

	private JsonObject act(String action, Map<String, String> p, Map<String, byte[]> f) {
		switch (action) {
		case "banner":
		case "ad":
		case "four_ad":
			return ok(seed.get(action));
		case "typelogo":
			return ok(seed.get("shop_types"));
		case "all_catgoodslist":
			return ok(shopList(num(p.get("page")), p.containsKey("size") ? num(p.get("size")) : 5));
		case "all_catgoods":
			return ok(catGoods(q(p, "cat_id")));
		case "search_typegoodlist":
			return ok(typeGoods(q(p, "type")));
		case "cat_commentdp":
			return ok(shopComments(q(p, "cat_id")));
		case "cat_commenttc":
			return ok(shopComments(""));
		case "building":
			return ok(buildings(q(p, "city"), null, null));
		case "building_qy": {
			JsonArray out = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("areas")) {
				out.add(pick(e.getAsJsonObject(), "cat_id", "cat_name"));
			}
			return ok(out);
		}
		case "building_dl": {
			JsonArray out = buildings(null, q(p, "cat_id"), null);
			if (out == null) {
				throw new Refuse("区域不存在");
			}
			return ok(out);
		}
		case "building_search":
			return ok(buildings(null, null, q(p, "title")));
		case "get_ds":
			return ok(seed.get("districts"));
		case "user_login": {
			JsonObject u = byMobile(q(p, "username"));
			if (u == null) {
				throw new Refuse("用户不存在");
			}
			if (!s(u, "password").equals(q(p, "password"))) {
				throw new Refuse("密码错误");
			}
			u.addProperty("last_login", now());
			return ok(userOut(u));
		}
		case "sendcode":
			if (byMobile(q(p, "mobile")) != null) {
				throw new Refuse("该手机号已注册");
			}
			return sendCode("reg:", q(p, "mobile"));
		case "sendcodeupdate":
			if (byMobile(q(p, "mobile")) == null) {
				throw new Refuse("该手机号未注册");
			}
			return sendCode("upd:", q(p, "mobile"));
		case "user_register":
			return ok(register(q(p, "mobile"), q(p, "password"), p.get("code")));
		case "user_update": {
			JsonObject u = byMobile(q(p, "mobile"));
			if (u == null) {
				throw new Refuse("用户不存在");
			}
			checkCode("upd:", q(p, "mobile"), p.get("code"));
			u.addProperty("password", q(p, "password"));
			return ok("");
		}
		case "user_view":
			return ok(userOut(user(p)));
		case "update_zl": {
			JsonObject u = user(p);
			for (String k : new String[] { "name", "sex", "birthday" }) {
				if (p.containsKey(k)) {
					u.addProperty(k, p.get(k));
				}
			}
			return ok(userOut(u));
		}
		case "update_pw": {
			JsonObject u = user(p);
			if (!s(u, "password").equals(q(p, "oldpassword"))) {
				throw new Refuse("原密码错误");
			}
			u.addProperty("password", q(p, "newspassword"));
			return ok("");
		}
		case "user_photo": {
			JsonObject u = user(p);
			byte[] b = f.get("user_photo");
			if (b == null || b.length == 0) {
				throw new Refuse("请选择头像");
			}
			String path = "data/avatar/" + s(u, "user_id") + "_" + (nextId++) + ".jpg";
			files.put("/" + path, b);
			u.addProperty("user_photo", path);
			return ok(path);
		}
		case "user_address": {
			String uid = s(user(p), "user_id");
			JsonArray out = new JsonArray();
			for (JsonElement e : addresses) {
				if (uid.equals(s(e.getAsJsonObject(), "user_id"))) {
					out.add(e);
				}
			}
			return ok(out);
		}
		case "add_address": {
			JsonObject a = new JsonObject();
			a.addProperty("address_id", "" + (nextId++));
			a.addProperty("user_id", s(user(p), "user_id"));
			addresses.add(fillAddress(a, p));
			return ok(s(a, "address_id"));
		}
		case "edit_address":
			return ok(s(fillAddress(address(q(p, "address_id")), p), "address_id"));
		case "delete_address":
			addresses.remove(address(q(p, "address_id")));
			return ok("");
		case "clear_cart":
			carts.remove(s(user(p), "user_id"));
			return ok("");
		case "add_cat":
			return ok(addCart(user(p), p));
		case "add_order":
			return ok(addOrder(user(p), p));
		case "order_list":
			return ok(orderList(s(user(p), "user_id"), num(p.get("page"))));
		case "order_view":
			return ok(orderView(order(q(p, "zorder_sn"))));
		case "delete_order": {
			JsonObject o = order(q(p, "order_id"));
			int st = status(o);
			if (st != 0 && st != 3) {
				throw new Refuse("该订单不能删除");
			}
			orders.remove(o);
			return ok("");
		}
		case "add_comment":
			return ok(addComment(user(p), p));
		case "add_feedback": {
			JsonObject fb = pick(obj(p), "user_name", "mobile", "content");
			fb.addProperty("id", "" + (nextId++));
			fb.addProperty("add_time", now());
			feedbacks.add(fb);
			return ok(s(fb, "id"));
		}
		case "pay_moneylist": {
			JsonArray out = new JsonArray();
			JsonArray rs = user(p).getAsJsonArray("recharges");
			for (int i = rs.size() - 1; i >= 0; i--) {
				out.add(rs.get(i));
			}
			return ok(out);
		}
		case "pay_order":
			return ok(payOrder(user(p), q(p, "order_sn")));
		case "appy_list": {
			JsonArray out = new JsonArray();
			for (JsonElement e : appys) {
				JsonObject a = e.getAsJsonObject();
				if (s(a, "city").equals(q(p, "city"))) {
					out.add(appyOut(a));
				}
			}
			return ok(out);
		}
		case "appy_open": {
			JsonObject a = pick(obj(p), "city", "company", "address", "phone");
			if (a.size() < 4 || a.entrySet().stream().anyMatch(en -> en.getValue().getAsString().isEmpty())) {
				throw new Refuse("请填写完整的申请信息");
			}
			JsonObject n = pick(a, "city", "company");
			n.addProperty("msg_id", "" + (nextId++));
			n.addProperty("building", s(a, "address"));
			JsonArray phones = new JsonArray();
			phones.add(s(a, "phone"));
			n.add("phones", phones);
			appys.add(n);
			return ok(s(n, "msg_id"));
		}
		case "appy_join": {
			JsonObject a = null;
			for (JsonElement e : appys) {
				if (s(e.getAsJsonObject(), "msg_id").equals(q(p, "msg_id"))) {
					a = e.getAsJsonObject();
				}
			}
			if (a == null) {
				throw new Refuse("申请不存在");
			}
			JsonArray phones = a.getAsJsonArray("phones");
			for (JsonElement e : phones) {
				if (e.getAsString().equals(q(p, "phone"))) {
					throw new Refuse("您已参与");
				}
			}
			phones.add(q(p, "phone"));
			return ok("" + phones.size());
		}
		default:
			throw new Refuse("未知的请求: " + action);
		}
	}

	// ---------------------------------------------------------------- 店铺、商品、评论

	private JsonArray shopList(int page, int size) {
		JsonArray shops = seed.getAsJsonArray("shops"), out = new JsonArray();
		for (int i = page * size; i < Math.min(shops.size(), (page + 1) * size); i++) {
			JsonObject shop = shops.get(i).getAsJsonObject();
			JsonObject o = pick(shop, "shop_id", "shop_name", "shop_img");
			List<String> ids = new ArrayList<>();
			int sold = 0;
			for (JsonElement c : shop.getAsJsonArray("categories")) {
				ids.add(s(c.getAsJsonObject(), "cat_id"));
				for (JsonElement g : c.getAsJsonObject().getAsJsonArray("goods")) {
					sold += sold(g.getAsJsonObject());
				}
			}
			o.addProperty("shop_number", String.valueOf(sold));
			// 评分: 该店评论的平均分, 无评论时用种子里的分
			float sum = 0;
			int n = 0;
			for (JsonElement c : comments) {
				if (s(c.getAsJsonObject(), "shop_id").equals(s(shop, "shop_id"))) {
					sum += Float.parseFloat(avg(c.getAsJsonObject()));
					n++;
				}
			}
			o.addProperty("shop_avg", n == 0 ? shop.get("shop_avg").getAsFloat() : Math.round(sum / n * 10) / 10f);
			o.addProperty("ids", String.join(",", ids));
			out.add(o);
		}
		return out;
	}

	/** cat_id: comma-separated shop ids (all their categories) or category ids. */
	private JsonArray catGoods(String catId) {
		JsonArray out = new JsonArray();
		for (String id : catId.split(",")) {
			for (JsonElement se : seed.getAsJsonArray("shops")) {
				boolean wholeShop = s(se.getAsJsonObject(), "shop_id").equals(id);
				for (JsonElement c : se.getAsJsonObject().getAsJsonArray("categories")) {
					if (wholeShop || s(c.getAsJsonObject(), "cat_id").equals(id)) {
						out.add(category(c.getAsJsonObject(), null));
					}
				}
			}
		}
		if (out.size() == 0) {
			throw new Refuse("分类不存在");
		}
		return out;
	}

	/** The categories holding goods tagged with the shop type, each with just those goods. */
	private JsonArray typeGoods(String type) {
		boolean known = false;
		for (JsonElement t : seed.getAsJsonArray("shop_types")) {
			known |= s(t.getAsJsonObject(), "type").equals(type);
		}
		if (!known) {
			throw new Refuse("分类不存在");
		}
		JsonArray out = new JsonArray();
		for (JsonElement se : seed.getAsJsonArray("shops")) {
			for (JsonElement c : se.getAsJsonObject().getAsJsonArray("categories")) {
				JsonObject cat = category(c.getAsJsonObject(), type);
				if (cat.getAsJsonArray("goods").size() > 0) {
					out.add(cat);
				}
			}
		}
		return out;
	}

	private JsonObject category(JsonObject c, String type) {
		JsonObject o = pick(c, "cat_id", "cat_name", "app_pssj");
		JsonArray goods = new JsonArray();
		for (JsonElement ge : c.getAsJsonArray("goods")) {
			JsonObject g = ge.getAsJsonObject();
			boolean tagged = false;
			for (JsonElement t : g.getAsJsonArray("types")) {
				tagged |= t.getAsString().equals(type);
			}
			if (type == null || tagged) {
				JsonObject d = pick(g, "goods_id", "goods_name", "goods_img", "shop_price", "max_number");
				d.addProperty("number", "" + sold(g));
				d.add("goods_attr", g.has("goods_attr") ? g.get("goods_attr").deepCopy() : new JsonArray());
				goods.add(d);
			}
		}
		o.add("goods", goods);
		return o;
	}

	/** 销量: 种子里的已售数加上订单里的数量 */
	private int sold(JsonObject g) {
		int n = num(s(g, "number"));
		for (JsonElement oe : orders) {
			for (JsonElement line : lines(oe.getAsJsonObject())) {
				if (s(line.getAsJsonObject(), "goods_id").equals(s(g, "goods_id"))) {
					n += num(s(line.getAsJsonObject(), "goods_number"));
				}
			}
		}
		return n;
	}

	/** A goods with its shop and category, or null. */
	private JsonObject[] goods(String goodsId) {
		for (JsonElement se : seed.getAsJsonArray("shops")) {
			for (JsonElement c : se.getAsJsonObject().getAsJsonArray("categories")) {
				for (JsonElement g : c.getAsJsonObject().getAsJsonArray("goods")) {
					if (s(g.getAsJsonObject(), "goods_id").equals(goodsId)) {
						return new JsonObject[] { g.getAsJsonObject(), se.getAsJsonObject() };
					}
				}
			}
		}
		return null;
	}

	/** {comment:[...]} newest first; an empty shop id means every shop. */
	private JsonObject shopComments(String shopId) {
		if (!shopId.isEmpty()) {
			boolean known = false;
			for (JsonElement se : seed.getAsJsonArray("shops")) {
				known |= s(se.getAsJsonObject(), "shop_id").equals(shopId);
			}
			if (!known) {
				throw new Refuse("店铺不存在");
			}
		}
		JsonArray list = new JsonArray();
		List<String> seen = new ArrayList<>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			JsonObject c = comments.get(i).getAsJsonObject();
			// 一个订单的评论按店铺各存一条, 全部列出时只取一次
			if (c.has("order_id") && shopId.isEmpty() && seen.contains(s(c, "order_id"))) {
				continue;
			}
			seen.add(s(c, "order_id"));
			if (shopId.isEmpty() || s(c, "shop_id").equals(shopId)) {
				JsonObject o = pick(c, "user_name", "add_time", "content", "fen1", "fen2");
				o.addProperty("avgfenshu", avg(c));
				list.add(o);
			}
		}
		JsonObject out = new JsonObject();
		out.add("comment", list);
		return out;
	}

	private static String avg(JsonObject c) {
		return new BigDecimal(s(c, "fen1")).add(new BigDecimal(s(c, "fen2")))
				.divide(new BigDecimal(2), 1, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- 区域、楼宇、申请

	/** Buildings of a city, of an area (null when the area is unknown), or whose name holds title. */
	private JsonArray buildings(String city, String areaId, String title) {
		JsonArray out = new JsonArray();
		boolean found = false;
		for (JsonElement ae : seed.getAsJsonArray("areas")) {
			JsonObject a = ae.getAsJsonObject();
			if (city != null && !s(a, "city").equals(city) || areaId != null && !s(a, "cat_id").equals(areaId)) {
				continue;
			}
			found = true;
			for (JsonElement b : a.getAsJsonArray("buildings")) {
				if (title == null || s(b.getAsJsonObject(), "building").contains(title)) {
					out.add(b);
				}
			}
		}
		return areaId != null && !found ? null : out;
	}

	private static JsonObject appyOut(JsonObject a) {
		JsonObject o = pick(a, "building", "msg_id");
		o.addProperty("renshu", "" + a.getAsJsonArray("phones").size());
		return o;
	}

	// ---------------------------------------------------------------- 用户

	private JsonObject byMobile(String mobile) {
		for (JsonElement e : users) {
			if (s(e.getAsJsonObject(), "mobile").equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject user(Map<String, String> p) {
		for (JsonElement e : users) {
			if (s(e.getAsJsonObject(), "user_id").equals(q(p, "user_id"))) {
				return e.getAsJsonObject();
			}
		}
		throw new Refuse("用户不存在");
	}

	private static JsonObject userOut(JsonObject u) {
		return pick(u, "user_id", "mobile", "name", "sex", "birthday", "user_photo", "user_money", "last_login");
	}

	/** success with msg = the new 6-digit code, kept for the mobile. */
	private JsonObject sendCode(String kind, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(kind + mobile, code);
		JsonObject r = ok("");
		r.addProperty("msg", code);
		return r;
	}

	/** A code must have been sent to the mobile, and the request must send it back. */
	private void checkCode(String kind, String mobile, String code) {
		String sent = codes.get(kind + mobile);
		if (sent == null) {
			throw new Refuse("请先获取验证码");
		}
		if (!sent.equals(code)) {
			throw new Refuse("验证码错误");
		}
		codes.remove(kind + mobile);
	}

	private JsonObject register(String mobile, String password, String code) {
		if (byMobile(mobile) != null) {
			throw new Refuse("该手机号已注册");
		}
		checkCode("reg:", mobile, code);
		JsonObject u = new JsonObject();
		String id = "" + (nextId++);
		u.addProperty("user_id", id);
		u.addProperty("mobile", mobile);
		u.addProperty("password", password);
		u.addProperty("name", mobile);
		u.addProperty("sex", "");
		u.addProperty("birthday", "");
		u.addProperty("user_photo", "data/avatar/default_" + id + ".png");
		u.addProperty("user_money", "0.00");
		u.addProperty("last_login", now());
		u.add("recharges", new JsonArray());
		users.add(u);
		return userOut(u);
	}

	private JsonObject address(String id) {
		for (JsonElement e : addresses) {
			if (s(e.getAsJsonObject(), "address_id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		throw new Refuse("地址不存在");
	}

	private static JsonObject fillAddress(JsonObject a, Map<String, String> p) {
		for (String k : new String[] { "consignee", "mobile", "ds", "dz" }) {
			a.addProperty(k, q(p, k));
		}
		a.addProperty("address", q(p, "ds") + q(p, "dz"));
		return a;
	}

	// ---------------------------------------------------------------- 购物车、订单、评论、支付

	private String addCart(JsonObject u, Map<String, String> p) {
		JsonObject[] gs = goods(q(p, "goods_id"));
		if (gs == null) {
			throw new Refuse("商品不存在");
		}
		JsonObject line = pick(gs[0], "goods_id", "goods_name", "goods_img");
		line.addProperty("goods_number", "" + num(q(p, "goods_num")));
		line.addProperty("goods_price", money(new BigDecimal(q(p, "goods_price"))));
		line.addProperty("goods_attr", q(p, "goods_attr"));
		line.addProperty("shop_id", s(gs[1], "shop_id"));
		line.addProperty("shop_name", s(gs[1], "shop_name"));
		JsonArray cart = carts.computeIfAbsent(s(u, "user_id"), k -> new JsonArray());
		cart.add(line);
		return "" + cart.size();
	}

	/** Turns the user's server cart into an order, one sub-order per shop; data is the order number. */
	private String addOrder(JsonObject u, Map<String, String> p) {
		JsonArray cart = carts.remove(s(u, "user_id"));
		if (cart == null || cart.size() == 0) {
			throw new Refuse("购物车为空");
		}
		JsonObject o = pick(obj(p), "user_id", "consignee", "mobile", "address", "best_day", "best_time", "postscript");
		String sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (nextId++);
		o.addProperty("zorder_sn", sn);
		o.addProperty("add_time", now());
		o.addProperty("order_status", 0);
		Map<String, JsonObject> subs = new HashMap<>();
		JsonArray subList = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (JsonElement le : cart) {
			JsonObject line = le.getAsJsonObject();
			JsonObject sub = subs.get(s(line, "shop_id"));
			if (sub == null) {
				sub = new JsonObject();
				sub.addProperty("order_sn", sn + "-" + (subs.size() + 1));
				sub.addProperty("cat_name", s(line, "shop_name"));
				sub.addProperty("shop_id", s(line, "shop_id"));
				sub.addProperty("goods_amount", "0.00");
				sub.add("goods", new JsonArray());
				subs.put(s(line, "shop_id"), sub);
				subList.add(sub);
			}
			BigDecimal amount = new BigDecimal(s(line, "goods_price")).multiply(new BigDecimal(s(line, "goods_number")));
			sub.addProperty("goods_amount", money(new BigDecimal(s(sub, "goods_amount")).add(amount)));
			sub.getAsJsonArray("goods").add(line);
			total = total.add(amount);
			count += num(s(line, "goods_number"));
		}
		o.addProperty("money", money(total));
		o.addProperty("count", count);
		o.add("order", subList);
		orders.add(o);
		return sn;
	}

	private JsonObject order(String sn) {
		for (JsonElement e : orders) {
			if (s(e.getAsJsonObject(), "zorder_sn").equals(sn)) {
				return e.getAsJsonObject();
			}
		}
		throw new Refuse("订单不存在");
	}

	/** 0 待付款, 1 待评价, 2 已完成, 3 已过期 (unpaid past its delivery day). */
	private static int status(JsonObject o) {
		int st = o.get("order_status").getAsInt();
		if (st == 0 && s(o, "best_day").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
			st = 3;
			o.addProperty("order_status", 3);
		}
		return st;
	}

	private static JsonArray lines(JsonObject o) {
		JsonArray all = new JsonArray();
		for (JsonElement sub : o.getAsJsonArray("order")) {
			all.addAll(sub.getAsJsonObject().getAsJsonArray("goods"));
		}
		return all;
	}

	private JsonArray orderList(String uid, int page) {
		List<JsonObject> mine = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (s(orders.get(i).getAsJsonObject(), "user_id").equals(uid)) {
				mine.add(orders.get(i).getAsJsonObject());
			}
		}
		JsonArray out = new JsonArray();
		for (int i = page * ORDER_PAGE; i < Math.min(mine.size(), (page + 1) * ORDER_PAGE); i++) {
			JsonObject o = mine.get(i);
			status(o);
			JsonObject z = pick(o, "zorder_sn", "add_time", "money", "order_status", "count", "best_day", "best_time");
			z.add("order", o.get("order"));
			out.add(z);
		}
		return out;
	}

	private JsonObject orderView(JsonObject o) {
		status(o);
		JsonObject d = pick(o, "zorder_sn", "money", "add_time", "consignee", "mobile", "address", "best_day",
				"best_time", "postscript", "order_status", "count", "comment");
		d.add("goods", lines(o));
		return d;
	}

	private String addComment(JsonObject u, Map<String, String> p) {
		JsonObject o = order(q(p, "order_id"));
		if (!s(o, "user_id").equals(s(u, "user_id"))) {
			throw new Refuse("订单不存在");
		}
		if (status(o) != 1) {
			throw new Refuse("该订单不能评论");
		}
		JsonObject c = pick(obj(p), "fen1", "fen2", "content");
		c.addProperty("order_id", s(o, "zorder_sn"));
		c.addProperty("user_name", s(u, "mobile"));
		c.addProperty("add_time", now());
		c.addProperty("avgfenshu", avg(c));
		o.add("comment", c);
		o.addProperty("order_status", 2);
		// 每个店铺各记一条, 供店铺评论列表
		for (JsonElement sub : o.getAsJsonArray("order")) {
			JsonObject sc = c.deepCopy();
			sc.addProperty("shop_id", s(sub.getAsJsonObject(), "shop_id"));
			comments.add(sc);
		}
		return s(c, "avgfenshu");
	}

	/** Pays an order from the balance; data is the balance left. */
	private String payOrder(JsonObject u, String sn) {
		JsonObject o = order(sn);
		if (!s(o, "user_id").equals(s(u, "user_id"))) {
			throw new Refuse("订单不存在");
		}
		if (status(o) != 0) {
			throw new Refuse("该订单不能支付");
		}
		BigDecimal balance = new BigDecimal(s(u, "user_money")), price = new BigDecimal(s(o, "money"));
		if (balance.compareTo(price) < 0) {
			throw new Refuse("余额不足");
		}
		u.addProperty("user_money", money(balance.subtract(price)));
		o.addProperty("order_status", 1);
		JsonObject pay = new JsonObject();
		pay.addProperty("order_sn", sn);
		pay.addProperty("user_id", s(u, "user_id"));
		pay.addProperty("amount", s(o, "money"));
		pay.addProperty("add_time", now());
		payments.add(pay);
		return s(u, "user_money");
	}

	// ---------------------------------------------------------------- 工具

	private static JsonObject ok(Object data) {
		JsonObject r = new JsonObject();
		r.addProperty("success", true);
		r.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("success", false);
		r.addProperty("msg", msg);
		return r;
	}

	/** A copy of the listed keys that o has. */
	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				r.add(k, o.get(k).deepCopy());
			}
		}
		return r;
	}

	private static JsonObject obj(Map<String, String> p) {
		return GSON.toJsonTree(p).getAsJsonObject();
	}

	private static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private static String q(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	private static int num(String s) {
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s.trim());
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
