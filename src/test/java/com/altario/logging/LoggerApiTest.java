package com.altario.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.logging.access.VolleyWebServiceManager;
import com.altario.stubserver.StubServer;
import com.altario.util.DataUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Info events go to the logging service at once; one the service refuses waits in the info log
 * folder and is sent again by the next flush.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerApiTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = StubServer.start(StubServer.PORT);
        app = RuntimeEnvironment.getApplication();
        DataUtils.setAppContext(app);
        VolleyWebServiceManager.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refusedInfoEventIsQueuedAndSentAgainOnFlush() throws Exception {
        // No API key: the service answers 401, so the event is kept on disk.
        LoggerApi.getInstance().initialize(settings(null));
        Logger.getInstance().logInfo(LoggerEventId.PAGE_LOAD, "<Name>HomeActivity</Name>");
        File infoDir = new File(app.getFilesDir(), "logs/info");
        awaitFiles(infoDir, 1);

        LoggerApi.getInstance().initialize(settings(ConfigurationManager.getInstance().getWsProperty("ErrorEventApiKey")));
        LoggerApi.getInstance().flushLogs(Logger.ApiLoggingLevel.INFO);
        awaitFiles(infoDir, 0);
    }

    /** Configured from the app's settings, as at start-up, the logger reaches the logging service. */
    @Test
    public void acceptedInfoEventIsNotQueued() throws Exception {
        LoggerUtils.getInstance(app).configure(ConfigurationManager.getInstance().toMap());
        Logger.getInstance().logInfo(LoggerEventId.SIGN_IN, "<Email>shopper@example.com</Email>");
        File infoDir = new File(app.getFilesDir(), "logs/info");
        // Give the send time to finish; nothing may be written.
        Thread.sleep(1500);
        idleFor(500);
        assertEquals(0, count(infoDir));
    }

    /** The map LoggerUtils.configure hands the loggers, from the app's settings. */
    private Map<String, Object> settings(String apiKey) {
        Map<String, Object> m = new HashMap<>();
        m.put("KeyLoggingContext", app);
        m.put("ErrorEventApiKey", apiKey);
        m.put("ChainSDN", ConfigurationManager.getInstance().getAppProperty("ChainSDN"));
        m.put("KeyLoggingServiceURL", ConfigurationManager.getInstance().toMap().get("LoggingServiceURL"));
        return m;
    }

    private void awaitFiles(File dir, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (count(dir) != expected && System.currentTimeMillis() < end) {
            idleFor(50);
        }
        assertEquals(expected, count(dir));
        assertTrue(dir.isDirectory());
    }

    private static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }
}
