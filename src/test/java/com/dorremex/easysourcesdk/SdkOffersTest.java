/*
 * Exercises SDK pieces under Robolectric against the NBServer returned by StandIn.start(). It
 * covers picture upload with progress and reuse of earlier results, the pick grid's add, delete
 * and select callbacks, download rows and their buttons, tag-based cancelling in
 * MThreadPoolExecutor, voice playback and location caching. setUp gives each test mounted external
 * storage, a logged-in user and a live Activity. Several checks poll with await because results
 * arrive on callbacks.
 */
package com.dorremex.easysourcesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.model.LoginBean;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.EasyLinkFileUtil;
import com.dorremex.easysourcesdk.util.MsgRadio;
import com.dorremex.easysourcesdk.util.PicUpLoadUtils;
import com.dorremex.easysourcesdk.view.pickgridview.OnItemSelectCallback;
import com.dorremex.easysourcesdk.view.pickgridview.PickGridView;
import com.dorremex.easysourcesdk.view.pickgridview.SelectedItem;
import com.dorremex.imagecompressor.bean.ImgCompressPath;
import com.evrivex.nbenterprise.db.LocationDB;
import com.evrivex.nbenterprise.location.DefaultListener;
import com.dorremex.easysourcesdk.util.IDownLoadListener;
import com.evrivex.nbmessage.download.DownloadAdapter;
import com.evrivex.nbmessage.util.filemanager.DownloadFileRunnable;
import com.evrivex.nbmessage.util.filemanager.MThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.NBServer;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SdkOffersTest {
    private Activity activity;

    @Before
    public void setUp() {
        // External storage is marked mounted so that pictures and download files can be written
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginBean user = new LoginBean();
        user.setPhone("13800000001");
        // The global user is set because download rows are kept per user, as the last steps of the
        // adapter test show.
        GlobalVar.setGlobalUserInfo(user);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a 40 by 40 picture of one color into external storage and returns its path.
     */
    private static String picture(String name, int color) throws Exception {
        return StandIn.picture(new File(Environment.getExternalStorageDirectory(), name), 40, 40, color).getPath();
    }

    /** Uploads as a caller would; returns the result, with the progress reported before it. */
    private static List<ImgCompressPath> upload(List<String> paths, final List<Float> progress) throws Exception {
        // A one-slot holder, since the callback can only write through an effectively final
        // reference.
        final List<List<ImgCompressPath>> done = new ArrayList<>();
        new PicUpLoadUtils.Builder()
                .setUpLoadUrl("http://127.0.0.1:8888/api/upload/images")
                .setOriginList(paths)
                .build()
                .setOnCallback(new PicUpLoadUtils.OnCallback() {
                    public void onProgress(float value) {
                        progress.add(value);
                    }

                    public void onComplete(List<ImgCompressPath> list) {
                        done.add(list);
                    }

                    public void onError(String errorMsg) {
                        throw new AssertionError(errorMsg);
                    }

                    public void onCancel() {
                    }
                })
                .startUpLoad();
        // Blocks until onComplete has fired, then hands back the first and only result list.
        await(() -> !done.isEmpty());
        return done.get(0);
    }

    @Test
    public void picUploadReportsProgressAndIsCached() throws Exception {
        NBServer server = StandIn.start();
        List<String> paths = Arrays.asList(picture("up-a.png", Color.RED), picture("up-b.png", Color.BLUE));
        // Counted first, so the later checks see only the files this test adds.
        int stored = server.files.size();
        List<Float> progress = new ArrayList<>();
        List<ImgCompressPath> first = upload(paths, progress);
        assertEquals(2, first.size());
        assertTrue(first.get(0).getImgUrl().startsWith("images/"));
        assertEquals(paths.get(1), first.get(1).getOriginalPath());
        // The last progress value lies in the range (0, 100].
        assertTrue(progress.get(progress.size() - 1) > 0 && progress.get(progress.size() - 1) <= 100);
        // Two pictures give two new stored files.
        assertEquals(stored + 2, server.files.size());

        // Uploading the same paths again returns the same URLs and stores nothing new.
        List<ImgCompressPath> again = upload(paths, new ArrayList<Float>());
        assertEquals(first.get(0).getImgUrl(), again.get(0).getImgUrl());
        assertEquals(first.get(1).getImgUrl(), again.get(1).getImgUrl());
        assertEquals(stored + 2, server.files.size());
    }

    @Test
    public void pickGridAddsUpToItsLimitRemovesAndSelects() throws Exception {
        final List<String> calls = new ArrayList<>();
        PickGridView grid = new PickGridView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(grid);
        // Limits the grid to two pictures.
        grid.setItemCount(2);
        grid.setOnItemSelectCallback(new OnItemSelectCallback() {
            public void onAddCall() {
                calls.add("add");
            }

            public void onDeleteCall() {
                calls.add("delete");
            }

            public void onSelectCall(int index, List<SelectedItem> selectList) {
                calls.add("select " + index + " of " + selectList.size());
            }
        });
        grid.showView();
        // With nothing picked, the only cell is the add cell, and its delete icon is hidden;
        // clicking it fires onAddCall.
        assertEquals(1, grid.getAdapter().getCount());
        View plus = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.GONE, plus.findViewById(R.id.iv_delet).getVisibility());
        plus.performClick();

        grid.addItems(Arrays.asList(picture("g1.png", Color.GREEN), picture("g2.png", Color.YELLOW)));
        assertEquals(2, grid.getItemCount());
        // At the limit of two the add cell is gone, so the adapter shows exactly the two pictures.
        assertEquals(2, grid.getAdapter().getCount());
        // The first picture's delete icon fires onDeleteCall and drops that picture, leaving one.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_delet).performClick();
        assertEquals(1, grid.getItemCount());
        // Clicking the remaining picture reports index 0 of a one-item selection.
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(Arrays.asList("add", "delete", "select 0 of 1"), calls);
    }

    @Test
    public void downloadAdapterShowsRowsAndItsButtonsAct() throws Exception {
        DownloadFileDB db = new DownloadFileDB();
        // A fresh chat id keeps these rows apart from rows that other runs left in the same
        // database.
        String chat = "dl-" + System.nanoTime();
        db.writeRequest("running.pdf", "t1", "pdf", 1, chat, 10L, "http://127.0.0.1:8888/upload/app/r", "tag-r-" + chat);
        // Row one is marked as downloading.
        db.downloading("tag-r-" + chat);
        db.writeRequest("done.pdf", "t2", "pdf", 2, chat, 10L, "http://127.0.0.1:8888/upload/app/d", "tag-d-" + chat);
        // Row two gets a local name and is marked successful, and an empty file is created under
        // that name in the EasyLinkFileUtil folder.
        db.updateLocationName("tag-d-" + chat, "done-" + chat + ".pdf");
        db.downloadSuccess("tag-d-" + chat);
        new FileOutputStream(EasyLinkFileUtil.singleton().getEasyLinkFilePath() + "done-" + chat + ".pdf").close();
        db.writeRequest("broken.pdf", "t3", "pdf", 3, chat, 10L, "http://127.0.0.1:8888/upload/app/b", "tag-b-" + chat);
        // Row three is marked as failed.
        db.downloadFail("tag-b-" + chat);
        List<DownloadInfo> rows = new ArrayList<>();
        // getAllList returns every row, so only this chat's rows are kept, in the order they were
        // written.
        for (DownloadInfo info : db.getAllList()) {
            if (chat.equals(info.getChatId())) {
                rows.add(info);
            }
        }
        DownloadAdapter adapter = new DownloadAdapter(activity, rows);
        FrameLayout parent = new FrameLayout(activity);
        String[] statuses = new String[3];
        for (int i = 0; i < 3; i++) {
            statuses[i] = ((TextView) adapter.getView(i, null, parent).findViewById(R.id.ll_ll_tv_status)).getText().toString();
        }
        // Each row's status label follows its state: downloading, done, failed.
        assertEquals("[正在下载, 已下载, 下载失败]", Arrays.toString(statuses));

        // The finished row's button opens its local file with an ACTION_VIEW intent.
        adapter.getView(1, null, parent).findViewById(R.id.ll_tv_download_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("done-" + chat + ".pdf"));

        // The failed row's button requests the file again; checkStatus for that url, chat and type
        // then reads 5.
        adapter.getView(2, null, parent).findViewById(R.id.ll_tv_download_btn).performClick();
        assertEquals(5, db.checkStatus("http://127.0.0.1:8888/upload/app/b", chat, 3));
        // The running row's button offers to cancel.
        assertEquals("点击取消", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.ll_tv_download_btn)).getText().toString());

        // Under a second user, a request for the finished row's url, chat and type reads back 5,
        // the same as a fresh retry, so the first user's success is not shared.
        LoginBean other = new LoginBean();
        other.setPhone("13800000002");
        GlobalVar.setGlobalUserInfo(other);
        db.writeRequest("done.pdf", "t4", "pdf", 2, chat, 10L, "http://127.0.0.1:8888/upload/app/d", "tag-d2-" + chat);
        assertEquals(5, db.checkStatus("http://127.0.0.1:8888/upload/app/d", chat, 2));
    }

    @Test
    public void downloadPoolCancelsAQueuedTaskByTag() throws Exception {
        // The server serves 3000 bytes under pool-file; the second task's name has no file behind
        // it.
        StandIn.start().files.put("pool-file", new byte[3000]);
        final List<String> heard = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        IDownLoadListener listener = new IDownLoadListener() {
            public void onStart(String tag) {
                heard.add("start " + tag);
            }

            public void onProgress(String tag, int length) {
                progress.add(length);
            }

            public void onEnd(String tag) {
                heard.add("end " + tag);
            }

            public void onFail(String tag, String msg) {
                heard.add("fail " + tag);
            }

            public void onCancel(String tag) {
                heard.add("cancel " + tag);
            }
        };
        // One worker and an unbounded queue, so tasks run strictly one at a time, in order.
        MThreadPoolExecutor pool = new MThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        final CountDownLatch hold = new CountDownLatch(1);
        // Blocks the only worker on a latch, which keeps both downloads queued while cancel runs.
        pool.execute(new Runnable() {
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        String dir = activity.getCacheDir().getPath();
        pool.execute(new DownloadFileRunnable(dir, "a", "http://127.0.0.1:8888/upload/app/pool-file", "keep", 3000, listener));
        pool.execute(new DownloadFileRunnable(dir, "b", "http://127.0.0.1:8888/upload/app/none", "drop", 1, listener));
        // Removes the queued drop task, leaving only keep in the queue.
        pool.cancel("drop");
        assertEquals(1, pool.getQueue().size());
        // Frees the worker; shutdown still lets the queued task finish, and awaitTermination waits
        // for it.
        hold.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // Only the kept task reported anything; the dropped one never started and produced no
        // cancel callback.
        assertEquals(Arrays.asList("start keep", "end keep"), heard);
        // Progress never goes down, and it ends at 100.
        StandIn.assertNeverFalls(progress);
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void msgRadioPlaysARecording() throws Exception {
        File recording = new File(activity.getCacheDir(), "voice.amr");
        recording.createNewFile();
        Uri uri = Uri.parse(recording.getPath());
        // Registers a 1500 ms duration for this file so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1500, 0));
        MsgRadio radio = new MsgRadio(activity);
        ImageView icon = new ImageView(activity);
        radio.play(recording.getPath(), icon, android.R.drawable.stat_sys_download, android.R.drawable.ic_media_play);
        assertTrue(radio.isPlaying());
        // stop ends playback at once.
        radio.stop(icon, android.R.drawable.ic_media_play);
        assertTrue(!radio.isPlaying());

        // The sequence is play, wait 1000 ms, play again, wait 600 ms. That is 1600 ms since the
        // first start, longer than the 1500 ms file, so still playing means the second play
        // restarted from the beginning rather than toggling off or continuing.
        radio.play(recording.getPath(), icon, android.R.drawable.stat_sys_download, android.R.drawable.ic_media_play);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        radio.play(recording.getPath(), icon, android.R.drawable.stat_sys_download, android.R.drawable.ic_media_play);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(radio.isPlaying());
    }

    @Test
    public void defaultListenerCachesFixesAndSkipsNone() {
        DefaultListener listener = new DefaultListener();
        // A location reading at 0, 0 is not cached: the stored last location is either absent or
        // at a different latitude.
        listener.onReceiveLocation(new BDLocation(0, 0));
        LatLng last = new LocationDB().getLastLocation();
        assertTrue(last == null || last.latitude != 0);
        // A real reading is stored and can be read back through a new LocationDB.
        listener.onReceiveLocation(new BDLocation(29.87, 121.55));
        assertEquals(121.55, new LocationDB().getLastLocation().longitude, 1e-9);
    }
}
