/*
 * Stand-in for the branding server and the tips blog, which can't be had here: a small HTTP
 * server on the JDK alone. Run from the project's root: java stubs/BrandingServer.java [port]
 * (port 80 unless told another; stubs/hosts points the app's host names at this machine).
 * The branding check carries the user's name and password, so it is answered over HTTPS alone,
 * on port 443, with the self-signed key of stubs/stand-in.p12, which the tests trust (see pom.xml);
 * it was made with: keytool -genkeypair -keyalg RSA -alias stand-in -dname CN=api.service.example
 * -validity 36500 -ext SAN=dns:api.service.example,dns:api.vendor.example -storetype PKCS12
 * -keystore stubs/stand-in.p12 -storepass stand-in
 *
 *   GET /sehenapp/svc.php?cmd=branding_version      the branding JSON of stubs/branding.json,
 *                                                   read at each request; another cmd: 400;
 *                                                   over plain HTTP: 403
 *   GET under the branding's staticFileBaseUrl      that file from stubs/files/, else 404
 *   GET /sehen-app/blog/category/allgemein/feed/    the tips feed, stubs/files/feed.xml
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BrandingServer {

	static final Path DATA = Path.of("stubs");
	static final String FEED_PATH = "/sehen-app/blog/category/allgemein/feed/";
	static final Pattern STATIC_BASE = Pattern.compile("\"staticFileBaseUrl\"\\s*:\\s*\"([^\"]*)\"");
	static final Path KEY_STORE = DATA.resolve("stand-in.p12");
	static final char[] KEY_STORE_PASSWORD = "stand-in".toCharArray();

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		secure.createContext("/", BrandingServer::handle);
		secure.start();
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", BrandingServer::handle);
		server.start();
		System.out.println("Branding stand-in listening on port " + port + " and, over HTTPS, on 443");
	}

	static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(KEY_STORE.toFile())) {
			keys.load(in, KEY_STORE_PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_STORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String branding = Files.readString(DATA.resolve("branding.json"));
		Matcher base = STATIC_BASE.matcher(branding);
		String basePath = base.find() ? URI.create(base.group(1)).getPath() : null;
		if (path.equals("/sehenapp/svc.php")) {
			if (!(exchange instanceof HttpsExchange))
				send(exchange, 403, "text/plain", "HTTPS only".getBytes());
			else if (query != null && ("&" + query + "&").contains("&cmd=branding_version&"))
				send(exchange, 200, "application/json; charset=UTF-8", branding.getBytes("UTF-8"));
			else
				send(exchange, 400, "text/plain", "unknown cmd".getBytes());
		} else if (path.equals(FEED_PATH)) {
			sendFile(exchange, "feed.xml");
		} else if (basePath != null && path.startsWith(basePath)) {
			sendFile(exchange, path.substring(basePath.length()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes());
		}
	}

	static void sendFile(HttpExchange exchange, String name) throws IOException {
		Path file = DATA.resolve("files").resolve(name);
		if (!Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found".getBytes());
			return;
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".xml") ? "application/rss+xml; charset=UTF-8" : "text/html; charset=UTF-8";
		send(exchange, 200, type, Files.readAllBytes(file));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		System.out.println(status + " " + exchange.getRequestURI());
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
