/*
 * Downloads one URL into a file on a worker thread and reports each stage to an IDownLoadListener
 * under its tag. run connects, rejects the download unless the server's content length equals the
 * expected size, and then streams 1 KB chunks into a file from FileUtil.createFile, reporting a
 * percentage after every read. cancel can be called from another thread: it sets volatile flags
 * that run checks before starting and after each write, and it calls onCancel on the thread that
 * cancels.
 */
package com.evrivex.nbmessage.util.filemanager;

import android.support.annotation.NonNull;

import com.dorremex.easysourcesdk.util.FileUtil;
import com.dorremex.easysourcesdk.util.IDownLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载runnable
 */
public class DownloadFileRunnable implements Runnable {
    private IDownLoadListener callBack;
    private int size;
    private String address;
    private String fileName;
    private String urlStr;
    private String tag;
    /**
     * Checked after each chunk is written, so a cancelled download stops leaving a partial file
     * and sends no onEnd.
     */
    private volatile boolean isCancel=false;
    /**
     * Checked once when run starts, so a task cancelled while still queued does no network work.
     */
    private volatile boolean isFistCancel=false;
    private FileUtil manager;
    public DownloadFileRunnable(@NonNull String address, @NonNull String fileName, @NonNull String url,String tag,int size,IDownLoadListener callBack){
      this.address=address;
       this.fileName=fileName;
        this.urlStr=url;
        this.size=size;
        this.callBack=callBack;
        this.tag=tag;
        this.manager=new FileUtil();
    }
    @Override
    public void run() {
        if(isFistCancel){//直接取消了将无需执行
            return;
        }
        HttpURLConnection urlConnection = null;
        InputStream bis = null;
        FileOutputStream fos = null;
        try {
            // A blank URL ends the task with no callback at all.
            if(urlStr.trim().isEmpty()){
                return;
            }
            URL url = new URL(urlStr);
            urlConnection= (HttpURLConnection) url.openConnection();
            urlConnection .connect();
            // 获取文件大小
            int fileLength = urlConnection.getContentLength();
            // The sizes must match exactly; an unknown length, which getContentLength reports as
            // -1, fails here as well.
            if(fileLength!=size){
                if(callBack!=null){
                    callBack.onFail(tag,"目标文件出错");
                }
                return;
            }
            // 获取输入流
            bis = urlConnection.getInputStream();
            // 创建一个文件
            File file = manager.createFile(address,fileName);
            // 实例化文件写入输出流
            fos=new FileOutputStream(file);

            // 缓冲字节数
            byte[] buffer = new byte[1024];
            int len=0;
            // 当前写入的字节数
            int writeLength=0;
            if(callBack!=null){
                callBack.onStart(tag);
            }
            while(true){
                len = bis.read(buffer);
                // read returns -1 at end of stream, so only non-negative counts are added to the
                // total.
                writeLength+=Math.max(len, 0);
                // For example, 512 of 2048 bytes gives 25; one last progress is reported for the
                // final read before onEnd.
                int length= (int) ((float)writeLength/fileLength*100);
                if(callBack!=null){
                    callBack.onProgress(tag,length);
                }
                // Zero or -1 from read both count as finished.
                if(len<=0){
                    if(callBack!=null){
                        callBack.onEnd(tag);
                    }
                    return;
                }
                fos.write(buffer,0,len);
                if(isCancel){
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(callBack!=null){
                callBack.onFail(tag,"下载失败");
            }
        } finally {
            // The file, the stream and the connection are released on every way out.
            try {
                if (fos != null) fos.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * 停止线程的方法
     */
    public synchronized void cancel() {
        //最简单的完全停止线程
        isCancel=true;
        isFistCancel=true;
        if(callBack!=null){
            callBack.onCancel(tag);
        }
    }

    public  String getTag(){
        return tag;
    }
}
