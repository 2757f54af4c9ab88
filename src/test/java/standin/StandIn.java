/*
 * Gathers helpers for the Robolectric tests: starting NBServer, creating a service the app asked
 * for, and a media provider for camera output. Others write test pictures and QR codes, choose a
 * file in the file dialog, find views, start requested activities and wait on the main looper.
 * started and startRequestedService consume Robolectric's queues of started activities and
 * services, so each queued intent can be taken only once.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: the stand-in server, the setting that points the app at it, and screen steps. */
public class StandIn {

    /** Starts the server once (the build points nb.server at 127.0.0.1). */
    public static NBServer start() throws Exception {
        // Called from both @Before and @BeforeClass methods, so it has to tolerate repeated calls.
        return NBServer.ensureStarted();
    }

    /** Creates the service that the application asked to start, as Android would. */
    public static ServiceController<? extends Service> startRequestedService() throws Exception {
        // Takes the next queued service intent; it fails with NullPointerException if the app
        // started none.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The class is found through the package manager, so an implicit intent works as long as
        // the manifest declares a matching service.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(asked, 0).serviceInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
        // Only create() runs, not onStartCommand; callers drive any further lifecycle steps.
        return Robolectric.buildService(type, asked).create();
    }

    /**
     * The device's media store, which Robolectric has not: an app that targets SDK 22 hands a camera
     * a file:// address, and Android turns it into a content address through scan_file.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static and never cleared, so indexes keep growing across calls and an address stays
         * valid for the whole run.
         */
        private static final List<String> files = new ArrayList<>();

        public static void install() {
            // Registers the provider under the media authority, so content addresses with that
            // authority reach it.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        }

        /**
         * Records the path and answers with a content address ending in the path's index. The
         * first call ends in 0, and file() maps that back to the first path; the method name is
         * not checked.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            files.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
            return out;
        }

        /** The file behind a content address that scan_file gave. */
        public static File file(Uri uri) {
            // Parses the last path segment as the index into files; a segment that is not a number
            // throws NumberFormatException.
            return new File(files.get(Integer.parseInt(uri.getLastPathSegment())));
        }

        /**
         * Only call is used; the other operations give empty answers.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A solid picture of the given colour, written as a PNG. */
    public static File picture(File file, int width, int height, int color) throws Exception {
        // For example, picture(f, 20, 20, Color.GREEN) writes a solid green 20 by 20 PNG to f.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(file, bitmap);
    }

    /** A QR code holding the text, written as a PNG in the cache folder. */
    public static File qr(String text) throws Exception {
        // The matrix is 200 by 200 like the bitmap, so each bit maps to one pixel: set bits become
        // black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Always the same cache file, so a second call overwrites the first code.
        return png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png"), bitmap);
    }

    private static File png(File file, Bitmap bitmap) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 is ignored and the pixels are kept exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Chooses a file in the file dialog, as a tap on it would. */
    public static void choose(FilePickerDialog dialog, String path) throws Exception {
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(dialog)).onSelectedFilePaths(new String[]{path});
    }

    /** Fails when a progress report is lower than the one before it. */
    public static void assertNeverFalls(List<Integer> progress) {
        // Starts at 1 so each value is compared with the one before it. Equal values pass, so [10,
        // 40, 40, 90] passes and [10, 5] fails, while empty and single-item lists always pass.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress " + progress, progress.get(i) >= progress.get(i - 1));
        }
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so slow background work counts against the 10 s while
        // the looper clock moves 100 ms a step.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Advancing the looper clock runs posts that fall due within the next 100 ms; the
            // short sleep gives threads outside the looper real time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the last startActivity asked for. */
    public static <T extends Activity> T started(Class<T> type) {
        // Consumes the queued intent, so a second call for the same start fails with
        // NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the returned
        // screen is ready for clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view under root whose text is the given text. */
    public static View withText(View root, String text) {
        // Only TextView and its subclasses, such as Button, can match by text, and the comparison
        // is exact.
        return find(root, View.class, text);
    }

    /** The first view under root of the given type. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        // Checks the root before its children, depth first, so the outermost and earliest match
        // wins; when text is null, the type alone decides.
        if (type.isInstance(root) && (text == null
                || root instanceof TextView && text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing under root matches, so a caller that clicks the result fails with
        // NullPointerException.
        return null;
    }
}
