// A stand-in for the results-storing server (osp.Submit.StoreResults) that osp.OSP's Submit button posts
// the run's log to, not the real one. It listens on loopback only, stores the posted `results` in the
// file <currentFile>.log under the posted `storeToDir`, and answers SUCCESS, or an error text.
package osp.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ResultsServer {
  static final int DEFAULT_PORT = 28080;

  /** Usage: java osp.stubs.ResultsServer [port] (default: the osp.submitPort property, else 28080). */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("osp.submitPort", DEFAULT_PORT);
    HttpServer server = start(port);
    System.out.println("Storing results at http://127.0.0.1:" + server.getAddress().getPort() + "/osp.Submit.StoreResults");
  }

  /** Starts the server on the loopback port (0: a free one; see getAddress().getPort()). */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/osp.Submit.StoreResults", ResultsServer::store);
    server.start();
    return server;
  }

  static void store(HttpExchange exchange) throws IOException {
    Map<String, String> fields = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
    for (String pair : body.split("&")) {
      int i = pair.indexOf('=');
      if (i > 0)
        fields.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                   URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
    }
    String reply = "SUCCESS";
    for (String name : new String[] { "storeToDir", "results", "currentFile" })
      if (!fields.containsKey(name))
        reply = "ERROR: missing field " + name;
    if (reply.equals("SUCCESS")) {
      try {
        Path dir = Files.createDirectories(Paths.get(fields.get("storeToDir")));
        Files.writeString(dir.resolve(fields.get("currentFile") + ".log"), fields.get("results"));
      } catch (IOException e) {
        reply = "ERROR: " + e;
      }
    }
    // OSP compares the first 7 bytes of one read, so the reply goes out in one write.
    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
