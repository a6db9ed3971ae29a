// Stand-in for the Twitch API (an outside server, not reached here): a small HTTPS server on this
// machine, 127.0.0.1:443, that answers GET /kraken/streams from its own data file,
// stubs/twitch/streams.json, filtered by the game parameter, refuses a request without a Client-ID
// header, and serves each stream's preview image from stubs/twitch/previews. The test JVM points
// api.twitch.tv at 127.0.0.1 (stubs/twitch/hosts) and trusts the certificate that the build makes
// (target/twitch-standin.jks): see pom.xml's surefire settings. Binding port 443 needs root.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitchApiStandIn {
	private static final Path DATA = Paths.get("stubs", "twitch");
	private static HttpsServer server;

	/** Starts the server unless it already runs; its key is the trust store's. */
	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException e) {
			// Already served, by this JVM's other class loader.
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/kraken/streams", TwitchApiStandIn::streams);
		server.createContext("/previews/", TwitchApiStandIn::preview);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void streams(HttpExchange exchange) throws IOException {
		if (exchange.getRequestHeaders().getFirst("Client-ID") == null) {
			send(exchange, 400, "application/json", "{\"error\":\"Bad Request\",\"status\":400,\"message\":\"No client id specified\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String game = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			String[] pair = parameter.split("=", 2);
			if (pair[0].equals("game") && pair.length == 2) {
				game = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
			}
		}
		try {
			JSONArray all = new JSONObject(new String(Files.readAllBytes(DATA.resolve("streams.json")), StandardCharsets.UTF_8)).getJSONArray("streams");
			// Every matching stream is returned, with no limit, offset or _total, unlike the
			// Twitch API, which pages its results.
			JSONArray streams = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				if (game == null || game.equals(all.getJSONObject(i).getString("game"))) {
					streams.put(all.getJSONObject(i));
				}
			}
			send(exchange, 200, "application/json", new JSONObject().put("streams", streams).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(exchange, 500, "application/json", "{\"error\":\"Internal Server Error\",\"status\":500}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void preview(HttpExchange exchange) throws IOException {
		Path image = DATA.resolve("previews").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
		if (!Files.isRegularFile(image)) {
			send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Sent as plain bytes: for an image/* type the JVM's URL.getContent() hands back an image
		// producer where a phone hands back the stream that TwitchStreamView decodes.
		send(exchange, 200, "application/octet-stream", Files.readAllBytes(image));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
