// Backend replacement (a stand-in for the app's server, which can't be had): the http and https
// server on 127.0.0.1:80 and :443 that answers every host the app's code names.

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Usage: java -cp classes:json.jar Backend seed.json keystore.p12 password
 *
 * POST /dev/api/<path> (form fields, UTF-8) answers JSON; GET /images/<name>.png answers an
 * uploaded photo or a solid-colour picture made from the name; POST /__reset reloads the seed.
 * The process ends when the process that started it ends.
 */
public class Backend {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		State db = new State(args[0]);
		Api api = new Api(db);

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(args[1])) {
			keys.load(in, args[2].toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, args[2].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", exchange -> serve(exchange, db, api));
			server.start();
		}
		ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
		System.out.println("Backend replacement listening on http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	static void serve(HttpExchange ex, State db, Api api) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/__reset")) {
				db.load();
				reply(ex, 200, "application/json", json(Api.ok("message", "Seed reloaded")));
			} else if (path.startsWith("/images/") && path.endsWith(".png")) {
				reply(ex, 200, "image/png", image(db, path.substring("/images/".length(), path.length() - 4)));
			} else if (path.startsWith("/dev/api/")) {
				Map<String, Object> answer = api.handle(path.substring("/dev/api/".length()), form(ex));
				if (answer == null)
					reply(ex, 404, "application/json", json(Api.fail("Unknown path " + path)));
				else
					reply(ex, 200, "application/json", json(answer));
			} else
				reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 200, "application/json", json(Api.fail(e.toString())));
		}
	}

	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	static byte[] json(Map<String, Object> answer) {
		return new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
	}

	/** An uploaded photo, else a 300x300 picture in a colour taken from the name. */
	static byte[] image(State db, String name) throws IOException {
		synchronized (db) {
			if (db.uploads.containsKey(name))
				return db.uploads.get(name);
		}
		BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				picture.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
