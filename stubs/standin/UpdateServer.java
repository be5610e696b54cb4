// Stand-in for the update server's files API (see README): lists the files of a folder as the JSON
// array that Updater reads, and serves each file at the address it names.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UpdateServer {
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		String files = "http://localhost:" + server.getAddress().getPort() + "/files/";
		// Ignores the query, so any request gets every file, each marked release and without the
		// md5 or gameVersion the real API sends.
		server.createContext("/servermods/files", exchange -> {
			JSONArray array = new JSONArray();
			for (File f : folder.listFiles()) {
				JSONObject entry = new JSONObject();
				entry.put("name", f.getName());
				entry.put("downloadUrl", files + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"));
				entry.put("releaseType", "release");
				array.add(entry);
			}
			send(exchange, array.toJSONString().getBytes("UTF-8"));
		});
		server.createContext("/files/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/files/".length());
			send(exchange, Files.readAllBytes(new File(folder, name).toPath()));
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
	}
}
