/*
 * Sends one SOAP 1.1 request to a .NET web service and returns the reply as text. The request
 * carries a Base64 file body under "filebytes" and a file type under "FileType". The constructor
 * stores every part of the request. call() builds the envelope, posts it to the WSDL address and
 * reads back the response. Any failure is logged and replaced by a fixed error string, so call()
 * does not throw it.
 */
package com.dorremex.easysourcesdk.util.soapupload;

import com.dorremex.easylinkingutils.utils.ELog;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 功能描述: SOAP上传工具类
 * <p>
 */

public class QueryUploadUtil {
    private String mNameSpace;
    private String mFunctionName;
    private String mWSDL;
    private String mBase64String;
    private String mFileType;

    public QueryUploadUtil(String nameSpace, String functionName, String WSDL, String base64String, String fileType) {
        mNameSpace = nameSpace;
        mFunctionName = functionName;
        mWSDL = WSDL;
        mBase64String = base64String;
        mFileType = fileType;
    }

    public String call() throws Exception {
        String rpc = "";
        boolean debug = false;
        try {
            SoapObject request = new SoapObject(mNameSpace, mFunctionName);
            request.addProperty("filebytes", mBase64String);
            request.addProperty("FileType", mFileType);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = request;
            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(mWSDL);
            ht.debug = debug;
            ht.call(mNameSpace + mFunctionName, envelope);
            // String.valueOf turns a null response into the text "null" rather than failing.
            rpc = String.valueOf(envelope.getResponse());
        } catch (Exception e) {
            ELog.e("QueryUploadUtil",e.getLocalizedMessage());
            rpc = "上传错误";
        }
        return rpc;
    }
}
