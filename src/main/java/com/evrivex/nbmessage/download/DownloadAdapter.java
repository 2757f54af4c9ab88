/*
 * Binds a list of download records to rows that show a type icon, the file name, the size and a
 * button whose action depends on the record's status. Downloads run through the shared
 * FileManager. Each getView call inflates a fresh row and gives the record's MListener the new
 * holder, tag and position. It then registers that listener again with the manager under the
 * record's tag. Download callbacks and button clicks end in a reload from DownloadFileDB followed
 * by notifyDataSetChanged, which redraws the list. The list passed in is held by reference and
 * changed directly.
 */
package com.evrivex.nbmessage.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.FileUtils;
import com.dorremex.easylinkingutils.utils.TimeUtils;
import com.dorremex.easysourcesdk.R;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.EasyLinkFileUtil;
import com.dorremex.easysourcesdk.util.IDownLoadListener;
import com.dorremex.easysourcesdk.util.MimeTypeUtils;
import com.dorremex.easysourcesdk.view.numberprogress.NumberProgressBar;
import com.evrivex.nbmessage.util.filemanager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

    private static final String TAG = "DownloadAdapter";
    /**
     * Held by reference, not copied, so deleteFile and the reload methods change the caller's list
     * too.
     */
    private List<DownloadInfo> downloadInfos;
    private Context context;
    private FileManager manager;
    /**
     * Holds each record's status, tag, names and time; every reload looks a record up by its url,
     * chat id and message id.
     */
    private DownloadFileDB db;

    public DownloadAdapter(Context _context, List<DownloadInfo> _downloadInfos) {
        context = _context;
        downloadInfos = _downloadInfos;
        manager = FileManager.singleton();
        db = new DownloadFileDB();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of throwing.
        return downloadInfos == null ? 0 : downloadInfos.size();
    }

    @Override
    public DownloadInfo getItem(int position) {
        return downloadInfos == null ? null : downloadInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift when deleteFile removes an earlier row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call makes a new holder and a new inflated view and ignores convertView, so every
        // bind starts from the layout's default text and visibility.
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
        // 找到对应的控件
        viewHolder.imageView = (ImageView) view.findViewById(R.id.left_imageView);
        viewHolder.fileName = (TextView) view.findViewById(R.id.ll_ll_tv_file_name);
        viewHolder.fileSize = (TextView) view.findViewById(R.id.ll_ll_tv_file_size);
        viewHolder.downloadTime = (TextView) view.findViewById(R.id.ll_ll_tv_time);
        viewHolder.numberProgressBar = (NumberProgressBar) view.findViewById(R.id.download_progress);
        viewHolder.btnDownload = (TextView) view.findViewById(R.id.ll_tv_download_btn);
        viewHolder.status = (TextView) view.findViewById(R.id.ll_ll_tv_status);
        // 获取view里面显示的数据
        DownloadInfo info = getItem(position);
        viewHolder.imageView.setImageResource(getIcon(info.getSuffix()));
        viewHolder.fileName.setText(info.getOriginalName());
        viewHolder.fileSize.setText(FileUtils.FormetFileSize(info.getSize()));
        viewHolder.downloadTime.setVisibility(View.GONE);
        viewHolder.numberProgressBar.setVisibility(View.GONE);
        // 当监听者未被设置时,设置默认监听者
        if (info.getListener() == null) {
            info.setListener(new MListener(info.getTag(), viewHolder, position));
        } else {// 当监听者被设置过了,判断监听者中对应的信息是否正确:viewholder,tag,position
            // Holders are compared by identity, and a fresh holder is made above on every call, so
            // this branch hands the listener the new holder on each rebind; progress updates then
            // reach the row that is on screen.
            if (!((MListener) info.getListener()).getViewHolder().equals(viewHolder)) {
                ((MListener) info.getListener()).setViewHolder(viewHolder);
            }
            // The tag can change after a new request or a reload from the database, and the
            // callbacks ignore events whose tag does not match the one stored here.
            if (!((MListener) info.getListener()).getTag().equals(info.getTag())) {
                ((MListener) info.getListener()).setTag(info.getTag());
            }

            if (((MListener) info.getListener()).getPosition() != position) {
                ((MListener) info.getListener()).setPosition(position);
            }
        }

        // On each bind the listener is removed and added again under the record's current tag, so
        // the manager is given the listener that was just updated.
        manager.unRegisterListener(info.getTag());
        manager.registerListener(info.getTag(), info.getListener());


        // Status codes: 1 downloading, 2 downloaded, 3 failed, 4 file lost, 5 waiting. Any other
        // value has no branch, so the row keeps the layout defaults and its button gets no click
        // handler.
        switch (info.get_status()) {
            case 1:
                viewHolder.downloading();
                viewHolder.btnDownload.setOnClickListener(cancelClick(position, info.getTag()));
                break;
            case 2:
                // Only the downloaded state formats the time with DEFAULT_SDF9; the failed and
                // lost states use the utility's default pattern.
                viewHolder.downloadSuccess(TimeUtils.milliseconds2String(info.getTime(), TimeUtils.DEFAULT_SDF9));
                viewHolder.btnDownload.setOnClickListener(openFileClick(position,info.getLocationName()));
                break;
            case 3:
                viewHolder.downloadFail(TimeUtils.milliseconds2String(info.getTime()));
                viewHolder.btnDownload.setOnClickListener(downloadClick(position));
                break;
            case 4:
                viewHolder.fileLost(TimeUtils.milliseconds2String(info.getTime()));
                viewHolder.btnDownload.setOnClickListener(downloadClick(position));
                break;
            case 5:
                viewHolder.downloadWait();
                viewHolder.btnDownload.setOnClickListener(cancelClick(position, info.getTag()));
                break;
        }
        return view;
    }

    /**
     * Restarts the download for a failed or lost row. It sends the record's fields to FileManager,
     * stores the tag that comes back, marks the row as waiting (5) and reloads it.
     */
    private View.OnClickListener downloadClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DownloadInfo info = downloadInfos.get(position);
                    // The size goes over as a string, so 2048 becomes "2048". The record's
                    // existing listener is passed along with the request.
                    String tag = manager.requestMessage(
                            info.getOriginalName(),
                            info.getUrl(),
                            info.get_M_id(),
                            info.getSuffix(),
                            info.getChatId(),
                            info.getSize() + "",
                            info.getListener()
                    );
                    downloadInfos.get(position).setTag(tag);
                    downloadInfos.get(position).set_status(5);
                    // The reload overwrites every field with what DownloadFileDB holds for this
                    // url, chat id and message id, including the tag and status set just above.
                    updateInfoDownload(position);
                }catch (Exception e){
                    // Any failure, an out-of-range position included, is only printed, and the row
                    // stays as it was.
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Opens a downloaded file with another app. When the file is no longer on disk, it reconciles
     * the database with the files instead and redraws the row from the database.
     */
    private View.OnClickListener openFileClick(final int position,final String locationName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The path is the EasyLink download directory, then "/", then the stored local
                    // name, so a directory "/x" and a name "a.pdf" give "/x/a.pdf".
                    final String filePath = EasyLinkFileUtil.singleton().getEasyLinkFilePath()+"/"+locationName;
                    //检查本地文件是否存在
                    if (!EasyLinkFileUtil.singleton().isDownloadFileExists(locationName)) {
                        //本地无实际文件，校验数据库与文件并刷新该项
                        FileManager.singleton().checkDbAndFile();
                        EToastUtils.makeText("本地文件已经失效，请重新下载");
                        updateInfo(position);
                    } else {
                        //本地有实际文件，用外部程序打开
                        File file = new File(filePath);
                        Intent intent = new Intent();
                        // Needed because context may not be an Activity, and starting an activity
                        // from a non-Activity context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        // The MIME type decides which installed apps can take the view intent.
                        String type = MimeTypeUtils.getMIMEType(file);
                        intent.setDataAndType(Uri.fromFile(file), type);
                        context.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // Thrown when no installed app accepts the file's type; the toast asks the
                    // user to open the file with a reader app.
                    EToastUtils.makeText("请使用阅读软件后打开本文件.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


    }

    /**
     * Cancels with the tag read from the list at click time, so a tag changed by a later reload is
     * the one that gets cancelled.
     */
    private View.OnClickListener cancelClick(final int position, final String downloadTag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.cancel(downloadInfos.get(position).getTag());
            }
        };
    }

    /**
     * Deletes the record's file through FileManager, removes the record from the list and redraws.
     * Later rows move up by one. An out-of-range position throws in get before anything is deleted
     * or removed.
     */
    public void deleteFile(int position) {
        FileManager.singleton().deleteFile(downloadInfos.get(position));
        downloadInfos.remove(position);
        notifyDataSetChanged();
    }

    /**
     * @param fileFormat 文件后缀
     **/
    private int getIcon(String fileFormat) {
        // Matching uses contains and the first hit wins, so "docx" already matches "doc" and
        // "pptx" matches "ppt". "txt" and "text" get the text icon.
        // A null suffix throws.
        return fileFormat.contains("doc") || fileFormat.contains("docx")
                ? R.drawable.message_icon_msg_file_word
                : fileFormat.contains("ppt") || fileFormat.contains("pptx")
                ? R.drawable.message_icon_msg_file_ppt
                : fileFormat.contains("xlsx") || fileFormat.contains("xls")
                ? R.drawable.message_icon_msg_file_excle
                : fileFormat.contains("pdf")
                ? R.drawable.message_icon_msg_file_pdf
                : fileFormat.contains("text") || fileFormat.contains("txt")
                ? R.drawable.message_icon_msg_file_text
                : R.drawable.message_icon_msg_file_other;
    }


    /**
     * Holds one row's views. Each state method sets the button label, the status text and the
     * visibility of the time and the progress bar together, so a state change never leaves a mix
     * of old and new settings.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView fileName;
        TextView fileSize;
        TextView status;
        TextView downloadTime;
        NumberProgressBar numberProgressBar;
        TextView btnDownload;

        /**
         * Waiting: the button offers cancel, and neither the time nor the progress bar is shown.
         */
        public void downloadWait() {
            btnDownload.setText("点击取消");
            status.setText("等待下载");
            downloadTime.setVisibility(View.GONE);
            numberProgressBar.setVisibility(View.GONE);
        }

        /**
         * The only state that shows the progress bar; MListener.onProgress fills it in.
         */
        public void downloading() {
            btnDownload.setText("点击取消");
            status.setText("正在下载");
            downloadTime.setVisibility(View.GONE);
            numberProgressBar.setVisibility(View.VISIBLE);
        }

        public void downloadCancel() {
            btnDownload.setText("重新下载");
            status.setText("下载取消");
            downloadTime.setVisibility(View.GONE);
            numberProgressBar.setVisibility(View.GONE);
        }

        /**
         * Downloaded: the button opens the file, and the finish time is shown.
         */
        public void downloadSuccess(String time) {
            btnDownload.setText("打开文件");
            status.setText("已下载");
            downloadTime.setText(time);
            downloadTime.setVisibility(View.VISIBLE);
            numberProgressBar.setVisibility(View.GONE);
        }

        public void downloadFail(String time) {
            btnDownload.setText("重新下载");
            status.setText("下载失败");
            downloadTime.setText(time);
            downloadTime.setVisibility(View.VISIBLE);
            numberProgressBar.setVisibility(View.GONE);
        }

        public void fileLost(String time) {
            btnDownload.setText("重新下载");
            status.setText("文件失效");
            downloadTime.setText(time);
            downloadTime.setVisibility(View.VISIBLE);
            numberProgressBar.setVisibility(View.GONE);
        }


    }

    /**
     * Download callback for one record. It holds the row's tag, holder and position, and getView
     * refreshes all three on each bind, so callbacks act on the row that currently shows the
     * record.
     */
    private class MListener implements IDownLoadListener {

        String tag;
        ViewHolder viewHolder;
        int position;

        public MListener(String _tag, ViewHolder _viewHolder, int _position) {
            tag = _tag;
            viewHolder = _viewHolder;
            position = _position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public ViewHolder getViewHolder() {
            return viewHolder;
        }

        public void setViewHolder(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onStart(String _tag) {
            // Unlike the other callbacks, start reloads the row without checking the tag.
            updateInfo(position);
        }

        @Override
        public void onProgress(String _tag, int percentage) {
            ELog.e("this.tag", tag);
            ELog.e("tag", _tag);
            // Only the bar is moved here, with no reload or redraw, so each progress event costs a
            // single view update.
            if (tag.equals(_tag)) {
                viewHolder.numberProgressBar.setProgress(percentage);
            }
        }

        @Override
        public void onEnd(String _tag) {
            // End, failure and cancel all reload the row from the database, which sets the final
            // status and the matching button.
            if (tag.equals(_tag)) {
                updateInfo(position);
            }

        }

        @Override
        public void onFail(String _tag, String status) {
            if (tag.equals(_tag)) {
                updateInfo(position);
            }

        }

        @Override
        public void onCancel(String _tag) {
            if (tag.equals(_tag)) {
                updateInfo(position);
            }

        }
    }

    private void updateInfo() {
        List<DownloadInfo> newInfos = new ArrayList<>();
        newInfos.addAll(downloadInfos);
        downloadInfos.clear();
        downloadInfos.addAll(newInfos);
        notifyDataSetChanged();
    }

    /**
     * Reloads one record in place from DownloadFileDB, keyed by its current url, chat id and
     * message id, so the object stays at its position and keeps its listener.
     */
    private void updateInfo(int position) {
        DownloadInfo info = downloadInfos.get(position);
        // Captured before the copy and set back after it, because the database record's listener
        // is not copied over; this way the row keeps its MListener.
        IDownLoadListener listener = downloadInfos.get(position).getListener();
        // A null result here would throw on the first copy below.
        DownloadInfo newInfo = db.getInfo(info.getUrl(), info.getChatId(), info.get_M_id());
        downloadInfos.get(position).setLocationTempPath(newInfo.getLocationTempPath());
        downloadInfos.get(position).setOriginalName(newInfo.getOriginalName());
        downloadInfos.get(position).setLocationName(newInfo.getLocationName());
        downloadInfos.get(position).setTempName(newInfo.getTempName());
        downloadInfos.get(position).setSuffix(newInfo.getSuffix());
        downloadInfos.get(position).set_M_id(newInfo.get_M_id());
        downloadInfos.get(position).setChatId(newInfo.getChatId());
        downloadInfos.get(position).setSize(newInfo.getSize());
        downloadInfos.get(position).setUrl(newInfo.getUrl());
        downloadInfos.get(position).setTag(newInfo.getTag());
        downloadInfos.get(position).set_status(newInfo.get_status());
        downloadInfos.get(position).setTime(newInfo.getTime());
        downloadInfos.get(position).setListener(listener);
        // Copying, clearing and re-adding keeps the list's contents and order;
        // notifyDataSetChanged then makes the ListView call getView again for the visible rows.
        List<DownloadInfo> newInfos = new ArrayList<>();
        newInfos.addAll(downloadInfos);
        downloadInfos.clear();
        downloadInfos.addAll(newInfos);
        notifyDataSetChanged();
    }

    /**
     * Does the same field-by-field reload as updateInfo(position); downloadClick calls it after
     * sending a new download request.
     */
    private void updateInfoDownload(int position) {
        DownloadInfo info = downloadInfos.get(position);
        IDownLoadListener listener = downloadInfos.get(position).getListener();
        DownloadInfo newInfo = db.getInfo(info.getUrl(), info.getChatId(), info.get_M_id());
        downloadInfos.get(position).setLocationTempPath(newInfo.getLocationTempPath());
        downloadInfos.get(position).setOriginalName(newInfo.getOriginalName());
        downloadInfos.get(position).setLocationName(newInfo.getLocationName());
        downloadInfos.get(position).setTempName(newInfo.getTempName());
        downloadInfos.get(position).setSuffix(newInfo.getSuffix());
        downloadInfos.get(position).set_M_id(newInfo.get_M_id());
        downloadInfos.get(position).setChatId(newInfo.getChatId());
        downloadInfos.get(position).setSize(newInfo.getSize());
        downloadInfos.get(position).setUrl(newInfo.getUrl());
        downloadInfos.get(position).setTag(newInfo.getTag());
        downloadInfos.get(position).set_status(newInfo.get_status());
        downloadInfos.get(position).setTime(newInfo.getTime());
        downloadInfos.get(position).setListener(listener);
        List<DownloadInfo> newInfos = new ArrayList<>();
        newInfos.addAll(downloadInfos);
        downloadInfos.clear();
        downloadInfos.addAll(newInfos);
        notifyDataSetChanged();
    }
}
