/*
 * Helpers that prepare a local file for the SOAP upload: read its bytes, encode them as Base64
 * text, and take the extension from its path.
 */
package com.dorremex.easysourcesdk.util.soapupload;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 功能描述: 工具类
 * <p>
 */

public class SoapFileUtil {

    /**
     * 直接读取字节输出流，读取失败时返回 null
     */
    public static byte[] readFileToByteArray(File file) {

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            // Reads 1024-byte chunks until read returns -1 at end of file. Only the n bytes
            // actually read are written, so a short last chunk adds no leftover bytes from earlier
            // reads.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            return bos.toByteArray();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Both streams are closed in finally whether reading succeeded or threw. Closing the
            // in-memory stream has no effect on the array already returned.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when opening or reading threw, so callers get null instead of an exception.
        return null;

    }

    /**
     * 创建字节读输出值
     */

    public static String getBase64String(File file) {
        // readFileToByteArray returns null when the file cannot be opened or read.
        byte[] bytes = readFileToByteArray(file);
        // Base64.DEFAULT breaks the output into lines of 76 characters.
        String strBase64 = new String(Base64.encode(bytes, Base64.DEFAULT));
        return strBase64;
    }


    public static String getFileType(String filePath) {
        String suffix = "";

        int slashIndex = filePath.lastIndexOf("/");
        int dotIndex = filePath.lastIndexOf(".");

        // The extension must come after the last slash and not at index 0. For example, "/a/b.jpg"
        // gives "jpg". "/a.b/c" gives "" because its dot is before the slash. A name with no dot,
        // or one ending in a dot, also gives "".
        if (dotIndex > 0 && dotIndex > slashIndex) {
            suffix = filePath.substring(dotIndex + 1, filePath.length());
        }

        return suffix;
    }


}
