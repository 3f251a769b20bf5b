package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.config.DownloadItemBase;
import app.config.MainApplication;
import app.config.RaldaLiaApp;
import raldalia.SyncService;
import server.StandInServer;
import telvorix.activities.ActivitySidaPointsPusher;

/**
 * Base of the tests: the stand-in server runs on a free loopback port and the app's one server
 * setting points at it. Robolectric makes a new Application and new files for each test but
 * keeps the classes' static state, so the app's process-wide flags start over here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer();
        server.start(0);
        System.setProperty(MainApplication.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startOver() {
        RaldaLiaApp.initialized = false;
        SyncService.running = false;
        ActivitySidaPointsPusher.activeProfile = null;
        RaldaLiaApp.defaultModel.cookie = "";
        DownloadItemBase[] modules = {RaldaLiaApp.profileModel, RaldaLiaApp.contentModel, RaldaLiaApp.syncModel,
                RaldaLiaApp.searchModel, RaldaLiaApp.notifyModel, RaldaLiaApp.socialModel};
        for (DownloadItemBase module : modules)
            module.initialized = false;
        RaldaLiaApp.dataModel.initialized = false;
    }

    /** Runs the main looper until the condition holds: requests run on background threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
