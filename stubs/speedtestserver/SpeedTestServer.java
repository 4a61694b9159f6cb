// Stand-in for the public speed test server and the check-IP service, run on this machine:
// GET /<n>MB.zip sends n MiB, POST /upload.php takes the body, any other request (the ping, or a
// check-IP request arriving through it as an HTTP proxy) answers with the caller's address.
package speedtestserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each accepted connection on its own thread, with the accept loop started by the
 * constructor. Each request's header lines are read up to the first blank line, and a
 * Content-Length body is read and thrown away. The connection closes after the reply. That reply
 * is n MiB of zero bytes when the request line names n MB.zip, and the caller's address text
 * otherwise.
 */
public class SpeedTestServer implements Runnable {
    private static final Pattern DOWNLOAD = Pattern.compile("\\S+ \\S*/(\\d+)MB\\.zip .*");
    private final ServerSocket serverSocket;

    public SpeedTestServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this, "SpeedTestServer").start();
    }

    /** The address to put in AppConstants.SPEED_TEST_SERVER. */
    public String getUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        answer(socket);
                    }
                }).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            long contentLength = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    contentLength = Long.parseLong(header.substring(15).trim());
                }
            }
            for (long read = 0; read < contentLength; read++) {
                if (in.read() == -1) {
                    break;
                }
            }
            Matcher download = DOWNLOAD.matcher(requestLine);
            byte[] body = (s.getInetAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
            long size = download.matches() ? Long.parseLong(download.group(1)) << 20 : body.length;
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + size + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (download.matches()) {
                byte[] chunk = new byte[16384];
                for (long sent = 0; sent < size; sent += chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
                }
            } else {
                out.write(body);
            }
        } catch (IOException e) {
            // the caller went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Speed test server at " + server.getUrl());
    }
}
