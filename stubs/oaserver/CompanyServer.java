/** 替身: 公司 OA 服务器 (stand-in for the company OA server, which cannot be had) */
package oaserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 替身: 公司 OA 服务器 (stand-in for the company OA server behind url_api_server, which can't be had).
 * <p>
 * JDK 自带的 HTTP 服务器, 只监听 127.0.0.1. 状态全在内存里, 从类路径上的 seed.json 开始 (用户和密码、部门、
 * 群组、客户和商机、底部菜单、几条动态). 登录时发令牌, 其余接口都要令牌; 发布的动态、评论、上传的图片、
 * 签到和改过的密码都记在内存里, 每个回答都由请求和这些状态算出来. 请求格式: GET path?p=JSON[&b=JSON],
 * savedyn 是 multipart POST (p、b 仍在查询串里), Login、UpdatePwd 和 InsertSignIn 是表单 POST (字段 p).
 * 回答是 JSON, ret 总是字符串 "1"/"0", 失败时带 msg.
 */
public class CompanyServer {

	private static final String NO_LOGIN = "登录已失效,请重新登录";
	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
	/** 四个签到时段: 上午上班, 上午下班, 下午上班, 下午下班 (doClockIn 的 Type 1-4) */
	private static final String[] SLOTS = {"AMStart", "AMEnd", "PMStart", "PMEnd"};
	/** 要令牌的接口 */
	private static final Set<String> API = new HashSet<String>(Arrays.asList("/mid/api/UpdatePwd",
			"/mid/api/GetMenus", "/mid/api/GetMessageInfo", "/mid/api/Release", "/mid/api/GetSignInInfo",
			"/mid/api/InsertSignIn"));

	/** 用户 */
	static final class User {
		int id;
		String login, password, name, color;
		String dept;
		boolean mustChangePassword;
	}

	/** 部门或群组 */
	static final class Unit {
		String id, name, comp;
		Set<Integer> members = new HashSet<Integer>();
	}

	/** 客户和它的商机 */
	static final class Customer {
		String id, name;
		List<String> chances = new ArrayList<String>();
	}

	/** 动态 */
	static final class Post {
		String uid, date, content, location = "", longitude = "", latitude = "";
		int seq, user;
		/** 发给全体 (公司动态); 否则是团队动态, 接收者为空时发给整个团队 */
		boolean everyone;
		/** user, group 或 dept */
		String receiveType = "";
		List<String> receiveIds = new ArrayList<String>();
		/** 每张图片: {FileUrl, SmallFileUrl} */
		List<String[]> images = new ArrayList<String[]>();
		/** 每个附件: {文件 id, 名称, 扩展名(带点)} */
		List<String[]> files = new ArrayList<String[]>();
		List<Comment> comments = new ArrayList<Comment>();
	}

	/** 评论 (回复) */
	static final class Comment {
		String id, date, content, location = "", longitude = "", latitude = "";
		int user, receiveUser;
		List<String[]> images = new ArrayList<String[]>();
	}

	/** 一个时段的签到 */
	static final class Slot {
		LocalDateTime time;
		String location, longitude, latitude;
	}

	/** HTTP 回答 */
	static final class Reply {
		final int code;
		final String type;
		final byte[] data;

		Reply(int code, String type, byte[] data) {
			this.code = code;
			this.type = type;
			this.data = data;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final HttpServer http;
	private final ExecutorService pool;

	private String latestVersion;
	private JsonArray menus;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Unit> depts = new LinkedHashMap<String, Unit>();
	private final Map<String, Unit> groups = new LinkedHashMap<String, Unit>();
	private final Map<String, Customer> customers = new LinkedHashMap<String, Customer>();
	private final List<Post> posts = new ArrayList<Post>();
	/** files/<id> 下的文件: 上传的图片、附件、菜单图标、登录背景、安装包 */
	private final Map<String, Blobs.Blob> files = new HashMap<String, Blobs.Blob>();
	/** 令牌 -> 用户 id */
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** "用户id|yyyy-MM-dd" -> 四个时段的签到 */
	private final Map<String, Slot[]> attendance = new HashMap<String, Slot[]>();
	private int nextFile = 100, nextPost = 1, nextComment = 1;
	/** 访问日志: 每个请求的方法和地址 (含查询串) */
	public final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

	private CompanyServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "oaserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		loadSeed(baseUrl());
	}

	/** 启动服务器, port 为 0 时用任一空闲端口 */
	public static CompanyServer start(int port) {
		try {
			CompanyServer server = new CompanyServer(port);
			server.http.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException("公司服务器替身启动失败", e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18642;
		CompanyServer server = start(port);
		System.out.println("公司服务器替身已启动: " + server.baseUrl());
	}

	// ------------------------------------------------------------------ 种子数据

	private void loadSeed(String base) {
		InputStream in = CompanyServer.class.getResourceAsStream("seed.json");
		if (in == null) {
			throw new IllegalStateException("类路径上找不到 oaserver/seed.json");
		}
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		latestVersion = s(seed, "latestVersion");
		menus = seed.getAsJsonArray("menus");
		for (JsonElement e : seed.getAsJsonArray("depts")) {
			Unit dept = unit(e.getAsJsonObject());
			depts.put(dept.id, dept);
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			Unit group = unit(e.getAsJsonObject());
			for (JsonElement member : e.getAsJsonObject().getAsJsonArray("members")) {
				group.members.add(member.getAsInt());
			}
			groups.put(group.id, group);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User user = new User();
			user.id = o.get("id").getAsInt();
			user.login = s(o, "login");
			user.password = s(o, "password");
			user.name = s(o, "name");
			user.color = s(o, "color");
			user.dept = s(o, "dept");
			user.mustChangePassword = o.has("mustChangePassword") && o.get("mustChangePassword").getAsBoolean();
			users.put(user.id, user);
			depts.get(user.dept).members.add(user.id);
		}
		for (JsonElement e : seed.getAsJsonArray("customers")) {
			JsonObject o = e.getAsJsonObject();
			Customer customer = new Customer();
			customer.id = s(o, "id");
			customer.name = s(o, "name");
			for (JsonElement chance : o.getAsJsonArray("chances")) {
				customer.chances.add(chance.getAsString());
			}
			customers.put(customer.id, customer);
		}
		// 服务器自己的图片和安装包
		files.put("loginbg", Blobs.png(s(seed, "loginBgColor"), 480, 800));
		for (JsonElement e : menus) {
			JsonObject m = e.getAsJsonObject();
			files.put("menu" + s(m, "id"), Blobs.png("#9a9a9a", 48, 48));
			files.put("menu" + s(m, "id") + "-sel", Blobs.png(s(m, "color"), 48, 48));
		}
		files.put("app.apk", Blobs.apk(latestVersion));
		// 动态: 种子里的 "to" 与 savedyn 的接收者同样处理
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			JsonObject o = e.getAsJsonObject();
			String to = s(o, "to");
			String type = to.contains(":") ? to.substring(0, to.indexOf(':')) : "";
			String ids = to.contains(":") ? to.substring(to.indexOf(':') + 1) : "";
			List<String[]> images = new ArrayList<String[]>();
			if (o.has("images")) {
				for (JsonElement color : o.getAsJsonArray("images")) {
					images.add(storeImage(Blobs.png(color.getAsString(), 480, 320).data, "image/png"));
				}
			}
			List<String[]> attachments = new ArrayList<String[]>();
			if (o.has("files")) {
				for (JsonElement f : o.getAsJsonArray("files")) {
					JsonObject file = f.getAsJsonObject();
					files.put(s(file, "id"), new Blobs.Blob("text/plain; charset=utf-8",
							s(file, "text").getBytes(StandardCharsets.UTF_8)));
					attachments.add(new String[] {s(file, "id"), s(file, "name"), s(file, "type")});
				}
			}
			Post post = newPost(o.get("user").getAsInt(), s(o, "date"), s(o, "text").replace("{server}", base),
					"everyone".equals(to), type, ids, images, attachments);
			post.location = s(o, "location");
			if (o.has("comments")) {
				for (JsonElement c : o.getAsJsonArray("comments")) {
					JsonObject co = c.getAsJsonObject();
					int receiver = co.has("reply") ? post.comments.get(co.get("reply").getAsInt()).user : post.user;
					addComment(post, co.get("user").getAsInt(), receiver, s(co, "date"), s(co, "text"),
							new ArrayList<String[]>());
				}
			}
		}
	}

	private static Unit unit(JsonObject o) {
		Unit unit = new Unit();
		unit.id = s(o, "id");
		unit.name = s(o, "name");
		unit.comp = s(o, "comp");
		return unit;
	}

	// ------------------------------------------------------------------ HTTP

	private void answer(HttpExchange exchange) throws IOException {
		Reply reply;
		accessLog.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = host == null || host.isEmpty() ? baseUrl() : "http://" + host;
			synchronized (this) {
				reply = route(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body,
						exchange.getRequestHeaders().getFirst("Content-Type"), base);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = json(fail("服务器内部错误: " + e.getMessage()));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.data);
		out.close();
	}

	private Reply route(String path, String rawQuery, byte[] body, String contentType, String base) {
		if (path.startsWith("/mid/page/")) {
			return page(path.substring("/mid/page/".length()));
		}
		if (path.startsWith("/mid/api/files/")) {
			Blobs.Blob blob = files.get(path.substring("/mid/api/files/".length()));
			return blob == null ? notFound(path) : new Reply(200, blob.type, blob.data);
		}
		Map<String, String> query = Forms.urlencoded(rawQuery);
		if (path.equals("/mid/api/getuserphoto")) {
			User user = users.get(number(query.get("userid"), -1));
			return user == null ? notFound(path) : bytes(Blobs.png(user.color, 96, 96));
		}
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			Forms.urlencoded(new String(body, StandardCharsets.UTF_8), query);
		}
		JsonObject p = parse(query.get("p"));
		JsonObject b = parse(query.get("b"));
		if (path.equals("/mid/api/GetLoginBg")) {
			JsonObject r = ok();
			r.addProperty("loginbg", base + "/mid/api/files/loginbg");
			return json(r);
		}
		if (path.equals("/mid/api/Login")) {
			return json(login(p, base));
		}
		if (!API.contains(path)) {
			return notFound(path);
		}
		Integer userId = tokens.get(s(p, "token"));
		User me = userId == null ? null : users.get(userId);
		if (me == null) {
			return json(fail(NO_LOGIN));
		}
		if (path.equals("/mid/api/UpdatePwd")) {
			return json(updatePassword(me, s(p, "pwd")));
		}
		if (path.equals("/mid/api/GetMenus")) {
			JsonObject r = ok();
			r.add("menu", menus(base));
			return json(r);
		}
		if (path.equals("/mid/api/GetMessageInfo")) {
			return json(messageInfo(me));
		}
		if (path.equals("/mid/api/GetSignInInfo")) {
			return json(signInInfo(me));
		}
		if (path.equals("/mid/api/InsertSignIn")) {
			return json(insertSignIn(me, p));
		}
		return json(release(me, s(p, "function"), b, body, contentType));
	}

	private Reply page(String name) {
		InputStream in = name.matches("[a-z]+\\.(html|js|css)") ? CompanyServer.class.getResourceAsStream("web/" + name) : null;
		if (in == null) {
			return notFound("/mid/page/" + name);
		}
		try {
			byte[] data = in.readAllBytes();
			in.close();
			String type = name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "application/javascript" : "text/css";
			return new Reply(200, type + "; charset=utf-8", data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Reply json(JsonObject answer) {
		return new Reply(200, JSON_TYPE, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply bytes(Blobs.Blob blob) {
		return new Reply(200, blob.type, blob.data);
	}

	private static Reply notFound(String path) {
		return new Reply(404, "text/plain; charset=utf-8", ("未找到: " + path).getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ 登录、密码、菜单、消息数

	private JsonObject login(JsonObject p, String base) {
		User user = null;
		for (User u : users.values()) {
			if (u.login.equals(s(p, "username"))) {
				user = u;
			}
		}
		if (user == null || !user.password.equals(s(p, "password"))) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.id);
		JsonObject r = ok();
		r.addProperty("token", token);
		r.addProperty("userid", user.id);
		r.addProperty("username", user.login);
		r.addProperty("indexurl", base + "/mid/page/index.html");
		r.addProperty("menusver", Integer.toHexString(gson.toJson(menus(base)).hashCode()));
		r.addProperty("isupdate", latestVersion.equals(s(p, "app_version")) ? "0" : "1");
		r.addProperty("version", latestVersion);
		r.addProperty("downloadurl", base + "/mid/api/files/app.apk");
		r.addProperty("editpwd", user.mustChangePassword ? "1" : "0");
		if (user.mustChangePassword) {
			r.addProperty("editpwdnote", "您正在使用初始密码，请先修改密码后再登录");
		}
		return r;
	}

	private JsonObject updatePassword(User me, String password) {
		if (password.trim().isEmpty()) {
			return fail("新密码不能为空");
		}
		me.password = password;
		me.mustChangePassword = false;
		return ok();
	}

	/** 底部菜单, 地址按请求的主机名拼成绝对地址 */
	private JsonArray menus(String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : menus) {
			JsonObject m = e.getAsJsonObject();
			String icon = base + "/mid/api/files/menu" + s(m, "id");
			JsonObject menu = new JsonObject();
			menu.addProperty("menuid", s(m, "id"));
			menu.addProperty("title", s(m, "title"));
			menu.addProperty("imgurl", icon);
			menu.addProperty("selimgurl", icon + "-sel");
			menu.addProperty("url", m.has("page") ? base + "/mid/page/" + s(m, "page") : "");
			menu.addProperty("type", s(m, "type"));
			JsonArray leaves = new JsonArray();
			if (m.has("leafmenus")) {
				for (JsonElement l : m.getAsJsonArray("leafmenus")) {
					JsonObject leaf = new JsonObject();
					leaf.addProperty("title", s(l.getAsJsonObject(), "title"));
					leaf.addProperty("imgurl", icon);
					leaf.addProperty("url", base + "/mid/page/" + s(l.getAsJsonObject(), "page"));
					leaf.addProperty("type", "url");
					leaves.add(leaf);
				}
			}
			menu.add("leafmenus", leaves);
			out.add(menu);
		}
		return out;
	}

	/** 各菜单的消息数: 动态菜单 = 别人发给我的动态和回复我的评论 */
	private JsonObject messageInfo(User me) {
		int count = 0;
		for (Post post : posts) {
			if (post.user != me.id && addressedTo(post, me)) {
				count++;
			}
			for (Comment comment : post.comments) {
				if (comment.receiveUser == me.id && comment.user != me.id) {
					count++;
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : menus) {
			JsonObject item = new JsonObject();
			item.addProperty("menuid", s(e.getAsJsonObject(), "id"));
			item.addProperty("number", "app".equals(s(e.getAsJsonObject(), "type")) ? count : 0);
			list.add(item);
		}
		JsonObject r = ok();
		r.add("messageinfo", list);
		return r;
	}

	private boolean addressedTo(Post post, User me) {
		for (String id : post.receiveIds) {
			if ("user".equals(post.receiveType) ? id.equals(String.valueOf(me.id))
					: receiverUnit(post.receiveType, id).members.contains(me.id)) {
				return true;
			}
		}
		return false;
	}

	/** 群组或部门; "group" 的 id 在群组里找不到时按部门找 (部门的提及链接也写作 group) */
	private Unit receiverUnit(String type, String id) {
		Unit unit = "dept".equals(type) ? null : groups.get(id);
		return unit != null ? unit : depts.get(id);
	}

	// ------------------------------------------------------------------ url_get_relese

	private JsonObject release(User me, String function, JsonObject b, byte[] body, String contentType) {
		if (function.equals("getdynlist")) {
			return dynList(me, b);
		}
		if (function.equals("getdyn")) {
			Post post = findPost(s(b, "dynuid"));
			if (post == null) {
				return fail("动态不存在或已删除");
			}
			JsonObject data = postJson(post);
			JsonArray comments = new JsonArray();
			for (Comment comment : post.comments) {
				comments.add(commentJson(post, comment));
			}
			data.add("Comments", comments);
			return business(data);
		}
		if (function.equals("savedyn")) {
			return saveDyn(me, b, Forms.files(body, contentType));
		}
		if (function.equals("doClockIn")) {
			return doClockIn(me, b);
		}
		if (function.equals("clockIn")) {
			return clockIn(me);
		}
		if (function.equals("userList") || function.equals("deptList") || function.equals("groupList")
				|| function.equals("customerList") || function.equals("chanceList")) {
			return list(function, b);
		}
		return fail("不支持的功能: " + function);
	}

	/** 动态列表: comp 全体, team 非全体中自己发的、发给整个团队的和发给自己的, topic 含 #话题#; 新的在前, 分页 */
	private JsonObject dynList(User me, JsonObject b) {
		String type = s(b, "Type");
		String topic = "#" + escape(s(b, "topic").replace("#", "")) + "#";
		if (!type.equals("comp") && !type.equals("team") && !type.equals("topic")) {
			return fail("动态类型错误: " + type);
		}
		List<Post> found = new ArrayList<Post>();
		for (Post post : posts) {
			if (type.equals("comp") ? post.everyone : type.equals("team") ? !post.everyone
					&& (post.user == me.id || post.receiveIds.isEmpty() || addressedTo(post, me))
					: topic.length() > 2 && post.content.contains(topic)) {
				found.add(post);
			}
		}
		if (found.isEmpty()) {
			return fail("暂无动态");
		}
		Collections.sort(found, new Comparator<Post>() {
			@Override
			public int compare(Post a, Post c) {
				int byDate = c.date.compareTo(a.date);
				return byDate != 0 ? byDate : c.seq - a.seq;
			}
		});
		int index = Math.max(1, number(s(b, "pageindex"), 1));
		int size = Math.max(1, number(s(b, "pagesize"), 10));
		JsonArray datas = new JsonArray();
		for (int i = (index - 1) * size; i < Math.min(index * size, found.size()); i++) {
			datas.add(postJson(found.get(i)));
		}
		JsonObject data = new JsonObject();
		data.addProperty("PageCount", (found.size() + size - 1) / size);
		data.add("Datas", datas);
		return business(data);
	}

	/** 发布 (Type 0) 或回复 (Type 1), 图片是 multipart 里的 file1 部分 */
	private JsonObject saveDyn(User me, JsonObject b, List<Forms.Part> parts) {
		String text = s(b, "Content");
		if (text.trim().isEmpty()) {
			return fail("内容不能为空");
		}
		String now = LocalDateTime.now().format(MINUTE);
		Post post = null;
		int receiver = 0;
		String type = "";
		String ids = s(b, "ReceiveID").trim();
		boolean reply = s(b, "Type").equals("1");
		if (reply) {
			post = findPost(s(b, "DynUID"));
			if (post == null) {
				return fail("动态不存在或已删除");
			}
			receiver = post.user;
			String parentId = s(b, "ParentCommentId");
			if (!parentId.isEmpty()) {
				Comment parent = findComment(post, parentId);
				if (parent == null) {
					return fail("回复的评论不存在");
				}
				receiver = parent.user;
			}
		} else if (!ids.isEmpty()) {
			type = s(b, "ReceiveType").isEmpty() ? "user" : s(b, "ReceiveType");
			String error = checkReceivers(type, ids);
			if (error != null) {
				return fail(error);
			}
		}
		List<String[]> images = new ArrayList<String[]>();
		for (Forms.Part part : parts) {
			if (part.name.equals("file1") && part.data.length > 0) {
				images.add(storeImage(part.data, part.contentType));
			}
		}
		if (reply) {
			Comment comment = addComment(post, me.id, receiver, now, text, images);
			comment.location = s(b, "Location");
			comment.longitude = s(b, "Longitude");
			comment.latitude = s(b, "Latitude");
		} else {
			boolean everyone = ids.isEmpty() && s(b, "IsTeam").equals("false");
			Post added = newPost(me.id, now, text, everyone, type, ids, images, new ArrayList<String[]>());
			added.location = s(b, "Location");
			added.longitude = s(b, "Longitude");
			added.latitude = s(b, "Latitude");
		}
		JsonObject data = new JsonObject();
		data.addProperty("success", "1");
		return business(data);
	}

	private String checkReceivers(String type, String ids) {
		if (!type.equals("user") && !type.equals("group") && !type.equals("dept")) {
			return "接收类型错误: " + type;
		}
		for (String id : ids.split(",")) {
			if (type.equals("user") ? !users.containsKey(number(id.trim(), -1)) : receiverUnit(type, id.trim()) == null) {
				return "接收者不存在: " + id;
			}
		}
		return null;
	}

	/** 新动态: 接收者作为链接写在内容前面, 附件作为 "~" 开头的链接写在后面 */
	private Post newPost(int user, String date, String text, boolean everyone, String type, String ids,
			List<String[]> images, List<String[]> attachments) {
		Post post = new Post();
		post.seq = nextPost++;
		post.uid = String.valueOf(post.seq);
		post.user = user;
		post.date = date;
		post.everyone = everyone;
		post.receiveType = type;
		if (!ids.trim().isEmpty()) {
			for (String id : ids.split(",")) {
				post.receiveIds.add(id.trim());
			}
		}
		post.images = images;
		post.files = attachments;
		StringBuilder content = new StringBuilder("@");
		if (post.receiveIds.isEmpty()) {
			content.append(everyone ? anchor("", "-1", "", "全体") : anchor("", "-2", "", "团队"));
		}
		for (int i = 0; i < post.receiveIds.size(); i++) {
			String id = post.receiveIds.get(i);
			content.append(i > 0 ? "," : "");
			content.append(type.equals("user") ? anchor("", id, "user", users.get(Integer.parseInt(id)).name)
					: anchor("", id, "group", receiverUnit(type, id).name));
		}
		content.append(':').append(escape(text));
		for (String[] file : attachments) {
			content.append(" 附件:").append(anchor("~/mid/api/files/" + file[0] + "?__type=" + file[2], "", "", file[1]));
		}
		post.content = content.toString();
		posts.add(post);
		return post;
	}

	private Comment addComment(Post post, int user, int receiver, String date, String text, List<String[]> images) {
		Comment comment = new Comment();
		comment.id = String.valueOf(nextComment++);
		comment.user = user;
		comment.receiveUser = receiver;
		comment.date = date;
		comment.content = escape(text);
		comment.images = images;
		post.comments.add(comment);
		return comment;
	}

	/** 保存图片, 返回 {FileUrl, SmallFileUrl} */
	private String[] storeImage(byte[] data, String declaredType) {
		String id = String.valueOf(nextFile++);
		files.put(id, new Blobs.Blob(Blobs.imageType(data, declaredType), data));
		Blobs.Blob thumbnail = Blobs.thumbnail(data, 240);
		if (thumbnail == null) {
			return new String[] {"files/" + id, "files/" + id};
		}
		String smallId = String.valueOf(nextFile++);
		files.put(smallId, thumbnail);
		return new String[] {"files/" + id, "files/" + smallId};
	}

	private Post findPost(String uid) {
		for (Post post : posts) {
			if (post.uid.equals(uid)) {
				return post;
			}
		}
		return null;
	}

	private static Comment findComment(Post post, String id) {
		for (Comment comment : post.comments) {
			if (comment.id.equals(id)) {
				return comment;
			}
		}
		return null;
	}

	private JsonObject postJson(Post post) {
		JsonObject o = new JsonObject();
		o.addProperty("DynUid", post.uid);
		o.add("CreateUser", userRef(post.user));
		o.addProperty("CreateDate", post.date);
		o.addProperty("Content", post.content);
		o.addProperty("Location", post.location);
		o.addProperty("CommentCount", String.valueOf(post.comments.size()));
		o.add("Images", imagesJson(post.images));
		JsonArray attachments = new JsonArray();
		for (String[] file : post.files) {
			JsonObject f = new JsonObject();
			f.addProperty("Name", file[1]);
			f.addProperty("FileUrl", "files/" + file[0]);
			f.addProperty("FileType", file[2]);
			attachments.add(f);
		}
		o.add("Files", attachments);
		return o;
	}

	private JsonObject commentJson(Post post, Comment comment) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", comment.id);
		o.addProperty("DynUid", post.uid);
		o.add("CreateUser", userRef(comment.user));
		o.add("ReceiveUser", userRef(comment.receiveUser));
		o.addProperty("CreateDate", comment.date);
		o.addProperty("Content", comment.content);
		o.addProperty("Location", comment.location);
		o.add("Images", imagesJson(comment.images));
		o.add("Files", new JsonArray());
		return o;
	}

	private static JsonArray imagesJson(List<String[]> images) {
		JsonArray out = new JsonArray();
		for (String[] image : images) {
			JsonObject o = new JsonObject();
			o.addProperty("FileUrl", image[0]);
			o.addProperty("SmallFileUrl", image[1]);
			out.add(o);
		}
		return out;
	}

	private JsonObject userRef(int id) {
		JsonObject o = new JsonObject();
		o.addProperty("ID", String.valueOf(id));
		o.addProperty("Name", users.get(id).name);
		return o;
	}

	// ------------------------------------------------------------------ 考勤

	private Slot[] day(User me, LocalDate date) {
		String key = me.id + "|" + date.format(DAY);
		Slot[] slots = attendance.get(key);
		if (slots == null) {
			slots = new Slot[SLOTS.length];
			attendance.put(key, slots);
		}
		return slots;
	}

	/** 主界面签到: Type 1-4; 该时段今天已签过时 result 为 "2" */
	private JsonObject doClockIn(User me, JsonObject b) {
		int index = number(s(b, "Type"), 0) - 1;
		if (index < 0 || index >= SLOTS.length) {
			return fail("签到类型错误");
		}
		Slot[] today = day(me, LocalDate.now());
		JsonObject data = new JsonObject();
		if (today[index] != null) {
			data.addProperty("result", "2");
		} else {
			today[index] = slot(LocalDateTime.now().withNano(0), s(b, "Location"), s(b, "Longitude"), s(b, "Latitude"));
			data.addProperty("result", "1");
		}
		return business(data);
	}

	/** 主界面的今日签到: 时间 HH:mm */
	private JsonObject clockIn(User me) {
		LocalDate date = LocalDate.now();
		JsonObject data = new JsonObject();
		data.addProperty("TheDate", date.format(DAY));
		data.addProperty("WeekDay", "星期" + "一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1));
		addSlots(data, day(me, date), CLOCK);
		return business(data);
	}

	/** 签到页的今日签到: 时间 yyyy-MM-dd HH:mm:ss, 放在最外层 */
	private JsonObject signInInfo(User me) {
		JsonObject r = ok();
		addSlots(r, day(me, LocalDate.now()), SECOND);
		return r;
	}

	private static void addSlots(JsonObject o, Slot[] slots, DateTimeFormatter format) {
		for (int i = 0; i < SLOTS.length; i++) {
			o.addProperty(SLOTS[i] + "Time", slots[i] == null ? "" : slots[i].time.format(format));
			o.addProperty(SLOTS[i] + "Location", slots[i] == null ? "" : slots[i].location);
		}
	}

	/** 签到页的签到: p 里只有一个时段的 XxxTime ("yyyy-MM-dd HH:mm")、XxxLocation 和坐标 */
	private JsonObject insertSignIn(User me, JsonObject p) {
		for (int i = 0; i < SLOTS.length; i++) {
			String key = SLOTS[i];
			if (s(p, key + "Time").isEmpty()) {
				continue;
			}
			LocalDateTime time;
			try {
				time = LocalDateTime.parse(s(p, key + "Time"), MINUTE);
			} catch (DateTimeParseException e) {
				return fail("签到时间格式错误");
			}
			Slot[] slots = day(me, time.toLocalDate());
			if (slots[i] != null) {
				return fail("该时段已经签到");
			}
			// 下午两个时段的纬度键客户端写作 ...Laitude
			String latitude = s(p, key + "Latitude").isEmpty() ? s(p, key + "Laitude") : s(p, key + "Latitude");
			slots[i] = slot(time, s(p, key + "Location"), s(p, key + "Longitude"), latitude);
			return ok();
		}
		return fail("缺少签到时间");
	}

	private static Slot slot(LocalDateTime time, String location, String longitude, String latitude) {
		Slot slot = new Slot();
		slot.time = time;
		slot.location = location;
		slot.longitude = longitude;
		slot.latitude = latitude;
		return slot;
	}

	// ------------------------------------------------------------------ 用户、部门、群组、客户、商机

	private JsonObject list(String function, JsonObject b) {
		String name = s(b, "Name");
		JsonArray datas = new JsonArray();
		if (function.equals("userList")) {
			for (User user : users.values()) {
				if (user.name.contains(name)) {
					datas.add(item("Id", String.valueOf(user.id), user.name, null));
				}
			}
		} else if (function.equals("deptList") || function.equals("groupList")) {
			boolean dept = function.equals("deptList");
			for (Unit unit : (dept ? depts : groups).values()) {
				if (unit.name.contains(name)) {
					datas.add(item(dept ? "ID" : "Id", unit.id, unit.name, "（" + unit.comp + "）"));
				}
			}
		} else if (function.equals("customerList")) {
			for (Customer customer : customers.values()) {
				if (customer.name.contains(name)) {
					datas.add(item("Id", customer.id, customer.name, null));
				}
			}
		} else {
			Customer customer = customers.get(s(b, "CustomerId"));
			if (customer == null) {
				return fail("客户不存在");
			}
			for (int i = 0; i < customer.chances.size(); i++) {
				if (customer.chances.get(i).contains(name)) {
					// 商机 id: 客户 id-序号
					datas.add(item("Id", customer.id + "-" + (i + 1), customer.chances.get(i), null));
				}
			}
		}
		JsonObject data = new JsonObject();
		data.add("Datas", datas);
		return business(data);
	}

	private static JsonObject item(String idKey, String id, String name, String comp) {
		JsonObject o = new JsonObject();
		o.addProperty(idKey, id);
		o.addProperty("Name", name);
		if (comp != null) {
			o.addProperty("Comp", comp);
		}
		return o;
	}

	// ------------------------------------------------------------------ 小工具

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("ret", "1");
		return o;
	}

	private static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", "0");
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject business(JsonElement data) {
		JsonObject o = ok();
		o.add("businessdata", data);
		return o;
	}

	/** 查询参数里的 JSON; 没有或不是 JSON 对象时为空对象 */
	private static JsonObject parse(String json) {
		try {
			JsonElement e = json == null ? null : JsonParser.parseString(json);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** 键的值 (数字也按文字), 键名不分大小写 (客户端有的写 Type 有的写 type); 没有时为 "" */
	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e == null) {
			for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(key)) {
					e = entry.getValue();
				}
			}
		}
		if (e == null || e.isJsonNull()) {
			return "";
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int number(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** 用户输入的文字按 HTML 转义保存 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String anchor(String href, String id, String dynobj, String text) {
		return "<a href=\"" + href + "\" data-id=\"" + id + "\" data-dynobj=\"" + dynobj + "\">" + escape(text) + "</a>";
	}
}
