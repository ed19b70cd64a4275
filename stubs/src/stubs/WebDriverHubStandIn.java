/*
 * Answers W3C WebDriver and Sauce Labs job requests from per-session JSON state, without driving
 * any browser or device, so commands only record input or return fixed values.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Plain stand-in for the BrowserStack and Sauce Labs hubs and their desktop browsers and iOS/Android
 * devices, which command other machines and are not rebuilt here. It serves HTTPS with the certificate
 * stubs/start makes, keeps its sessions and answers the W3C routes the framework calls from its own
 * state: it echoes the capabilities of a new session, reads the title of the page it is sent to, records
 * the browserstack_executor: and sauce: scripts and the Sauce Labs REST job updates, answers a screenshot
 * with a blank PNG and keeps contexts, windows, elements and touch actions. GET /stand-in/sessions/{id}
 * returns what a session recorded.
 */
public class WebDriverHubStandIn {

	private static final String ELEMENT_KEY = "element-6066-11e4-a52e-4f735a21ae17";
	private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, ObjectNode> sessions = new ConcurrentHashMap<>();
	private final String blankPng;

	WebDriverHubStandIn() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		blankPng = Base64.getEncoder().encodeToString(png.toByteArray());
	}

	static HttpsServer start(int port, String keyStore, char[] password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		WebDriverHubStandIn standIn = new WebDriverHubStandIn();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			try {
				standIn.handle(exchange);
			} catch (RuntimeException e) {
				standIn.answer(exchange, 500, standIn.error("unknown error", String.valueOf(e)));
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("WebDriver hub stand-in (BrowserStack, Sauce Labs) on https://127.0.0.1:" + port + "/wd/hub");
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		JsonNode body = bytes.length == 0 ? mapper.createObjectNode() : mapper.readTree(bytes);

		if (path.startsWith("/rest/v1/")) {
			sauceJobUpdate(exchange, method, path.split("/"), body);
			return;
		}
		if (path.startsWith("/stand-in/sessions/")) {
			ObjectNode session = sessions.get(path.substring("/stand-in/sessions/".length()));
			answer(exchange, session == null ? 404 : 200, session == null ? error("invalid session id", path) : session);
			return;
		}
		String[] parts = path.replaceFirst("^/wd/hub", "").replaceFirst("^/", "").split("/");
		if (parts.length == 1 && parts[0].equals("session") && method.equals("POST")) {
			answer(exchange, 200, value(newSession(body)));
			return;
		}
		ObjectNode session = parts.length > 1 && parts[0].equals("session") ? sessions.get(parts[1]) : null;
		if (session == null) {
			answer(exchange, 404, error("invalid session id", "No session for " + method + " " + path));
			return;
		}
		String route = method + " " + String.join("/", Arrays.copyOfRange(parts, 2, parts.length));
		Object result = command(session, route, parts, body);
		if (result == UNKNOWN) {
			answer(exchange, 404, error("unknown command", route));
		} else {
			answer(exchange, 200, value(result));
		}
	}

	private static final Object UNKNOWN = new Object();

	private ObjectNode newSession(JsonNode body) {
		ObjectNode capabilities = mapper.createObjectNode();
		JsonNode w3c = body.path("capabilities");
		if (w3c.path("alwaysMatch").isObject()) {
			capabilities.setAll((ObjectNode) w3c.get("alwaysMatch"));
		}
		// Only the first firstMatch entry is merged over alwaysMatch, whereas a W3C hub tries each
		// entry until one matches.
		if (w3c.path("firstMatch").path(0).isObject()) {
			capabilities.setAll((ObjectNode) w3c.get("firstMatch").get(0));
		}
		if (capabilities.isEmpty() && body.path("desiredCapabilities").isObject()) {
			capabilities.setAll((ObjectNode) body.get("desiredCapabilities"));
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		ObjectNode session = mapper.createObjectNode();
		session.put("sessionId", id);
		session.set("capabilities", capabilities);
		session.put("url", "about:blank");
		session.put("title", "");
		session.put("context", "NATIVE_APP");
		session.putArray("windows").add("window-1");
		session.put("window", "window-1");
		session.putArray("executed");
		session.putArray("touchActions");
		session.putObject("sauceJob");
		sessions.put(id, session);
		System.out.println("New session " + id + " with " + capabilities);
		ObjectNode created = mapper.createObjectNode();
		created.put("sessionId", id);
		created.set("capabilities", capabilities);
		return created;
	}

	private Object command(ObjectNode session, String route, String[] parts, JsonNode body) throws IOException {
		switch (route) {
		case "DELETE ":
			sessions.remove(session.get("sessionId").asText());
			System.out.println("Session " + session.get("sessionId").asText() + " ended, recorded " + session.get("executed"));
			return null;
		case "POST url":
			open(session, body.path("url").asText());
			return null;
		case "GET url":
			return session.get("url").asText();
		case "GET title":
			return session.get("title").asText();
		case "GET source":
			return session.get("source") == null ? "<html></html>" : session.get("source").asText();
		// These succeed without changing the stored url or title, unlike a browser.
		case "POST back":
		case "POST forward":
		case "POST refresh":
		case "POST frame":
		case "POST frame/parent":
		case "POST actions":
		case "DELETE actions":
			return null;
		// No JavaScript runs: every script returns null. Only the vendor-prefixed scripts are
		// recorded, and window.open adds a handle.
		case "POST execute/sync":
		case "POST execute/async":
			return execute(session, body.path("script").asText());
		// Always the same one-pixel PNG, not a capture of the page.
		case "GET screenshot":
			return blankPng;
		case "GET contexts":
			return List.of("NATIVE_APP", "WEBVIEW_1");
		case "GET context":
			return session.get("context").asText();
		case "POST context":
			session.put("context", body.path("name").asText());
			return null;
		case "POST appium/device/hide_keyboard":
			session.put("keyboardHidden", true);
			return null;
		case "POST touch/perform":
			((ArrayNode) session.get("touchActions")).add(body.path("actions"));
			return null;
		case "GET window/rect":
			return Map.of("x", 0, "y", 0, "width", 390, "height", 844);
		case "GET window":
			return session.get("window").asText();
		case "GET window/handles":
			return session.get("windows");
		case "POST window":
			session.put("window", body.path("handle").asText());
			return null;
		case "DELETE window":
			List<JsonNode> remaining = new ArrayList<>();
			session.get("windows").forEach(handle -> {
				if (!handle.asText().equals(session.get("window").asText())) {
					remaining.add(handle);
				}
			});
			session.putArray("windows").addAll(remaining);
			return session.get("windows");
		// Lookups never fail with "no such element". Each call returns a fresh random id, and POST
		// elements always gives exactly one.
		case "POST element":
			return element();
		case "POST elements":
			return List.of(element());
		default:
			if (parts.length > 3 && parts[2].equals("element")) {
				return elementCommand(route);
			}
			return UNKNOWN;
		}
	}

	private Map<String, String> element() {
		return Map.of(ELEMENT_KEY, UUID.randomUUID().toString());
	}

	/**
	 * Every element is enabled and displayed, has empty text and a 10x10 rect at the origin,
	 * whatever was looked up.
	 */
	private Object elementCommand(String route) {
		if (route.endsWith("/enabled") || route.endsWith("/displayed")) {
			return true;
		}
		if (route.endsWith("/text")) {
			return "";
		}
		if (route.endsWith("/rect")) {
			return Map.of("x", 0, "y", 0, "width", 10, "height", 10);
		}
		return null;
	}

	private Object execute(ObjectNode session, String script) {
		if (script.startsWith("browserstack_executor:") || script.startsWith("sauce:")) {
			((ArrayNode) session.get("executed")).add(script);
			System.out.println("Session " + session.get("sessionId").asText() + " executed " + script);
		} else if (script.startsWith("window.open")) {
			String handle = "window-" + (session.get("windows").size() + 1);
			((ArrayNode) session.get("windows")).add(handle);
		}
		return null;
	}

	private void open(ObjectNode session, String url) throws IOException {
		String page = "";
		// The page is fetched here rather than rendered. Other schemes leave it empty, and the
		// title comes from a regex.
		URI uri = URI.create(url);
		if ("file".equals(uri.getScheme())) {
			page = Files.readString(Paths.get(uri));
		} else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			try (InputStream in = uri.toURL().openStream()) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		Matcher title = TITLE.matcher(page);
		session.put("url", url);
		session.put("title", title.find() ? title.group(1).trim() : "");
		session.put("source", page);
	}

	/** PUT /rest/v1/{user}/jobs/{id}: Sauce Labs' job update, merged into the session's sauceJob */
	private void sauceJobUpdate(HttpExchange exchange, String method, String[] parts, JsonNode body) throws IOException {
		ObjectNode session = parts.length == 6 && parts[4].equals("jobs") ? sessions.get(parts[5]) : null;
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Any Basic header is accepted with its password unchecked, whereas the Sauce Labs REST
		// API rejects wrong credentials.
		if (authorization == null || !authorization.startsWith("Basic ")) {
			answer(exchange, 401, error("unauthorized", "credentials missing"));
		} else if (session == null || !method.equals("PUT")) {
			answer(exchange, 404, error("no such job", String.join("/", parts)));
		} else {
			String user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
			ObjectNode job = (ObjectNode) session.get("sauceJob");
			job.setAll((ObjectNode) body);
			job.put("user", user.substring(0, user.indexOf(':')));
			System.out.println("Sauce Labs job " + parts[5] + " updated: " + job);
			answer(exchange, 200, job);
		}
	}

	private ObjectNode value(Object value) {
		ObjectNode response = mapper.createObjectNode();
		response.set("value", mapper.valueToTree(value));
		return response;
	}

	private ObjectNode error(String error, String message) {
		Map<String, String> value = new LinkedHashMap<>();
		value.put("error", error);
		value.put("message", message);
		value.put("stacktrace", "");
		return value(value);
	}

	private void answer(HttpExchange exchange, int status, JsonNode body) throws IOException {
		byte[] bytes = mapper.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
