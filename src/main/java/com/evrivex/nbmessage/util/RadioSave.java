/*
 * Downloads an audio file from a URL into the app's radio cache directory under a random UUID name
 * with an .amr extension, and returns that local path. SaveRadioFromURL opens the connection, logs
 * a warning when external storage is not mounted, creates the parent directories, and then hands
 * both streams to WriteRadio, which copies the data and closes them.
 */
package com.evrivex.nbmessage.util;

import android.os.Environment;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.NBCachePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class RadioSave {

    /**
     * Copies in 1024-byte chunks until end of stream, then closes both streams, also after an
     * IOException, which is only printed.
     */
    private static void WriteRadio(InputStream inputStream, OutputStream outputStream) {//将输入流写入输出流
        byte data[] = new byte[1024];
        int length = -1;
        try {
            while ((length = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, length);
            }
            inputStream.close();
            outputStream.close();

        } catch (
                IOException e
        ) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The returned path is built before any I/O, so it is returned even when the connection or the
     * copy fails; the caller cannot tell from the result alone whether the file exists.
     */
    public static String SaveRadioFromURL(String url) {
        String mFileName = null;
        // The file name is appended directly to this path, so the cache path needs to end with a
        // separator.
        String PATH= NBCachePath.getRadioCachePath(BaseApplication.getAppContext().get());
        try {
            mFileName = PATH + UUID.randomUUID().toString()+".amr";
            URL url1 = new URL(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url1.openConnection();
            InputStream inputStream = httpURLConnection.getInputStream();
            String state = Environment.getExternalStorageState();//获取sd卡的状态

            // An unmounted state is only logged and the download continues.
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                ELog.e("磁盘空间不足", "SD Card is not mounted,It is  " + state + ".");
            }
            // 创建一个文件
            File file = new File(mFileName).getParentFile();
            // A failed mkdirs is only logged; the FileOutputStream below then throws, and the
            // catch prints the error.
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    ELog.e("找不到路径", "Path to file could not be created");
                }
            }
            // 创建输出流
            OutputStream outputStream = new FileOutputStream(mFileName);
            // WriteRadio closes both streams, so nothing else closes them here.
            WriteRadio(inputStream, outputStream);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return mFileName;

    }
}
