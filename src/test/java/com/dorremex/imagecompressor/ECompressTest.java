/*
 * Checks that ECompress at grade 3 shrinks a large generated PNG, and that it reports a failure
 * for a file that does not exist. Both outcomes are caught by the listener and stored in a shared
 * array. The test reads that array straight after start() returns, so it relies on the listener
 * having been called by then.
 */
package com.dorremex.imagecompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorremex.imagecompressor.core.ECompress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ECompressTest {
    /**
     * Slot 0 holds the output path from onSuccess and slot 1 the failure message. Both slots live
     * for the whole test, so after the second compress call slot 0 still holds the first call's
     * path.
     */
    private final String[] result = new String[2];

    private void compress(File file) {
        Context context = RuntimeEnvironment.getApplication();
        ECompress.init(context).setGrade(3).loadFile(file).setListener(new ECompress.OnCompressListener() {
            @Override
            public void onSuccess(File out) {
                result[0] = out.getPath();
            }

            @Override
            public void onFailed(String msg) {
                result[1] = msg;
            }
        }).start();
    }

    @Test
    public void compressesAnImageAndFailsOnAMissingFile() throws Exception {
        // The source is 2600 pixels wide, and the test expects a 650-pixel-wide result at grade 3,
        // which is 2600 / 4.
        Bitmap bitmap = Bitmap.createBitmap(2600, 1300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        compress(file);
        assertNotNull(result[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and decodes no
        // pixels, so only the output's size is checked.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result[0], options);
        assertEquals(650, options.outWidth);

        compress(new File(file.getParent(), "missing.png"));
        // Only the prefix 文件不存在 is checked, so any detail added after it in the message still
        // passes.
        assertTrue(result[1].startsWith("文件不存在"));
    }
}
