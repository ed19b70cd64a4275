package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Stand-in for the CH reporting API, the real-time results API and the local queue service.
 * It stores the body of each request it accepts as a file under its folder (one folder per endpoint)
 * and answers GET on an endpoint with the JSON array of the bodies stored there.
 * The reporting API endpoints (/api/...) refuse a request without the ch-subscription-key header.
 */
public class ReportApiStandIn {

	static final String EXECUTION_REPORTS = "/api/execution-reports";
	static final String TEST_REPORTS = "/api/test-reports";
	static final String BATCH_REPORTS = "/api/test-reports/batch";
	static final String REAL_TIME_RESULTS = "/realtime/api/results";
	static final String QUEUE_STATUS = "/queue/api/status";

	private final Path folder;
	private final AtomicInteger sequence = new AtomicInteger();

	ReportApiStandIn(Path folder) {
		this.folder = folder;
	}

	static HttpServer start(int port, Path folder) throws IOException {
		ReportApiStandIn standIn = new ReportApiStandIn(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				standIn.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Report API stand-in on http://127.0.0.1:" + port + ", storing requests under " + folder);
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String endpoint = endpoint(method, path);
		if (endpoint == null) {
			answer(exchange, 404, "{\"error\":\"no such endpoint " + method + " " + path + "\"}");
			return;
		}
		Path endpointFolder = folder.resolve(endpoint.substring(1).replace('/', '_'));
		if (method.equals("GET")) {
			answer(exchange, 200, readAll(endpointFolder));
			return;
		}
		if (endpoint.startsWith("/api/") && exchange.getRequestHeaders().getFirst("ch-subscription-key") == null) {
			answer(exchange, 401, "{\"error\":\"ch-subscription-key header missing\"}");
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Files.createDirectories(endpointFolder);
		String name = String.format("%06d-%s.json", sequence.incrementAndGet(), path.substring(path.lastIndexOf('/') + 1));
		Files.write(endpointFolder.resolve(name), body);
		System.out.println(method + " " + path + " stored as " + endpointFolder.resolve(name));
		answer(exchange, method.equals("PUT") ? 200 : 201, "{\"status\":\"received\"}");
	}

	/** The endpoint a request belongs to, or null when the API has none for it */
	private static String endpoint(String method, String path) {
		boolean read = method.equals("GET");
		if (path.startsWith(EXECUTION_REPORTS + "/") && (read || method.equals("PUT"))) {
			return EXECUTION_REPORTS;
		}
		for (String endpoint : new String[] { EXECUTION_REPORTS, TEST_REPORTS, BATCH_REPORTS, REAL_TIME_RESULTS, QUEUE_STATUS }) {
			if (path.equals(endpoint) && (read || (method.equals("POST") && !endpoint.equals(EXECUTION_REPORTS)))) {
				return endpoint;
			}
		}
		return null;
	}

	private static String readAll(Path endpointFolder) throws IOException {
		List<String> bodies = new ArrayList<>();
		if (Files.isDirectory(endpointFolder)) {
			try (Stream<Path> files = Files.list(endpointFolder).sorted()) {
				for (Path file : (Iterable<Path>) files::iterator) {
					bodies.add(Files.readString(file));
				}
			}
		}
		return "[" + String.join(",", bodies) + "]";
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
