/*
 * A JUnit rule that starts a local SpeedTestServer before each test and stops it afterwards,
 * routing the app's HTTP traffic to it meanwhile.
 */
package app.pnd.speedmeter_pro;

import app.pnd.speedmeter_pro.utils.AppConstants;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import speedtestserver.SpeedTestServer;

/**
 * Starts the speed test server stand-in on this machine, points the app at it (the check-IP
 * service's host reaches it as an HTTP proxy) and runs AsyncTasks inline.
 */
public class StandInServerRule extends ExternalResource {
    public SpeedTestServer server;

    @Override
    protected void before() throws Throwable {
        server = new SpeedTestServer(0);
        // This works only because SPEED_TEST_SERVER is not final and runSpeedTest reads it on
        // every call.
        AppConstants.SPEED_TEST_SERVER = server.getUrl();
        // These properties are JVM-wide, so plain HTTP connections anywhere in the test process go
        // through this server until after clears them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // AsyncTask background work then runs inline on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that later tests in the same JVM connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
