package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the ad SDK's ad server (config.example and content.example, port 8000), an ad
 * service that can't be had here. The JDK's HTTP server on 127.0.0.1:8000 serves the files kept
 * in stubs/server: the node JSON that RAppService.getServiceConfUrl asks for
 * (/s/?q=client/node/ID.json, from node/ID.json) and, under /s/sites/default/files/, the config
 * XML, the poster images and the apps' files (from files/). stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file, points both names at this machine.
 */
public class AdServer {
	private static final String NODE_QUERY = "q=client/node/";
	private static final String FILES_PATH = "/s/sites/default/files/";
	private static final File ROOT = new File("stubs/server");
	private static HttpServer server;

	/** Starts the server; a server already on the port (from this or another class loader) stays. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/s/", AdServer::serve);
		server.start();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		File file = null;
		if (query != null && query.startsWith(NODE_QUERY)) {
			file = new File(ROOT, "node/" + query.substring(NODE_QUERY.length()));
		} else if (path.startsWith(FILES_PATH)) {
			file = new File(ROOT, "files/" + path.substring(FILES_PATH.length()));
		}
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
