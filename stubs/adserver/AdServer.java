/*
 * Stand-in for the ad network's servers (cut.adnetwork.example, wx.mob.adnetwork.example,
 * cut.offerwall.example, adserver.example, exp.offerwall.example), which can't be had here. It is
 * not the real service: a small HTTP server on this machine that the SDK reaches through the JVM's
 * proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>); it also answers plain requests
 * for its own paths (the picture and APK URLs in its data name localhost:<port>).
 *
 * Serves, from its data (stubs/adserver/ads.json, or other data handed in):
 *   .../intercut/get      the ad list: the data with "state":"success" added when it gives none
 *   /pic/<name>_WxH.ext   a W x H picture in one solid colour, picked from the name
 *   /apk/<name>.apk       a body of a few KiB made from the name, with its Content-Length
 *   .../stat/*, .../pakagemodify   {"state":"success"}
 * It prints each request (host, path, query) and keeps them in requests() for a caller in the JVM.
 *
 * Start: java stubs/adserver/AdServer.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class AdServer {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)\\.\\w+$");

    private final HttpServer server;
    private final String data;
    private final List<String> requests = new ArrayList<>();

    /** Starts on the port (0 picks a free one) with the given list data; "{port}" in it is the port. */
    public AdServer(int port, String data) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.data = data.replace("{port}", String.valueOf(port()));
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request so far as "host path?query", oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : "localhost";
        String path = uri.getPath();
        String line = host + " " + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        System.out.println("[adserver] " + line);
        synchronized (requests) {
            requests.add(line);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        Matcher size = SIZE.matcher(name);
        if (path.endsWith("/intercut/get")) {
            String list = data.contains("\"state\"") ? data : "{\"state\":\"success\"," + data.trim().substring(1);
            send(exchange, 200, list.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pic/") && size.find()) {
            BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
                    BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = image.getGraphics();
            graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.8f));
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", picture);
            send(exchange, 200, picture.toByteArray());
        } else if (path.startsWith("/apk/") && name.endsWith(".apk")) {
            byte[] seed = name.getBytes(StandardCharsets.UTF_8);
            byte[] apk = new byte[4096];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = seed[i % seed.length];
            }
            send(exchange, 200, apk);
        } else if (path.contains("/stat/") || path.endsWith("/pakagemodify")) {
            send(exchange, 200, "{\"state\":\"success\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "{\"state\":\"error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String data = new String(Files.readAllBytes(Paths.get("stubs/adserver/ads.json")), StandardCharsets.UTF_8);
        AdServer server = new AdServer(port, data);
        System.out.println("[adserver] listening on 127.0.0.1:" + server.port());
    }
}
