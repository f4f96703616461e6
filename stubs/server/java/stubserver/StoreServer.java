/*
 * StoreServer: a stand-in replacement for the shop's REST server, for the tests and the run
 * command. It serves the catalogue, advertisements and pages of stubs/server/store-data.json and
 * keeps accounts, sign-ins, carts and orders in memory while it runs. It also plays the payment
 * gateway, which answers "unpaid" until a test calls payOrder for the order. A test can have it
 * close the next request to a route unanswered (dropNext), as a failing network does, or answer it
 * with other data (answerNext).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StoreServer {

	private static final int PAGE_SIZE = 10;
	private static final int TOP_SELLERS = 8;
	private static final int IMAGE_SIZE = 120;
	private static final String START_MARK = "&&start=";
	private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Guards all the state below; image requests only read the catalogue and run outside it. */
	private static final Object LOCK = new Object();

	private static HttpServer server;
	private static String base;
	private static String basePath;

	private static final List<Product> products = new ArrayList<>();
	private static final Map<String, Product> productsById = new HashMap<>();
	private static final List<String> promotions = new ArrayList<>();
	private static final List<Advert> adverts = new ArrayList<>();
	private static final Map<String, Page> pages = new HashMap<>();
	private static final List<User> users = new ArrayList<>();
	private static final Set<String> signedIn = new HashSet<>();
	private static final Set<String> tokens = new HashSet<>();
	private static final Map<String, Cart> carts = new HashMap<>();
	private static final List<Order> orders = new ArrayList<>();
	private static final Set<String> gatewayPaid = new HashSet<>();
	/** Routes whose next request gets the JSON answer given here, or none where it is null. */
	private static final Map<String, String> nextAnswers = new HashMap<>();
	private static int nextCartId = 101;
	private static int nextOrderId = 1001;

	/** The text fields of a product answer, in answer order ("total" and "delta" come first). */
	private static final String[] PRODUCT_FIELDS = {"product_id", "product_name", "product_image_url", "product_description",
			"product_price", "product_price_usd", "product_category", "discount", "discount_omr", "discount_usd", "threshold", "stock"};

	/** A catalogue entry: its fields as named in the data file and the answers, and its sold count. */
	private static final class Product {
		final JSONObject fields;
		final String id, name, category;
		int sold;

		Product(JSONObject fields) throws JSONException {
			this.fields = fields;
			id = fields.getString("product_id");
			name = fields.getString("product_name");
			category = fields.getString("product_category");
			sold = fields.getInt("sold");
		}
	}

	private record Advert(String title, String url, String type) {}

	private record Page(String title, String body) {}

	private record User(String uid, String name, String mail, String pass) {}

	private record Line(Product product, int qty) {}

	private record Cart(String id, String uid, List<Line> lines) {}

	private record OrderLine(String name, int qty, BigDecimal unitPrice) {}

	private static final class Order {
		String id, status, total, date, userName, address, email, uid;
		List<OrderLine> lines = new ArrayList<>();
	}

	private record Reply(int status, String type, byte[] body, String location) {}

	/** Thrown to answer a request with an error status and a JSON array holding the reason. */
	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refusal(int status, String reason) {
			super(reason);
			this.status = status;
		}
	}

	private StoreServer() {
	}

	/** Starts the server once per JVM on the host and port of the system property "store.url". */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		System.setProperty("java.awt.headless", "true");
		String url = System.getProperty("store.url", "http://127.0.0.1:18089/api/");
		base = url.endsWith("/") ? url : url + "/";
		URI uri = URI.create(base);
		basePath = uri.getPath();
		int port = uri.getPort() == -1 ? 80 : uri.getPort();
		try {
			load(Path.of(System.getProperty("store.data", "stubs/server/store-data.json")));
			HttpServer created = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
			created.createContext(basePath, StoreServer::handle);
			created.setExecutor(Executors.newFixedThreadPool(4, task -> {
				Thread thread = new Thread(task, "store-server");
				thread.setDaemon(true);
				return thread;
			}));
			// The dispatcher thread inherits the daemon flag of the thread that starts the server,
			// so a daemon thread starts it: the server never keeps the JVM alive.
			Thread starter = new Thread(created::start, "store-server-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = created;
		} catch (IOException | JSONException | InterruptedException e) {
			throw new IllegalStateException("Could not start the store server at " + base, e);
		}
	}

	/** The payment gateway's switch: from now on the gateway answers "paid" for this order. */
	public static void payOrder(String orderId) {
		synchronized (LOCK) {
			gatewayPaid.add(orderId);
		}
	}

	/** The network's failure: the next request to this route (as "checkout") is closed unanswered. */
	public static void dropNext(String route) {
		answerNext(route, null);
	}

	/** The next request to this route gets this JSON answer, as from a shop with other data. */
	public static void answerNext(String route, String json) {
		synchronized (LOCK) {
			nextAnswers.put(route, json);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Store server running at " + base);
		new CountDownLatch(1).await();
	}

	private static void load(Path file) throws IOException, JSONException {
		JSONObject data = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
		JSONArray seedUsers = data.getJSONArray("users");
		for (int i = 0; i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			users.add(new User(u.getString("uid"), u.getString("name"), u.getString("mail"), u.getString("pass")));
		}
		JSONArray promos = data.getJSONArray("promotions");
		for (int i = 0; i < promos.length(); i++) {
			promotions.add(promos.getString(i));
		}
		JSONArray ads = data.getJSONArray("advertisements");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			adverts.add(new Advert(a.getString("title"), withBase(a.getString("url")), a.getString("type")));
		}
		JSONObject pageData = data.getJSONObject("pages");
		for (Iterator<String> keys = pageData.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject p = pageData.getJSONObject(key);
			pages.put(key, new Page(p.getString("title"), withBase(p.getString("body"))));
		}
		JSONArray items = data.getJSONArray("products");
		for (int i = 0; i < items.length(); i++) {
			Product p = new Product(items.getJSONObject(i));
			p.fields.put("product_image_url", base + "images/product-" + p.id + ".png");
			products.add(p);
			productsById.put(p.id, p);
		}
	}

	private static String withBase(String text) {
		return text.replace("${base}", base);
	}

	// ---- HTTP plumbing ----

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String route = exchange.getRequestURI().getRawPath().substring(basePath.length());
			String method = exchange.getRequestMethod();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			String body = readBody(exchange);
			synchronized (LOCK) {
				if (nextAnswers.containsKey(route)) {
					String answer = nextAnswers.remove(route);
					if (answer != null) {
						send(exchange, json(200, answer));
					}
					return;
				}
			}
			Reply reply;
			try {
				if (method.equals("GET") && route.startsWith("images/")) {
					reply = image(route.substring("images/".length()));
				} else {
					synchronized (LOCK) {
						reply = route(method, route, rawQuery, body, exchange.getRequestHeaders().getFirst("X-CSRF-Token"));
					}
				}
			} catch (Refusal e) {
				reply = json(e.status, new JSONArray().put(e.getMessage()));
			} catch (JSONException e) {
				reply = json(400, new JSONArray().put("Malformed request body."));
			} catch (RuntimeException e) {
				reply = json(500, new JSONArray().put("Internal error: " + e));
			}
			send(exchange, reply);
		} finally {
			exchange.close();
		}
	}

	/** Reads the body as UTF-8; the app's StringEntity sends ISO-8859-1 by default, so that is the fallback. */
	private static String readBody(HttpExchange exchange) throws IOException {
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		if (reply.type() != null) {
			exchange.getResponseHeaders().set("Content-Type", reply.type());
		}
		if (reply.location() != null) {
			exchange.getResponseHeaders().set("Location", reply.location());
		}
		byte[] body = reply.body();
		exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}

	private static Reply json(int status, Object value) {
		return new Reply(status, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private static Reply html(int status, String title, String body) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>"
				+ body + "</body></html>\n";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
	}

	private static Reply notFound() {
		return json(404, new JSONArray().put("Not found."));
	}

	private static Reply route(String method, String route, String rawQuery, String body, String csrfToken) throws JSONException {
		if (method.equals("GET")) {
			if (route.equals("products/category")) {
				return json(200, category(rawQuery));
			} else if (route.equals("products/search")) {
				return json(200, search(rawQuery));
			} else if (route.equals("products/top-sellers")) {
				return json(200, topSellers());
			} else if (route.startsWith("products/related/")) {
				return json(200, related(route.substring("products/related/".length())));
			} else if (route.equals("promotions")) {
				return json(200, promotions());
			} else if (route.equals("advertisements")) {
				return json(200, advertisements());
			} else if (route.startsWith("pages/")) {
				return page(route.substring("pages/".length()));
			} else if (route.startsWith("user/lookup/")) {
				return json(200, new JSONArray().put(userNamed(decode(route.substring("user/lookup/".length()))) != null ? 1 : 0));
			} else if (route.startsWith("payment/pay/")) {
				return pay(route.substring("payment/pay/".length()));
			} else if (route.equals("payment/return")) {
				return html(200, "Returning to the shop", "<h1>Returning to the shop…</h1>");
			}
		} else if (method.equals("POST")) {
			switch (route) {
				case "user/login": return login(new JSONObject(body));
				case "user/register": return register(new JSONObject(body));
				case "user/token": return token();
				case "user/logout": return logout(new JSONObject(body), csrfToken);
				case "user/password": return password(new JSONObject(body));
				case "cart": return json(200, new JSONArray().put(newCart(null, new JSONArray(body))));
				case "cart/user": return userCart(new JSONObject(body));
				case "checkout": return checkout(new JSONObject(body));
				case "payment/status": return paymentStatus(body);
				case "orders": return json(200, ordersOf(new JSONObject(body).optString("uid")));
				default: break;
			}
		}
		return notFound();
	}

	// ---- Catalogue ----

	private static JSONObject productJson(Product p, int total, int delta) throws JSONException {
		JSONObject o = new JSONObject().put("total", total).put("delta", String.valueOf(delta));
		for (String key : PRODUCT_FIELDS) {
			o.put(key, p.fields.getString(key));
		}
		return o;
	}

	/** One page of matches from the offset; "delta" is the position among all the matches. */
	private static JSONArray page(List<Product> matches, int start) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = Math.max(start, 0); i < matches.size() && i < start + PAGE_SIZE; i++) {
			out.put(productJson(matches.get(i), matches.size(), i));
		}
		return out;
	}

	/**
	 * Reads "key=value&&start=N" as a server does: a raw '&' ends the value, so a value that holds
	 * one comes encoded (as in "Rum+%26+Arrack"). Returns the decoded value and the offset.
	 */
	private static String[] pagedQuery(String rawQuery, String key) {
		String query = rawQuery == null ? "" : rawQuery;
		String start = "0";
		int cut = query.lastIndexOf(START_MARK);
		if (cut >= 0) {
			start = query.substring(cut + START_MARK.length());
			query = query.substring(0, cut);
		}
		query = query.split("&")[0];
		String value = query.startsWith(key + "=") ? decode(query.substring(key.length() + 1)) : "";
		return new String[] {value, start};
	}

	private static int nonNegativeInt(String text) {
		try {
			return Math.max(Integer.parseInt(text.trim()), 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text.replace('+', ' ');
		}
	}

	private static List<Product> matching(Predicate<Product> test) {
		return products.stream().filter(test).toList();
	}

	private static JSONArray category(String rawQuery) throws JSONException {
		String[] query = pagedQuery(rawQuery, "name");
		return page(matching(p -> p.category.equals(query[0])), nonNegativeInt(query[1]));
	}

	private static JSONArray search(String rawQuery) throws JSONException {
		String[] query = pagedQuery(rawQuery, "keys");
		String term = query[0].trim().toLowerCase();
		return page(matching(p -> !term.isEmpty() && p.name.toLowerCase().contains(term)), nonNegativeInt(query[1]));
	}

	/** The best sellers by sold count (the data's count plus what was checked out), "delta" being the rank. */
	private static JSONArray topSellers() throws JSONException {
		List<Product> top = products.stream()
				.sorted(Comparator.comparingInt((Product p) -> -p.sold).thenComparingInt(p -> Integer.parseInt(p.id)))
				.limit(TOP_SELLERS).toList();
		JSONArray out = new JSONArray();
		for (int i = 0; i < top.size(); i++) {
			out.put(productJson(top.get(i), top.size(), i + 1));
		}
		return out;
	}

	/** The first page of the other products in the product's category. */
	private static JSONArray related(String id) throws JSONException {
		Product product = productsById.get(id);
		return page(product == null ? List.of() : matching(p -> p != product && p.category.equals(product.category)), 0);
	}

	private static JSONArray promotions() throws JSONException {
		JSONArray out = new JSONArray();
		for (String name : promotions) {
			if (products.stream().anyMatch(p -> p.category.equals(name))) {
				out.put(new JSONObject().put("cat_name", name));
			}
		}
		return out;
	}

	private static JSONArray advertisements() throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < adverts.size(); i++) {
			Advert a = adverts.get(i);
			out.put(new JSONObject().put("title", a.title()).put("url", a.url())
					.put("image_url", base + "images/adv-" + (i + 1) + ".png").put("type", a.type()));
		}
		return out;
	}

	private static Reply page(String key) {
		Page page = pages.get(key);
		if (page == null) {
			return html(404, "Page not found", "<h1>Page not found</h1>");
		}
		return html(200, page.title(), page.body());
	}

	/** A solid square in a colour derived from the name, for a known product id or advert index. */
	private static Reply image(String file) {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - ".png".length()) : "";
		boolean known = name.startsWith("product-") && productsById.containsKey(name.substring("product-".length()))
				|| name.matches("adv-[1-9]\\d{0,3}") && Integer.parseInt(name.substring("adv-".length())) <= adverts.size();
		if (!known) {
			return notFound();
		}
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		// Spreads the name's hash over the hues, so that neighbouring ids get clearly different colours.
		graphics.setColor(Color.getHSBColor(((name.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24), 0.55f, 0.85f));
		graphics.fillRect(0, 0, IMAGE_SIZE, IMAGE_SIZE);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Reply(200, "image/png", png.toByteArray(), null);
	}

	// ---- Accounts ----

	private static User findUser(Predicate<User> test) {
		return users.stream().filter(test).findFirst().orElse(null);
	}

	private static User userNamed(String name) {
		return findUser(u -> u.name().equalsIgnoreCase(name.trim()));
	}

	private static User userWithMail(String mail) {
		return findUser(u -> u.mail().equalsIgnoreCase(mail.trim()));
	}

	private static Reply login(JSONObject request) throws JSONException {
		User user = userNamed(request.optString("username"));
		if (user == null || !user.pass().equals(request.optString("password"))) {
			throw new Refusal(401, "Wrong username or password.");
		}
		signedIn.add(user.uid());
		JSONObject details = new JSONObject().put("uid", user.uid()).put("name", user.name()).put("mail", user.mail());
		return json(200, new JSONObject().put("user", details));
	}

	private static Reply register(JSONObject request) throws JSONException {
		String name = request.optString("name").trim();
		String mail = request.optString("mail").trim();
		String pass = request.optString("pass");
		if (name.isEmpty()) {
			throw new Refusal(406, "A user name is required.");
		} else if (userNamed(name) != null) {
			throw new Refusal(406, "The name " + name + " is already taken.");
		} else if (!MAIL.matcher(mail).matches()) {
			throw new Refusal(406, "The e-mail address " + mail + " is not valid.");
		} else if (userWithMail(mail) != null) {
			throw new Refusal(406, "The e-mail address " + mail + " is already taken.");
		} else if (pass.isEmpty()) {
			throw new Refusal(406, "A password is required.");
		}
		int uid = users.stream().mapToInt(u -> Integer.parseInt(u.uid())).max().orElse(0) + 1;
		User user = new User(String.valueOf(uid), name, mail, pass);
		users.add(user);
		signedIn.add(user.uid());
		return json(200, new JSONObject().put("uid", user.uid()));
	}

	private static Reply token() throws JSONException {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		tokens.add(token);
		return json(200, new JSONObject().put("token", token));
	}

	private static Reply logout(JSONObject request, String csrfToken) throws JSONException {
		String uid = request.optString("uid");
		if (csrfToken != null && tokens.contains(csrfToken) && signedIn.remove(uid)) {
			return json(200, new JSONObject().put("uid", "0"));
		}
		return json(200, new JSONObject().put("uid", uid));
	}

	private static Reply password(JSONObject request) throws JSONException {
		if (userWithMail(request.optString("mail")) == null) {
			throw new Refusal(406, "There is no account registered with this e-mail address.");
		}
		return json(200, new JSONArray().put(true));
	}

	// ---- Carts, orders and payment ----

	private static String newCart(String uid, JSONArray items) throws JSONException {
		List<Line> lines = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Product product = productsById.get(item.optString("product_id").trim());
			if (product == null) {
				throw new Refusal(406, "Unknown product " + item.optString("product_id") + ".");
			}
			int qty;
			try {
				qty = Integer.parseInt(item.optString("product_qty").trim());
			} catch (NumberFormatException e) {
				qty = 0;
			}
			if (qty < 1) {
				throw new Refusal(406, "Invalid quantity for product " + product.id + ".");
			}
			lines.add(new Line(product, qty));
		}
		if (lines.isEmpty()) {
			throw new Refusal(406, "The cart is empty.");
		}
		String id = String.valueOf(nextCartId++);
		carts.put(id, new Cart(id, uid, lines));
		return id;
	}

	private static Reply userCart(JSONObject request) throws JSONException {
		String uid = request.optString("uid");
		if (findUser(u -> u.uid().equals(uid)) == null) {
			throw new Refusal(406, "Unknown user.");
		}
		return json(200, new JSONArray().put(newCart(uid, request.getJSONArray("products"))));
	}

	private static Reply checkout(JSONObject request) throws JSONException {
		Cart cart = carts.get(request.optString("cartid"));
		if (cart == null) {
			throw new Refusal(406, "Unknown cart.");
		}
		Order order = new Order();
		order.id = String.valueOf(nextOrderId++);
		order.status = "pending";
		order.date = LocalDate.now().toString();
		order.email = request.optString("email").trim();
		order.uid = cart.uid();
		order.userName = (request.optString("firstname").trim() + " " + request.optString("lastname").trim()).trim();
		List<String> parts = new ArrayList<>();
		for (String key : new String[] {"address1", "city", "state", "country", "postalcode"}) {
			if (!request.optString(key).trim().isEmpty()) {
				parts.add(request.optString(key).trim());
			}
		}
		order.address = String.join(", ", parts);
		BigDecimal total = BigDecimal.ZERO;
		for (Line line : cart.lines()) {
			Product p = line.product();
			boolean discounted = !p.fields.getString("discount").equals("0") && line.qty() >= nonNegativeInt(p.fields.getString("threshold"));
			BigDecimal unit = new BigDecimal(p.fields.getString(discounted ? "discount_omr" : "product_price"));
			order.lines.add(new OrderLine(p.name, line.qty(), unit));
			total = total.add(unit.multiply(BigDecimal.valueOf(line.qty())));
			p.sold += line.qty();
		}
		order.total = total.setScale(3, RoundingMode.HALF_UP).toPlainString();
		orders.add(order);
		return json(200, new JSONArray().put(order.id));
	}

	private static Order findOrder(String id) {
		return orders.stream().filter(o -> o.id.equals(id)).findFirst().orElse(null);
	}

	private static Reply paymentStatus(String form) {
		String orderId = "";
		for (String pair : form.split("&")) {
			if (pair.startsWith("orderid=")) {
				orderId = decode(pair.substring("orderid=".length())).trim();
			}
		}
		Order order = findOrder(orderId);
		if (order == null) {
			return json(404, new JSONArray().put(false));
		}
		order.status = "paid";
		return json(200, new JSONArray().put(true));
	}

	private static JSONArray ordersOf(String uid) throws JSONException {
		JSONArray out = new JSONArray();
		User user = findUser(u -> u.uid().equals(uid));
		if (user == null) {
			return out;
		}
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (uid.equals(o.uid) || o.email.equalsIgnoreCase(user.mail())) {
				JSONArray lines = new JSONArray();
				for (OrderLine line : o.lines) {
					lines.put(new JSONObject().put("product_name", line.name()).put("product_qty", String.valueOf(line.qty())));
				}
				out.put(new JSONObject().put("order_id", o.id).put("order_status", o.status).put("order_total", o.total)
						.put("order_date", o.date).put("user_name", o.userName).put("address", o.address).put("products", lines));
			}
		}
		return out;
	}

	/** The payment gateway stand-in: sends the customer back to the shop with the order's result. */
	private static Reply pay(String orderId) {
		if (findOrder(orderId) == null) {
			return html(404, "Unknown order", "<h1>Unknown order</h1>");
		}
		String result = gatewayPaid.contains(orderId) ? "paid" : "unpaid";
		return new Reply(302, null, new byte[0], base + "payment/return?orderid=" + orderId + "&result=" + result);
	}
}
