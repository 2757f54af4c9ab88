/*
 * Uploads one file by reading it into Base64 and taking its extension as the file type. Both go to
 * QueryUploadUtil, which calls the UploadPictureOrFileFromByte operation at the configured upload
 * URL.
 */
package com.dorremex.easysourcesdk.util.soapupload;

import com.dorremex.easysourcesdk.global.GlobalVar;

import java.io.File;

/**
 * SOAP上传工具类
 */

public class SOAPUpLoadUtils {


    public static String upload(File file) throws Exception {

        // The op query parameter names the operation at the same service address.
        String mURL = GlobalVar.UPLOAD_URL + "?op=UploadPictureOrFileFromByte";
        QueryUploadUtil mQueryUtil = new QueryUploadUtil("http://tempuri.org/", "UploadPictureOrFileFromByte", mURL,
                SoapFileUtil.getBase64String(file), SoapFileUtil.getFileType(file.getAbsolutePath()));

        return mQueryUtil.call();

    }

}
