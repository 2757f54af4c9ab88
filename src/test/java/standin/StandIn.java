package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Test helper: the stand-in server and the setting that points the app at it. */
public class StandIn {

    /** Starts the server once and points nb.server at it; call before the application starts. */
    public static NBServer start() throws Exception {
        System.setProperty("nb.server", "127.0.0.1");
        return NBServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
