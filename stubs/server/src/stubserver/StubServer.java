/* Backend stand-in (stubs/server): a small HTTP server on 127.0.0.1 standing in for the app's PHP backend.
 * POST /index.php?g=CustomerApp&m=<M>&a=<A>, ?g=Card&a=<A> and ?g=Map&a=<A> with a JSON body are answered by
 * the action methods of the registered handlers (see registerAll); GET of *.jpg/*.png/*.gif answers a
 * placeholder PNG; pages added with addPage answer HTML; anything else is 404.
 * Data: a fresh in-memory Store per start, loaded from seed.json. */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** A GET page (e.g. a payment page): query parameters in, HTML out. */
	public interface Page {
		String html(Map<String, String> query);
	}

	private final Store store;
	private final byte[] placeholder;
	private final Map<String, List<Object>> modules = new HashMap<>();
	private final Map<String, Page> pages = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer(Store store, byte[] placeholder) {
		this.store = store;
		this.placeholder = placeholder;
		registerAll();
	}

	/** The one place where handlers are registered: one line per handler object. */
	private void registerAll() {
		register("User", new UserActions(store));
		register("Card", new CargoActions(store));
		register("Map", new MapActions(store));
		register("Card", new CardActions(store));
		register("Food", new FoodActions(store));
		register("User", new AccountActions(store));
		register("Order", new OrderListActions(store));
		register("Food", new MenuActions(store));
		register("User", new ShopUserActions(store));
		PayActions pay = new PayActions(store);
		register("Order", pay);
		addPage("/Alipay/chdwappay.php", pay::payPage);
		addPage("/Alipay/call_back_url.php", pay::callbackPage);
		register("User", new MessageActions(store));
	}

	/** Adds a handler object to a module ("User", "Food", "Order", "Card", "Map"). */
	public void register(String module, Object handler) {
		modules.computeIfAbsent(module, k -> new ArrayList<>()).add(handler);
	}

	/** Serves a GET path (e.g. "/Alipay/chdwappay.php") as an HTML page. */
	public void addPage(String path, Page page) {
		pages.put(path, page);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with the classpath seed "/seed.json". */
	public static StubServer start(int port) throws IOException {
		return start(port, null);
	}

	/** As start(port), with the seed read from seedFile when it is not null (images from its img/ folder). */
	public static StubServer start(int port, String seedFile) throws IOException {
		File dir = seedFile == null ? null : new File(seedFile).getAbsoluteFile().getParentFile();
		byte[] seed = seedFile == null ? resource("/seed.json", null) : Files.readAllBytes(new File(seedFile).toPath());
		if (seed == null)
			throw new IOException("seed.json not found on the class path");
		StubServer s = new StubServer(new Store(new String(seed, StandardCharsets.UTF_8)),
				resource("/img/placeholder.png", dir));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The app's URl: "http://127.0.0.1:port/index.php". */
	public String url() {
		return imgUrl() + "/index.php";
	}

	/** The app's IMGURl: "http://127.0.0.1:port" (no trailing slash). */
	public String imgUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The live data; lock it (synchronized (store())) when touching it while the server runs. */
	public Store store() {
		return store;
	}

	/** Answers one call as the server would, without HTTP. */
	public Object call(String module, String action, JSONObject req) {
		synchronized (store) {
			for (Object h : modules.getOrDefault(module, List.of())) {
				Method m = action(h, action);
				if (m == null)
					continue;
				try {
					return m.invoke(h, req == null ? new JSONObject(true) : req);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
					return failure(module, "服务器错误: " + e.getCause());
				} catch (IllegalAccessException e) {
					return failure(module, "服务器错误: " + e);
				}
			}
			return failure(module, "unknown action");
		}
	}

	private static Method action(Object handler, String name) {
		try {
			Method m = handler.getClass().getMethod(name, JSONObject.class);
			Class<?> c = m.getDeclaringClass();
			return c == Actions.class || c == Object.class || Modifier.isStatic(m.getModifiers()) ? null : m;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** The failure answer in the module's own shape. */
	static JSONObject failure(String module, String info) {
		JSONObject o = new JSONObject(true);
		if ("Card".equals(module)) {
			o.put("msg", info);
			o.put("mlist", new JSONArray());
		} else if ("Map".equals(module)) {
			o.put("status", 1);
			o.put("message", info);
			o.put("results", new JSONArray());
		} else
			return Actions.fail(info);
		return o;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String lower = path.toLowerCase();
			if (path.equals("/index.php") && q.containsKey("g")) {
				String g = q.get("g");
				String module = "CustomerApp".equals(g) ? q.getOrDefault("m", "") : g;
				Object answer;
				String text;
				synchronized (store) {
					answer = call(module, q.getOrDefault("a", ""), parse(body));
					text = answer instanceof String ? (String) answer
							: JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
				}
				send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
			} else if (pages.containsKey(path)) {
				String html;
				synchronized (store) {
					for (Map.Entry<String, Object> e : parse(body).entrySet())
						q.put(e.getKey(), String.valueOf(e.getValue()));
					html = pages.get(path).html(q);
				}
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (placeholder != null && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")
					|| lower.endsWith(".png") || lower.endsWith(".gif")))
				send(ex, 200, "image/png", placeholder);
			else
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : bytes.length);
		if (!head)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
	}

	/** The request body: a JSON object ("", "null" = {}); form fields are taken too. */
	static JSONObject parse(String body) {
		String t = body == null ? "" : body.trim();
		if (t.startsWith("{")) {
			JSONObject o = JSON.parseObject(t, Feature.OrderedField);
			return o == null ? new JSONObject(true) : o;
		}
		JSONObject o = new JSONObject(true);
		if (!t.isEmpty() && !t.equals("null"))
			o.putAll(query(t));
		return o;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				if (kv.isEmpty())
					continue;
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	/** Bytes of a file in dir (when given and present), else of a class path resource; null if neither. */
	private static byte[] resource(String name, File dir) throws IOException {
		File f = dir == null ? null : new File(dir, name.substring(1));
		if (f != null && f.isFile())
			return Files.readAllBytes(f.toPath());
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	/** Usage: StubServer [port (default 8080)] [seed.json path (default: class path /seed.json)]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
		StubServer s = start(port, args.length > 1 ? args[1] : null);
		System.out.println("Backend stand-in at " + s.url() + " (images: " + s.imgUrl() + ")");
	}
}
