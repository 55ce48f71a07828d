// Stand-in for the app's REST backend, which can't be had. It answers every path the app calls with the
// JSON envelope {"status", "info", "data"}, keeps its records in memory while it runs, and starts from the
// plain data files in stubs/server/data. stubs/hosts sends the app's host names to 127.0.0.1, where it
// listens: https on port 443 with the key and certificate in stubs/server/backend.p12 (password standin),
// which the tests and the start trust, and plain http (port 80 unless given) for pictures, pages and the
// update package only. Start: see README.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
	private static HttpServer running;
	private final File dataDir;
	private final Properties settings = new Properties();
	private final List<String[]> cities = new ArrayList<>();
	private final List<String[]> banners = new ArrayList<>();
	private final List<String> banks;
	private final Store store = new Store();
	private final SecureRandom random = new SecureRandom();

	BackendServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		try (InputStreamReader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "server.properties").toPath()), StandardCharsets.UTF_8)) {
			settings.load(in);
		}
		for (String line : lines("cities.txt")) {
			cities.add(line.split(","));
		}
		for (String line : lines("banners.txt")) {
			banners.add(line.split("\\|"));
		}
		banks = lines("banks.txt");
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stand-in backend listening on 127.0.0.1:443 (https) and :" + running.getAddress().getPort() + " (http)");
	}

	/** Starts the server once in this JVM; a port already taken by a running copy is left to it. */
	public static synchronized void start(int port) throws IOException {
		if (running != null) {
			return;
		}
		final BackendServer backend = new BackendServer(new File(System.getProperty("stub.data", "stubs/server/data")));
		HttpsServer secure;
		try {
			running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		} catch (BindException e) {
			System.out.println("port " + port + " or 443 is taken: using the backend already running there");
			return;
		}
		secure.setHttpsConfigurator(new HttpsConfigurator(backend.tls()));
		for (HttpServer server : new HttpServer[] { running, secure }) {
			server.createContext("/", exchange -> {
				try {
					backend.handle(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					backend.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			});
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-backend");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
	}

	/** The stand-in's own key and certificate, next to its data folder. */
	private SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(new File(dataDir.getParentFile(), "backend.p12").toPath())) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, "standin".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private List<String> lines(String name) throws IOException {
		List<String> result = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				result.add(line.trim());
			}
		}
		return result;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(String info, Object data) {
		return map("status", 1, "info", info, "data", data);
	}

	private static Map<String, Object> refuse(int status, String info) {
		return map("status", status, "info", info, "data", "");
	}

	private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request r = new Request(exchange);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		synchronized (store) {
			if (r.path.startsWith("upload/")) {
				int n = Integer.parseInt(r.path.substring(7));
				if (n < store.pictures.size()) {
					send(exchange, 200, "image/jpeg", store.pictures.get(n));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}
			if (r.path.startsWith("img/banner/") || r.path.equals("default/head_img.png")) {
				String color = r.path.equals("default/head_img.png") ? "1E88E5" : banner(r.path.replaceAll("\\D", ""))[2];
				send(exchange, 200, "image/png", png(color));
				return;
			}
			if (r.path.equals("download/renlelio.apk")) {
				send(exchange, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(dataDir, "renlelio.apk").toPath()));
				return;
			}
			String page = webPage(r.path);
			if (page != null) {
				send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + page
						+ "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (!(exchange instanceof HttpsExchange)) {
				send(exchange, 403, "text/plain", "the API answers over https only".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Object answer = answer(r, base);
			if (answer == null) {
				send(exchange, 404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Whether the request carries the SMS code last sent to its phone number. */
	private boolean codeSent(Request r) {
		return r.get("code").equals(store.codes.get(r.get("tel")));
	}

	private String[] banner(String id) {
		for (String[] b : banners) {
			if (b[1].equals(id)) {
				return b;
			}
		}
		return banners.get(0);
	}

	private String webPage(String path) {
		if (path.startsWith("home/banner_content/")) {
			String[] b = banner(path.substring(20));
			return "<h1>" + b[3] + "</h1><p>" + b[4] + "</p>";
		}
		return path.startsWith("my/") ? settings.getProperty("page." + path.substring(3)) : null;
	}

	private static byte[] png(String color) throws IOException {
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(Integer.parseInt(color, 16)));
		g.fillRect(0, 0, 320, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private Object answer(Request r, String base) {
		switch (r.path) {
		case "sendnote/sendcode": {
			String code = String.valueOf(100000 + random.nextInt(900000));
			// No SMS is sent here, unlike a real backend: the code goes only to the console and
			// back in the reply's data.
			System.out.println("SMS to " + r.get("tel") + ": code " + code);
			store.codes.put(r.get("tel"), code);
			return ok("验证码已发送", code);
		}
		case "my/reg": {
			if (!codeSent(r)) {
				return refuse(0, "验证码输入有误");
			}
			if (store.userByTel(r.get("tel")) != null) {
				return refuse(0, "该手机号已注册");
			}
			Store.User u = new Store.User();
			u.id = store.users.size() + 1;
			u.tel = r.get("tel");
			u.password = r.get("password");
			u.nickname = "用户" + u.tel.substring(Math.max(0, u.tel.length() - 4));
			u.city = r.get("city");
			store.users.add(u);
			return ok("注册成功", u.id);
		}
		case "my/login": {
			Store.User u = store.userByTel(r.get("tel"));
			if (u == null || !u.password.equals(r.get("password"))) {
				return refuse(0, "手机号或密码错误");
			}
			return ok("登录成功", u.id);
		}
		case "my/forget_password": {
			Store.User u = store.userByTel(r.get("tel"));
			if (u == null) {
				return refuse(0, "该手机号未注册");
			}
			if (!codeSent(r)) {
				return refuse(0, "验证码输入有误");
			}
			u.password = r.get("new_password");
			return ok("密码已重置", "");
		}
		case "my/reset_password": {
			Store.User u = store.userByTel(r.get("tel"));
			if (u == null || !u.password.equals(r.get("old_password"))) {
				return refuse(0, "原密码错误");
			}
			u.password = r.get("new_password");
			return ok("密码修改成功", "");
		}
		case "my/get_user": {
			Store.User u = store.userByTel(r.get("tel"));
			if (u == null) {
				return refuse(0, "用户不存在");
			}
			int newest = Integer.parseInt(settings.getProperty("newest_version"));
			return ok("", map("nickname", u.nickname, "head", u.head, "total_money", String.format(Locale.ROOT, "%.2f", u.money),
					"city", u.city, "is_new", r.getInt("ver") >= newest ? 1 : 0, "down_url", base + "download/renlelio.apk"));
		}
		case "my/update_user": {
			Store.User u = store.user(r.getInt("id"));
			if (u == null) {
				return refuse(0, "用户不存在");
			}
			if (r.get("key").equals("nickname")) {
				u.nickname = r.get("value");
			} else if (r.get("key").equals("city_id")) {
				u.city = r.get("value");
			} else {
				return refuse(0, "不能修改该项");
			}
			return ok("修改成功", "");
		}
		case "my/edit_head": {
			Store.User u = store.user(r.getInt("user_id"));
			if (u == null || !r.files.containsKey("head")) {
				return refuse(0, "上传失败");
			}
			u.head = savePicture(r.files.get("head"), base);
			return ok("头像已更新", u.head);
		}
		case "my/feedback":
			if (r.get("content").isEmpty()) {
				return refuse(0, "请输入反馈意见");
			}
			store.feedback.add(r.get("tel") + ": " + r.get("content"));
			return ok("感谢您的反馈", "");
		case "my/su":
			return ok("", settings.getProperty("hot_line"));
		case "my/share":
			return ok("", map("img", settings.getProperty("share.img"), "title", settings.getProperty("share.title"),
					"content", settings.getProperty("share.content"), "url", settings.getProperty("share.url")));
		case "my/info_list": {
			List<Object> list = new ArrayList<>();
			for (int i = store.messages.size() - 1; i >= 0; i--) {
				Store.Message m = store.messages.get(i);
				if (m.userId == r.getInt("user_id")) {
					list.add(map("id", m.id, "title", m.title, "content", m.content, "add_time", m.addTime, "is_read", m.read ? 1 : 0));
				}
			}
			return list.isEmpty() ? refuse(0, "暂无消息") : ok("", list);
		}
		case "my/read_info":
			for (Store.Message m : store.messages) {
				if (m.id == r.getInt("id") && m.userId == r.getInt("user_id")) {
					m.read = true;
					return ok("", "");
				}
			}
			return refuse(0, "消息不存在");
		case "home/banner_list/0":
		case "home/banner_list/1": {
			List<Object> list = new ArrayList<>();
			for (String[] b : banners) {
				if (r.path.endsWith(b[0])) {
					list.add(map("url", base + "img/banner/" + b[1] + ".png", "id", b[1]));
				}
			}
			return ok("", list);
		}
		case "home/hot_city": {
			List<Object> list = new ArrayList<>();
			for (String[] c : cities) {
				if (c[2].equals("1")) {
					list.add(map("name", c[0]));
				}
			}
			return ok("", list);
		}
		case "home/search_city": {
			List<Object> list = new ArrayList<>();
			for (String[] c : cities) {
				if (!r.get("name").isEmpty() && (c[0].contains(r.get("name")) || c[1].contains(r.get("name")))) {
					list.add(map("name", c[0], "parent_name", c[1]));
				}
			}
			return list.isEmpty() ? refuse(0, "没有找到该城市") : ok("", list);
		}
		case "cash/bank_list": {
			List<Object> list = new ArrayList<>();
			for (String bank : banks) {
				list.add(map("name", bank));
			}
			return ok("", list);
		}
		case "pay/get_user_info":
		case "service/get_user_info": {
			Store.User u = store.user(r.getInt("user_id"));
			if (u == null || u.linkman == null) {
				return refuse(0, "暂无联系信息");
			}
			return ok("", map("linkman", u.linkman, "linktel", u.linktel, "idcard", u.idcard == null ? "" : u.idcard));
		}
		case "pay/add_pay":
		case "service/add_service":
			return addOrder(r, r.path.startsWith("pay") ? 2 : 1);
		case "order/order_img": {
			Store.Order o = store.order(r.getInt("demand_id"));
			if (o == null || !r.files.containsKey("img")) {
				return refuse(0, "上传失败");
			}
			(r.getInt("from") == 1 ? o.imgJ : o.imgF).add(savePicture(r.files.get("img"), base));
			return ok("上传成功", "");
		}
		case "pay/pay_list":
		case "service/service_list":
		case "recommend/re_pay_list":
		case "recommend/re_service_list":
			return openList(r);
		case "pay/my_pay_list":
		case "service/my_service_list":
		case "pay/my_re_pay_list":
		case "service/my_re_service_list":
			return myList(r);
		case "pay/my_pay_detail":
		case "service/my_service_detail":
		case "pay/my_re_pay_detail":
		case "service/my_re_service_detail":
			return detail(r);
		case "order/order_step": {
			List<Object> list = new ArrayList<>();
			for (int i = 1; i < Store.STEPS.length; i++) {
				list.add(map("step", String.valueOf(i), "name", Store.STEPS[i]));
			}
			return ok("", list);
		}
		case "order/receive_order":
		case "order/cancel_order":
		case "order/finish_task":
		case "order/confirm_order":
		case "order/agree_cancel":
		case "order/eva_user":
			return orderAction(r);
		case "cash/apply_cash":
			return applyCash(r);
		case "cash/cash_list": {
			List<Object> list = new ArrayList<>();
			for (Store.Cash c : store.cashes) {
				if (c.userId == r.getInt("user_id")) {
					list.add(map("money", c.money, "account", c.account, "bank", c.bank, "cardholder", c.cardholder,
							"cardnum", c.cardnum, "other", c.other, "add_time", c.addTime));
				}
			}
			return list.isEmpty() ? refuse(0, "暂无提现记录") : ok("", list);
		}
		case "trip/add_trip": {
			if (store.user(r.getInt("user_id")) == null || r.get("from_id").isEmpty() || r.get("to_id").isEmpty()) {
				return refuse(0, "请选择出发和到达城市");
			}
			Store.Trip t = new Store.Trip();
			t.id = store.trips.isEmpty() ? 1 : store.trips.get(store.trips.size() - 1).id + 1;
			t.userId = r.getInt("user_id");
			t.from = r.get("from_id");
			t.to = r.get("to_id");
			t.fromTime = r.get("from_time");
			t.toTime = r.get("to_time");
			t.addTime = now();
			if (!r.get("way_id").isEmpty()) {
				Collections.addAll(t.ways, r.get("way_id").split(","));
			}
			store.trips.add(t);
			return ok("行程发布成功", t.id);
		}
		case "trip/my_trip": {
			List<Object> list = new ArrayList<>();
			for (int i = store.trips.size() - 1; i >= 0; i--) {
				Store.Trip t = store.trips.get(i);
				if (t.userId == r.getInt("user_id")) {
					list.add(map("id", t.id, "from_id", t.from, "to_id", t.to, "from_time", t.fromTime, "to_time", t.toTime,
							"add_time", t.addTime, "way_id", t.ways));
				}
			}
			return page(list, r.getInt("page"));
		}
		case "trip/del_trip":
			for (Store.Trip t : store.trips) {
				if (t.id == r.getInt("id") && t.userId == r.getInt("user_id")) {
					store.trips.remove(t);
					return ok("行程已删除", "");
				}
			}
			return refuse(0, "行程不存在");
		case "apply/apply_common":
		case "apply/apply_skill":
		case "apply/apply_company": {
			Store.User u = store.user(r.getInt("user_id"));
			if (u == null || r.files.isEmpty()) {
				return refuse(0, "请上传证件");
			}
			for (byte[] file : r.files.values()) {
				savePicture(file, base);
			}
			u.applied = true;
			store.message(u.id, "申请已通过", "您的接单人申请已通过，可以抢单了");
			return ok("申请已提交", "");
		}
		default:
			return null;
		}
	}

	private String savePicture(byte[] data, String base) {
		store.pictures.add(data);
		return base + "upload/" + (store.pictures.size() - 1);
	}

	private Object addOrder(Request r, int typeId) {
		Store.User u = store.user(r.getInt("creat_user_id"));
		if (u == null) {
			return refuse(0, "请先登录");
		}
		if (r.get("des").isEmpty() || r.get("reward").isEmpty() || r.get("address").isEmpty()) {
			return refuse(0, "请填写完整的订单信息");
		}
		Store.Order o = new Store.Order();
		o.id = store.orders.size() + 1;
		o.typeId = typeId;
		o.ownerId = u.id;
		o.title = r.get("title");
		o.des = r.get("des");
		o.finishTime = r.get("finish_time");
		o.city = r.get("city").replace("市", "");
		o.address = r.get("address");
		o.longitude = number(r.get("longitude"));
		o.latitude = number(r.get("latitude"));
		o.reward = r.get("reward");
		o.linkman = r.get("linkman");
		o.linktel = r.get("linktel");
		o.idcard = r.get("idcard");
		o.serviceType = r.getInt("type");
		o.addTime = now();
		store.orders.add(o);
		u.linkman = o.linkman;
		u.linktel = o.linktel;
		if (typeId == 2) {
			u.idcard = o.idcard;
		}
		return ok("发布成功", o.id);
	}

	private static Double number(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// 两点间距离（千米，一位小数）；没有坐标时为"未知"
	static String distance(Request r, Store.Order o) {
		Double lat = number(r.get("latitude"));
		Double lng = number(r.get("longitude"));
		if (lat == null || lng == null || o.latitude == null || o.longitude == null) {
			return "未知";
		}
		double dLat = Math.toRadians(o.latitude - lat);
		double dLng = Math.toRadians(o.longitude - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(o.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return String.format(Locale.ROOT, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	private Object page(List<Object> all, int page) {
		int size = Integer.parseInt(settings.getProperty("page_size"));
		if (page * size >= all.size()) {
			return refuse(0, "没有更多内容");
		}
		return ok("", new ArrayList<>(all.subList(page * size, Math.min(all.size(), (page + 1) * size))));
	}

	// 可抢的订单：未被接的、别人发布的；普通列表按城市，推荐列表不限城市，都按距离由近到远
	private Object openList(final Request r) {
		int typeId = r.path.contains("pay") ? 2 : 1;
		String city = r.get("city").replace("市", "");
		List<Store.Order> open = new ArrayList<>();
		for (Store.Order o : store.orders) {
			if (o.typeId == typeId && o.step == 1 && o.ownerId != r.getInt("user_id")
					&& (r.path.startsWith("recommend") || city.isEmpty() || city.equals(o.city))) {
				open.add(o);
			}
		}
		open.sort(Comparator.comparingDouble(o -> {
			String d = distance(r, o);
			return d.equals("未知") ? Double.MAX_VALUE : Double.parseDouble(d);
		}));
		List<Object> list = new ArrayList<>();
		for (Store.Order o : open) {
			list.add(map("id", String.valueOf(o.id), "type_id", String.valueOf(o.typeId), "title", o.title, "des", o.des,
					"finish_time", o.finishTime, "address", o.address, "reward", o.reward, "linkman", o.linkman,
					"linktel", o.linktel, "add_time", o.addTime, "latitude", String.valueOf(o.latitude),
					"longitude", String.valueOf(o.longitude), "distance", distance(r, o), "img", images(o.imgF)));
		}
		return page(list, r.getInt("page"));
	}

	// 我发布的（my_pay_list、my_service_list）或我接的（my_re_*）订单
	private Object myList(Request r) {
		boolean taken = r.path.contains("my_re_");
		int typeId = r.path.startsWith("pay") ? 2 : 1;
		List<Object> list = new ArrayList<>();
		for (int i = store.orders.size() - 1; i >= 0; i--) {
			Store.Order o = store.orders.get(i);
			if (o.typeId == typeId && (taken ? o.takerId : o.ownerId) == r.getInt("user_id")) {
				Map<String, Object> item = map("id", o.id, "title", o.title, "des", o.des, "finish_time", o.finishTime,
						"add_time", o.addTime, "state", o.state(), "name", Store.STEPS[o.step]);
				if (taken) {
					item.put("distance", distance(r, o));
				}
				list.add(item);
			}
		}
		return page(list, r.getInt("page"));
	}

	private Object detail(Request r) {
		Store.Order o = store.order(r.getInt("id"));
		boolean taken = r.path.contains("my_re_");
		if (o == null || (taken ? o.takerId : o.ownerId) != r.getInt("user_id")) {
			return refuse(0, "订单不存在");
		}
		Store.User taker = store.user(o.takerId);
		return ok("", map("type_id", o.typeId, "step_id", o.step, "state", o.state(), "title", o.title, "des", o.des,
				"order_id", String.format(Locale.ROOT, "RL%06d", o.id), "add_time", o.addTime, "finish_time", o.finishTime,
				"reward", o.reward, "address", o.address,
				"nickname", taken ? o.linkman : taker == null ? "暂无接单人" : taker.nickname,
				"tel", taken ? o.linktel : taker == null ? "" : taker.tel, "img_f", images(o.imgF), "img_j", images(o.imgJ)));
	}

	// 图片地址列表，每项 {"img": 地址}
	private static List<Object> images(List<String> urls) {
		List<Object> list = new ArrayList<>();
		for (String url : urls) {
			list.add(map("img", url));
		}
		return list;
	}

	// 订单的步骤：1发布 2已接单 3办理中 4申请取消 5完成任务 6确认完成 7已评价
	private Object orderAction(Request r) {
		Store.Order o = store.order(r.getInt("id"));
		if (o == null || o.typeId != r.getInt("type_id")) {
			return refuse(0, "订单不存在");
		}
		String what = o.typeId == 2 ? "办款" : "服务";
		switch (r.path) {
		case "order/receive_order": {
			Store.User taker = store.user(r.getInt("receive_user_id"));
			if (taker == null) {
				return refuse(0, "请先登录");
			}
			if (!taker.applied) {
				return refuse(2, "请先申请成为接单人");
			}
			if (o.ownerId == taker.id) {
				return refuse(0, "不能接自己发布的订单");
			}
			if (o.step != 1) {
				return refuse(0, "该订单已被抢");
			}
			o.takerId = taker.id;
			o.step = 2;
			store.message(o.ownerId, "订单已被接", "您发布的" + what + "已被" + taker.nickname + "接单，请确认接单人");
			return ok("抢单成功", "");
		}
		case "order/cancel_order":
			if (o.takerId == 0 || o.takerId != r.getInt("user_id")) {
				return refuse(0, "这不是您接的订单");
			}
			if (o.step == 2) {
				reopen(o);
				store.message(o.ownerId, "接单人已取消", "您发布的" + what + "已被接单人取消，订单重新开放");
				return ok("订单已取消", "");
			}
			if (o.step == 3 || o.step == 4) {
				o.step = 4;
				o.cancelReason = r.get("resion");
				store.message(o.ownerId, "接单人申请取消", "原因：" + o.cancelReason + "。请在订单详情中处理");
				return ok("已提交取消申请，等待发布人同意", "");
			}
			return refuse(0, "当前步骤不能取消");
		case "order/finish_task":
			if (o.step != 3 && o.step != 4) {
				return refuse(0, "当前步骤不能完成任务");
			}
			o.step = 5;
			store.message(o.ownerId, "任务已完成", "接单人已完成您发布的" + what + "，请确认");
			return ok("任务已完成", "");
		case "order/confirm_order":
			if (o.ownerId != r.getInt("user_id")) {
				return refuse(0, "这不是您发布的订单");
			}
			if (o.step == 2) {
				o.step = 3;
				store.message(o.takerId, "发布人已确认", "您接的" + what + "已确认，请按时完成");
				return ok("已确认接单人", "");
			}
			if (o.step == 5) {
				o.step = 6;
				store.user(o.takerId).money += Double.parseDouble(o.reward);
				store.message(o.takerId, "酬劳已到账", "您完成的" + what + "已确认，酬劳" + o.reward + "元已转入余额");
				return ok("确认成功", "");
			}
			return refuse(0, "当前步骤不能确认");
		case "order/agree_cancel":
			if (o.ownerId != r.getInt("user_id") || o.step != 4) {
				return refuse(0, "没有待处理的取消申请");
			}
			store.message(o.takerId, "取消申请已同意", "您接的" + what + "已取消");
			reopen(o);
			return ok("已同意取消", "");
		default:
			if (o.step != 6) {
				return refuse(0, "确认完成后才能评价");
			}
			if (r.getInt("score") < 1 || r.getInt("score") > 5) {
				return refuse(0, "请打分");
			}
			o.step = 7;
			o.score = r.getInt("score");
			o.evaluation = r.get("content");
			store.message(o.takerId, "收到评价", o.score + "星：" + o.evaluation);
			return ok("评价成功", "");
		}
	}

	private static void reopen(Store.Order o) {
		o.takerId = 0;
		o.step = 1;
		o.cancelReason = null;
	}

	private Object applyCash(Request r) {
		Store.User u = store.user(r.getInt("user_id"));
		if (u == null || !u.password.equals(r.get("password"))) {
			return refuse(0, "密码错误");
		}
		Double money = number(r.get("money"));
		if (money == null || money <= 0) {
			return refuse(0, "请输入正确的金额");
		}
		if (money > u.money + 1e-9) {
			return refuse(0, "余额不足");
		}
		u.money -= money;
		Store.Cash c = new Store.Cash();
		c.userId = u.id;
		c.money = String.format(Locale.ROOT, "%.2f", money);
		c.account = r.get("account");
		c.bank = r.get("bank");
		c.cardholder = r.get("cardholder");
		c.cardnum = r.get("cardnum");
		c.other = r.get("other");
		c.addTime = now();
		store.cashes.add(c);
		return ok("提现申请已提交", "");
	}
}
