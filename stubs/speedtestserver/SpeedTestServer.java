// Stand-in for the public speed test server and the check-IP service, run on this machine:
// GET /<n>MB.zip sends n MiB, POST /upload.php takes the body, any other request (the ping, or a
// check-IP request arriving through it as a proxy) answers with the caller's address.
package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeedTestServer implements HttpHandler {
    private static final Pattern DOWNLOAD = Pattern.compile("/(\\d+)MB\\.zip");
    private final HttpServer server;

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address to put in AppConstants.SPEED_TEST_SERVER. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] buffer = new byte[16384];
        try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            while (in.read(buffer) != -1) {
                // the upload's body is read and dropped
            }
            Matcher download = DOWNLOAD.matcher(exchange.getRequestURI().getPath());
            if (download.matches()) {
                long size = Long.parseLong(download.group(1)) << 20;
                exchange.sendResponseHeaders(200, size);
                for (long sent = 0; sent < size; sent += buffer.length) {
                    out.write(buffer, 0, (int) Math.min(buffer.length, size - sent));
                }
            } else {
                byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Speed test server at " + server.getUrl());
    }
}
