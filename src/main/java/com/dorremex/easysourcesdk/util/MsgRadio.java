/*
 * Records voice clips from the microphone into AMR files under the radio cache directory, with a
 * dialog that shows the input level, and plays clips back with an animated icon. ShowAndStartRadio
 * must come before HideAndStopRadio. The first shows the dialog and starts the MediaRecorder. The
 * second hides the dialog, stops the recorder and returns the file path, or null for a clip under
 * 800 ms. While recording, a Runnable on recordHandler polls the amplitude every 200 ms and swaps
 * the dialog image. Playback keeps a single MediaPlayer in mPalyer, which play, stop, isPlaying
 * and the completion listener share.
 */
package com.dorremex.easysourcesdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorremex.easysourcesdk.R;
import com.dorremex.easysourcesdk.base.BaseApplication;
import com.dorremex.easysourcesdk.global.NBCachePath;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录制音频类
 **/
public class MsgRadio {

    // 录音文件
    private String mFileName;
    // 播放类
    private MediaPlayer mPalyer;
    // 录制对话框
    private Dialog mRecordDialog;
    // 录制类
    private MediaRecorder mRecorder;
    // 开始时间
    long startTime;

    // 结束时间
    long stopTime;

    // 录音长度 ms
    long pastTime = 0;

    private String PATH;

    private Activity activity;
    private ImageView dialogImg;

    private Handler recordHandler;
    private Runnable runnable;
    double voiceValue;

    public MsgRadio(Activity _activity) {

        activity = _activity;

        PATH = NBCachePath.getRadioCachePath(BaseApplication.getAppContext().get());

        // 音量与录制时长
        voiceValue = 0;
        pastTime = 0;
        // A Handler built without arguments uses the looper of the constructing thread, so the
        // level polling runs on that thread.
        recordHandler = new Handler();

        // 音量检测
        runnable = new Runnable() {
           @Override
           public void run() {
                // 获得音量 显示图片
                voiceValue = mRecorder.getMaxAmplitude();
                setDialogImage();
                //递归自己，间隔200ms
                recordHandler.postDelayed(this, 200);
            }
        };
    }

    public void ShowAndStartRadio() {

        // 弹出录制窗体
        if (mRecordDialog == null) {

            mRecordDialog = new Dialog(activity,
                    R.style.Dialogstyle);

        }

        // The layout is set again on each call, also when the dialog is reused, so dialogImg is
        // looked up fresh each time.
        mRecordDialog.setContentView(R.layout.dialog_record);

        dialogImg = (ImageView) mRecordDialog.findViewById(R.id.radio_img);

        mRecordDialog.show();

        // 开始录制
       startVoice();
    }

    public String HideAndStopRadio() {
        // 停止计时
        stopTime = System.currentTimeMillis();
        long passtime = stopTime - startTime;

        // 关闭录制窗体
        mRecordDialog.hide();

        // 停止录制
        return  stopVoice(passtime);
    }

    // 开始录音
    private void startVoice()
    {
        mFileName = PATH + UUID.randomUUID().toString() + ".amr";
        String sdState = Environment.getExternalStorageState();
        // An unmounted card or a failed mkdirs is only logged, and recording still goes ahead.
        if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
            Log.i("磁盘空间不足", "SD Card is not mounted,It is  " + sdState
                    + ".");
        }
        File directory = new File(mFileName).getParentFile();
        if (!directory.exists() && !directory.mkdirs()) {
            Log.i("找不到路径", "Path to file could not be created");
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mFileName);
        // 设置编码器
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("语音失败", "prepare() failed");
            // On failure the recorder is never started, the poll is not posted and startTime keeps
            // its old value. The later stop() then throws, and stopVoice treats the clip as too
            // short.
            return;
        }
        mRecorder.start();
        //开始计时
        startTime = System.currentTimeMillis();

        recordHandler.postDelayed(runnable, 200);
    }

    // 停止录音
    private String stopVoice(long passtime) {
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded: handled as a recording that is too short.
            passtime = 0;
        }
        mRecorder.release();
        mRecorder = null;
        // Removing the runnable ends the polling; otherwise the next tick would call
        // getMaxAmplitude on the null recorder.
        recordHandler.removeCallbacks(runnable);
        // A 650 ms clip deletes the file, shows a toast and returns null. A 2300 ms clip is kept,
        // and 2300 is stored in pastTime.
        if (passtime < 800) {
            // 删除计时器 删除录音 文件
            File file = new File(mFileName);
            if (file.exists()) {
                file.delete();
            }
            Toast.makeText(activity.getApplicationContext(), "录音时间太短请重新录制", Toast.LENGTH_SHORT)
                    .show();
            pastTime = 0;
            return  null;

        } else {

            Toast.makeText(activity.getApplicationContext(), "语音完成", Toast.LENGTH_SHORT)
                    .show();
            pastTime = passtime;
            return mFileName;
        }

    }

    public String getPastTime(){
        // Whole seconds, truncated: 2300 ms gives "2" and 999 ms gives "0".
        return "" + (int) (pastTime / 1000);
    }

    // 播放声音
    public void play(String path,final ImageView iv,final int resouse,final int stopResouse) throws IOException {
        // path为空且已有录音时，播放刚录制的语音; 都没有时不播放
        if ((path == null || "".equals(path)) && mFileName == null) return;
        if (mPalyer != null) mPalyer.release();
        // This branch is reached with a non-empty path, which is played. Otherwise the path is
        // empty and a recording exists, so mFileName is played; the early return above excludes
        // the case where both are missing.
        if (path != null && !"".equals(path) || mFileName == null){
            mPalyer = MediaPlayer.create(this.activity, Uri.parse(path));
        }else {
            mPalyer = MediaPlayer.create(this.activity, Uri.parse(mFileName));
        }

        mPalyer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the player frees itself and the icon is reset. iv must still hold the
                // AnimationDrawable set in onPrepared.
                mPalyer.release();
                mPalyer = null;
                AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
                anim.stop();
                iv.setImageResource(stopResouse);
            }
        });
        // MediaPlayer.create has already prepared the player, so playback starts right away.
        new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //开始播放
                mp.start();
                // This resource must be an AnimationDrawable, or the cast below throws
                // ClassCastException.
                iv.setImageResource(resouse);
                AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
                anim.start();
            }
        }.onPrepared(mPalyer);
    }

    public void stop(ImageView iv,int stopResouse){
        if (mPalyer!=null) {
            // A player that is not playing is left as it is, and the icon is not reset.
            if (mPalyer.isPlaying()) {
                mPalyer.stop();
                mPalyer.release();
                mPalyer = null;
                iv.setImageResource(stopResouse);
            }
        }
    }

    public boolean isPlaying(){
        if (mPalyer==null){
            return false;
        }
        if (mPalyer.isPlaying()){
            return true;
        }
        return false;
    }

    // 更改麦克风图标
    private void setDialogImage() {
        // The peak amplitude picks one of six images. Below 600 gives bmp1, 600 to under 3000
        // gives bmp2, and so on up to 12000 or more for bmp6; for example, 4500 shows bmp3.
        if (voiceValue < 600.0) {
            dialogImg.setImageResource(R.drawable.bmp1);
        } else if (voiceValue >= 600.0 && voiceValue < 3000.0) {
            dialogImg.setImageResource(R.drawable.bmp2);
        } else if (voiceValue >= 3000.0 && voiceValue < 6000.0) {
            dialogImg.setImageResource(R.drawable.bmp3);
        } else if (voiceValue >= 6000.0 && voiceValue < 9000.0) {
            dialogImg.setImageResource(R.drawable.bmp4);
        } else if (voiceValue >= 9000.0 && voiceValue < 12000.0) {
            dialogImg.setImageResource(R.drawable.bmp5);
        } else if (voiceValue >= 12000.0) {
            dialogImg.setImageResource(R.drawable.bmp6);
        }
    }

}
