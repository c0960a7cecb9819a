// Stand-in for the quote server at https://quotes.example, which is outside this project: the
// quote of the day (chosen by date from stubs/quotes.json), its images (stubs/images) and the
// reviews (ratings and comments, kept in memory). HTTPS on 127.0.0.1:443 with the certificate the
// build makes; the JVM's hosts file sends quotes.example here.
package quoteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves HTTPS on port 443: a one-element JSON array holding the quote at today's epoch day modulo
 * the quote count (day 19000 with 7 quotes gives index 2), files from stubs/images by plain name,
 * and reviews posted as form fields into the shared in-memory list, from which a GET returns the
 * comments whose quote_id matches the query, with their list index as id; start() does nothing
 * while running, and stop() allows a restart.
 */
public class QuoteServer {

  public static JSONArray quotes;
  public static final AtomicInteger quoteRequests = new AtomicInteger();
  /** Every review posted, ratings and comments, as its form fields. */
  public static final List<Map<String, String>> reviews =
      Collections.synchronizedList(new ArrayList<Map<String, String>>());
  private static HttpsServer server;

  public static synchronized void start() throws Exception {
    if (server != null) return;
    if (quotes == null) quotes = new JSONArray(
        new String(Files.readAllBytes(Paths.get("stubs/quotes.json")), StandardCharsets.UTF_8));
    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/api/v1/quotes", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        quoteRequests.incrementAndGet();
        JSONArray today = new JSONArray();
        if (quotes.length() > 0) {
          today.put(quotes.opt((int) (LocalDate.now().toEpochDay() % quotes.length())));
        }
        send(exchange, 200, today.toString().getBytes(StandardCharsets.UTF_8));
      }
    });
    server.createContext("/images/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path image = Paths.get("stubs/images", name);
        if (name.contains("/") || !Files.isRegularFile(image)) {
          send(exchange, 404, new byte[0]);
        } else {
          send(exchange, 200, Files.readAllBytes(image));
        }
      }
    });
    server.createContext("/api/v1/reviews", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
          Map<String, String> review = form(new String(
              exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
          reviews.add(review);
          send(exchange, 200, "{\"status\":\"saved\"}".getBytes(StandardCharsets.UTF_8));
          return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        JSONArray comments = new JSONArray();
        synchronized (reviews) {
          for (int i = 0; i < reviews.size(); i++) {
            Map<String, String> review = reviews.get(i);
            if ("comment".equals(review.get("type"))
                && String.valueOf(review.get("quote_id")).equals(query.get("quote_id"))) {
              comments.put(new JSONObject(Map.of("id", i, "review_field",
                  review.get("review_field"), "name", review.get("name"))));
            }
          }
        }
        send(exchange, 200, comments.toString().getBytes(StandardCharsets.UTF_8));
      }
    });
    server.start();
  }

  public static synchronized void stop() {
    if (server != null) server.stop(0);
    server = null;
  }

  static Map<String, String> form(String encoded) {
    Map<String, String> fields = new HashMap<String, String>();
    if (encoded == null || encoded.isEmpty()) return fields;
    for (String pair : encoded.split("&")) {
      String[] kv = pair.split("=", 2);
      fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
          kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return fields;
  }

  static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
