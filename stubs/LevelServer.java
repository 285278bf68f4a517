import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's level server, which is not part of this project: a plain HTTP server
 * on this machine that answers GET /levels/... with the files of a folder (stubs/levels). The
 * game's URLs stay as they are; the JVM's HTTP proxy setting (http.proxyHost, http.proxyPort)
 * points them here. Start: java -cp target/classes LevelServer [port [folder]]
 */
public final class LevelServer {
	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/levels/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring("/levels/".length());
				File file = new File(folder, path);
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/levels");
		start(port, folder);
		System.out.println("level server on 127.0.0.1:" + port + " serving " + folder);
	}
}
