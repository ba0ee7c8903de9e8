/*
 * Stand-in for the ad server, for running the game and its tests here: not the real service.
 * It answers the two requests the game makes and nothing else.
 *
 *   java stubs/AdServer.java <port> <Yes|No>
 *
 * Listens on 127.0.0.1:<port>. A POST with the header RequestCode: get is answered with the
 * header VservAppAdsEnabled set to the Yes/No argument. A GET is answered with the next ad of the
 * inventory in stubs/ads/ (listed in ads.txt, one "<file> <click URL>" a line), in turn: the body
 * is the image, the click URL goes in the header AdClickUrl; 404 when the inventory is empty.
 * Each request is logged on standard output: method, path, app id.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class AdServer {

    private static final Path INVENTORY = Paths.get("stubs", "ads");

    private final String adsEnabled;
    private final List<String[]> ads = new ArrayList<>();
    private int next = 0;

    AdServer(String adsEnabled) throws IOException {
        this.adsEnabled = adsEnabled;
        for (String line : Files.readAllLines(INVENTORY.resolve("ads.txt"))) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) {
                ads.add(fields);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        AdServer ads = new AdServer(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ads::handle);
        server.start();
        System.out.println("ad server stand-in on 127.0.0.1:" + port + ", ads enabled: " + args[1]
                + ", " + ads.ads.size() + " ads");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
        }
        String method = exchange.getRequestMethod();
        String query = exchange.getRequestURI().getQuery();
        String appId = exchange.getRequestHeaders().getFirst("smAppId");
        if (appId == null && query != null && query.startsWith("appId=")) {
            appId = query.substring("appId=".length());
        }
        System.out.println(method + " " + exchange.getRequestURI().getPath() + " appId=" + appId);
        byte[] response = new byte[0];
        int status = 200;
        if (method.equals("POST")) {
            if ("get".equals(exchange.getRequestHeaders().getFirst("RequestCode"))) {
                exchange.getResponseHeaders().set("VservAppAdsEnabled", adsEnabled);
            }
        } else if (ads.isEmpty()) {
            status = 404;
        } else {
            String[] ad = ads.get(next);
            next = (next + 1) % ads.size();
            response = Files.readAllBytes(INVENTORY.resolve(ad[0]));
            exchange.getResponseHeaders().set("Content-Type", ad[0].endsWith(".gif") ? "image/gif" : "image/png");
            exchange.getResponseHeaders().set("AdClickUrl", ad[1]);
        }
        exchange.sendResponseHeaders(status, response.length == 0 ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
        exchange.close();
    }
}
