/*
 * Small replacement for the servers the app talks to, which can't be had here: the list server
 * (lists-server.example, listhub.example) and the UPC database page (www.upcdatabase.com). One
 * HTTP server on 127.0.0.1:80; the hosts file beside it maps those names to this machine (the
 * tests' -Djdk.net.hosts.file). Lists and products are kept in memory as they are posted; the UPC
 * page comes from the products in upc.tsv beside it.
 */
package listserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListServer {

	public static final String PRODUCTS = "stubs/listserver/upc.tsv";

	private static final List<String> lists = new ArrayList<String>();
	private static final Map<String, String> products = new HashMap<String, String>();

	/**
	 * Starts the server once; a server already bound to the port (from an earlier sandbox of the
	 * same run) goes on serving.
	 */
	public static synchronized void start() throws IOException {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/list/send_list", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String list = form(body(exchange)).get("list");
				if (list == null) {
					answer(exchange, 400, "no list");
					return;
				}
				synchronized (lists) {
					lists.add(list);
					answer(exchange, 200, String.valueOf(lists.size()));
				}
			}
		});
		server.createContext("/list/get_list", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String id = form(exchange.getRequestURI().getRawQuery()).get("id");
				synchronized (lists) {
					int n = id != null && id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0;
					if (n < 1 || n > lists.size())
						answer(exchange, 404, "no list " + id);
					else
						answer(exchange, 200, lists.get(n - 1));
				}
			}
		});
		server.createContext("/barcode/get/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String key = exchange.getRequestURI().getPath().substring("/barcode/get/".length());
				String product;
				synchronized (products) {
					product = products.get(key);
				}
				answer(exchange, 200, product != null ? product
						: "{\"message\":" + JSONObject.quote("barcode " + key + " not found") + "}");
			}
		});
		server.createContext("/barcode/add", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
				JSONObject product = new JSONObject(form(body(exchange)));
				synchronized (products) {
					products.put(query.get("barcode") + "/" + query.get("lang"), product.toString());
				}
				answer(exchange, 200, product.toString());
			}
		});
		server.createContext("/item/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String code = exchange.getRequestURI().getPath().substring("/item/".length());
				StringBuilder page = new StringBuilder("<html><body><h1>Item " + code + "</h1><table>");
				for (String line : Files.readAllLines(Paths.get(PRODUCTS), StandardCharsets.UTF_8)) {
					String[] fields = line.split("\t");
					if (fields.length == 3 && fields[0].equals(code)) {
						page.append("<tr><td>Description</td><td></td><td>").append(fields[1]).append("</td></tr>");
						page.append("<tr><td>Issuing Country</td><td></td><td>").append(fields[2]).append("</td></tr>");
					}
				}
				answer(exchange, 200, page.append("</table></body></html>").toString());
			}
		});
		server.start();
	}

	private static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Decodes an application/x-www-form-urlencoded text (a body or a query). */
	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<String, String>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
