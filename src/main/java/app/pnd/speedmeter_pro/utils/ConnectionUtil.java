/*
 * Runs the speed test as three HTTP exchanges in a row against the configured server, timing each
 * with System.nanoTime. open sets both timeouts; transfer can stream a file body, reads the whole
 * response and always disconnects; copy counts bytes through a 16 KB buffer. runSpeedTest writes
 * preferences, adds a database row and broadcasts BROAD_CAST only after all three exchanges
 * succeed. A failure partway therefore leaves the previous result untouched. getData reuses open
 * and copy for a plain text GET.
 */
package app.pnd.speedmeter_pro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.pnd.speedmeter_pro.database.SpeedTestDBAdapter;
import app.pnd.speedmeter_pro.managers.SharedPreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * HTTP calls: plain GETs and the speed test's ping, download and upload measurements.
 */
public class ConnectionUtil {
    /**
     * Applied separately to connecting and to each read, so a whole exchange can exceed 15 s as
     * long as data keeps arriving.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * @return the body of a GET on url as text, or null when the request fails.
     */
    public static String getData(String url) {
        try {
            HttpURLConnection connection = open(url);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // try-with-resources closes the stream even when copy throws.
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            // Leading and trailing whitespace, such as a final newline, is removed from the
            // answer.
            return body.toString("UTF-8").trim();
        } catch (IOException e) {
            // Any I/O failure returns null, including an HTTP status of 400 or more, which makes
            // getInputStream throw.
            return null;
        }
    }

    /**
     * Measures ping (ms), download and upload (Mbps) against AppConstants.SPEED_TEST_SERVER. On
     * success the values become the latest result and a history row, and BROAD_CAST goes out.
     *
     * @return false, with nothing stored, when a transfer fails.
     */
    public static boolean runSpeedTest(Context context) {
        String server = AppConstants.SPEED_TEST_SERVER;
        String ping, download, upload;
        try {
            // Ping is the time of a full GET of the server root, including connecting and reading
            // the body, in milliseconds; e.g. 42,300,000 ns gives "42.30".
            long start = System.nanoTime();
            transfer(open(server + "/"), null);
            ping = format((System.nanoTime() - start) / 1e6);

            start = System.nanoTime();
            long bytes = transfer(open(server + "/1MB.zip"), null);
            // bytes * 8 gives bits, and bits per nanosecond times 1000 gives Mbps. E.g. 1,048,576
            // bytes in 2e9 ns: 8,388,608 * 1000 / 2e9 = 4.19. The connect time is included, since
            // open does not connect.
            download = format(bytes * 8 * 1000.0 / (System.nanoTime() - start));

            // Utility.copyAssets puts this file in place. If the file is missing, FileInputStream
            // throws inside transfer and the whole test counts as failed.
            File file = new File(Utility.File_PATH);
            HttpURLConnection connection = open(server + "/upload.php");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Declaring the length up front lets the body stream without being buffered whole,
            // with an exact Content-Length.
            connection.setFixedLengthStreamingMode(file.length());
            // Timing starts after setup but still includes connecting, because the connection
            // opens only when transfer asks for its output stream.
            start = System.nanoTime();
            transfer(connection, file);
            // Upload speed uses the file's size, not the bytes read back; the server's reply is
            // read and discarded.
            upload = format(file.length() * 8 * 1000.0 / (System.nanoTime() - start));
        } catch (IOException e) {
            return false;
        }

        // Written only after all three measurements succeeded, so a failed run never mixes new
        // values with old ones.
        SharedPreferenceManager.setPingSpeed(ping, context);
        SharedPreferenceManager.setDownloadSpeed(download, context);
        SharedPreferenceManager.setUploadSpeed(upload, context);
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Local time as text; because the fields run from largest to smallest, sorting these
        // strings also sorts them by time.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The connection type stored is the active network's type name when the test ends, or
        // empty text when no network is active.
        new SpeedTestDBAdapter(context).addSpeedTest(ping, download, upload, dateTime,
                networkInfo != null ? networkInfo.getTypeName() : "");
        // Sent last, after both the preferences and the history row are written.
        context.sendBroadcast(new Intent(AppConstants.BROAD_CAST));
        return true;
    }

    /**
     * Only builds the connection; nothing goes out until a stream is requested, so callers can
     * still set the method and output mode.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    /**
     * Sends the file as the request body when one is given, then reads the whole answer.
     *
     * @return the number of bytes read.
     */
    private static long transfer(HttpURLConnection connection, File upload) throws IOException {
        // The finally block disconnects on success and failure alike, before the next measurement
        // opens its own connection.
        try {
            if (upload != null) {
                try (InputStream in = new FileInputStream(upload); OutputStream out = connection.getOutputStream()) {
                    copy(in, out);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                // A null output makes copy only count the bytes, so downloaded data is never kept
                // in memory.
                return copy(in, null);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads 16 KB at a time; total is a long, so bodies beyond 2 GB still count correctly.
        byte[] buffer = new byte[16384];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            if (out != null) {
                out.write(buffer, 0, read);
            }
            total += read;
        }
        return total;
    }

    /**
     * Locale.US fixes the decimal point, so stored strings parse with Double.parseDouble in any
     * device language; e.g. 4.194 becomes "4.19".
     */
    private static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
