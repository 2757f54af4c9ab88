/*
 * Binds a list of chat messages to a RecyclerView, choosing one of thirteen view types from who
 * sent each message and its msgType. getItemViewType derives the type, onCreateViewHolder inflates
 * the matching layout into a holder class, and onBindViewHolder derives the type again and passes
 * the holder to the init method for that type. Every bubble row goes through showPerson, which
 * fills in the avatar and name and caches both per user id for the adapter's whole life. One
 * MediaPlayer, shared by all MSG_VEDIO rows, toggles playback of the tapped source. File rows ask
 * FileManager and DownloadFileDB whether to open a finished download or start a new one, and
 * confirm first when Wi-Fi is not connected.
 */
package com.evrivex.nbmessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorremex.easylinkingutils.listener.OnSubMultipleClickListener;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.FileUtils;
import com.dorremex.easylinkingutils.utils.NetworkUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easylinkingutils.utils.TimeUtils;
import com.dorremex.easysourcesdk.db.DownloadFileDB;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.constant.MsgType;
import com.dorremex.easysourcesdk.image.imageloader.ImageLoaderHelper;
import com.dorremex.easysourcesdk.keyboard.utils.KeyBoardSpanStringUtils;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.util.DownloadInfo;
import com.dorremex.easysourcesdk.util.EasyLinkFileUtil;
import com.dorremex.easysourcesdk.util.MimeTypeUtils;
import com.dorremex.easysourcesdk.view.bubbleimageview.BubbleImageView;
import com.dorremex.easysourcesdk.view.roundimage.RoundImageView;
import com.evrivex.nbmessage.R;
import com.evrivex.nbmessage.db.StrangerDB;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.util.filemanager.DownloadSimpleListener;
import com.evrivex.nbmessage.util.filemanager.FileManager;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType. They must stay distinct from one another and from
     * the 99 sentinel, because onCreateViewHolder and onBindViewHolder match on them with equality
     * chains.
     */
    private static final int DEFAULT = 0;
    private static final int TIP = 1;
    private static final int FROM_MSG = 2;
    private static final int FROM_IMAGE = 3;
    private static final int FROM_VEDIO = 4;
    private static final int FROM_ADDR = 5;
    private static final int TO_MSG = 6;
    private static final int TO_IMAGE = 7;
    private static final int TO_VEDIO = 8;
    private static final int TO_ADDR = 9;
    private static final int TIME_TIP = 10;
    private static final int FROM_FILE = 11;
    private static final int TO_FILE = 12;
    private Context mContext;
    /**
     * Stored by reference and read by position at bind time, so any change to this list has to be
     * followed by the usual RecyclerView notify call before rows are rebound.
     */
    private List<ChatMsgBean> mData;
    /**
     * Created once and shared by every MSG_VEDIO row, so only one source plays at a time across
     * the whole list.
     */
    private MediaPlayer mPlayer;
    /**
     * Source last handed to the player. A tap compares against it, ignoring case, to decide
     * between stopping and switching.
     */
    private String mCurPlaySource;
    /**
     * Avatar URL cache keyed by sender userId, filled lazily by showPerson so the StrangerDB
     * lookup is not repeated on every bind.
     */
    private HashMap<String, String> mHeadList;
    /**
     * Display name cache keyed by sender userId. A user with no name is stored as an empty string,
     * which showPerson still treats as a miss.
     */
    private HashMap<String, String> mNameList;
    private StrangerDB mStrangerDB;
    /**
     * Optional callback that receives the tag returned when a download is requested. It may stay
     * null.
     */
    private FileDowmItemClick mFileDowmItemClick;
    /**
     * Looked up only after FileManager reports a file as downloaded (status 2), to find its local
     * file name.
     */
    private DownloadFileDB mFileDB;

    /**
     * Builds the player and both lookup caches up front. Nothing is loaded until rows are bound.
     */
    public ChatMsgAdapter(Context context, List<ChatMsgBean> chatMsgs) {
        mContext = context;
        mData = chatMsgs;
        mPlayer = new MediaPlayer();
        // Sources are prepared off the tap; playback starts once one is ready.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mHeadList = new HashMap<String, String>();
        mNameList = new HashMap<>();
        mStrangerDB = new StrangerDB();
        mFileDB = new DownloadFileDB();
    }

    /**
     * Outgoing means bean.userId equals the logged-in user's phone. Example: when the user's own
     * phone sends MSG_IMAGE, the type is TO_IMAGE (7), which inflates the to_img layout and binds
     * through initToImgView.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMsgBean bean = mData.get(position);
        // 99 is the fallback for any type not handled on that side. onCreateViewHolder and
        // onBindViewHolder both send it to the default layout and initDefaultMsgView.
        int type = 99;
        // bean.userId must not be null here, because equals is called on it. The global user info
        // must already be set.
        if (bean.userId.equals(GlobalVar.getGlobalUserInfo().getPhone())) {
            switch (bean.msgType) {
                case MsgType.MSG_TEXT:
                    type = TO_MSG;
                    break;
                case MsgType.MSG_IMAGE:
                    type = TO_IMAGE;
                    break;
                case MsgType.MSG_VEDIO:
                    type = TO_VEDIO;
                    break;
                case MsgType.MSG_POSITION:
                    type = TO_ADDR;
                    break;
                // Time tips are recognised only on the outgoing side. An incoming MSG_TIME_TIP
                // falls through to 99 and renders as a default row.
                case MsgType.MSG_TIME_TIP:
                    type = TIME_TIP;
                    break;
                case MsgType.MSG_FILE:
                    type = TO_FILE;
                    break;
                default:
                    break;
            }
        } else {
            switch (bean.msgType) {
                case MsgType.MSG_TEXT:
                    type = FROM_MSG;
                    break;
                case MsgType.MSG_IMAGE:
                    type = FROM_IMAGE;
                    break;
                case MsgType.MSG_VEDIO:
                    type = FROM_VEDIO;
                    break;
                case MsgType.MSG_POSITION:
                    type = FROM_ADDR;
                    break;
                // Plain tips and MSG_DEFAULT are recognised only on the incoming side. On the
                // outgoing side they fall through to 99 and render as a default row.
                case MsgType.MSG_TIP:
                    type = TIP;
                    break;
                case MsgType.MSG_FILE:
                    type = FROM_FILE;
                    break;
                case MsgType.MSG_DEFAULT:
                    type = DEFAULT;
                    break;
                default:
                    break;
            }
        }
        return type;
    }

    /**
     * TIP and TIME_TIP share the tip layout and TipViewHolder, and differ only in how they are
     * bound. Each of the other known types gets its own layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == DEFAULT) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_default, parent, false);
            holder = new DefaultViewHolder(v);
        } else if (viewType == TIP) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_tip, parent, false);
            holder = new TipViewHolder(v);
        } else if (viewType == TIME_TIP) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_tip, parent, false);
            holder = new TipViewHolder(v);
        } else if (viewType == FROM_MSG) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_msg, parent, false);
            holder = new FromMsgViewHolder(v);
        } else if (viewType == FROM_IMAGE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_img, parent, false);
            holder = new FromImgViewHolder(v);
        } else if (viewType == FROM_VEDIO) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_vedio, parent, false);
            holder = new FromVedioViewHolder(v);
        } else if (viewType == FROM_ADDR) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_message_activity_msg_item_from_addr, parent, false);
            holder = new FromAddrViewHolder(v);
        } else if (viewType == FROM_FILE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_file, parent, false);
            holder = new FromFileViewHolder(v);
        } else if (viewType == TO_MSG) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_to_msg, parent, false);
            holder = new ToMsgViewHolder(v);
        } else if (viewType == TO_IMAGE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_to_img, parent, false);
            holder = new ToImgViewHolder(v);
        } else if (viewType == TO_VEDIO) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_to_vedio, parent, false);
            holder = new ToVedioViewHolder(v);
        } else if (viewType == TO_ADDR) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_to_addr, parent, false);
            holder = new ToAddrViewHolder(v);
        } else if (viewType == TO_FILE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_to_file, parent, false);
            holder = new ToFileViewHolder(v);
        } else {
            // Reached for the 99 sentinel. It must build a DefaultViewHolder, because
            // onBindViewHolder casts the unknown case to that class.
            View v = LayoutInflater.from(mContext).inflate(R.layout.message_activity_msg_item_from_default, parent, false);
            holder = new DefaultViewHolder(v);
        }
        return holder;
    }

    /**
     * The type is recomputed from the data rather than read from the holder. If the list changes
     * without a notify, the cast below can meet a holder of another class.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are recycled, so a listener left over from an earlier bind would act on that
        // row's old bean. Init methods that want a click handler set a new one after this.
        holder.itemView.setOnClickListener(null);
        int viewType = getItemViewType(position);
        if (viewType == DEFAULT) {
            DefaultViewHolder mDefaultViewHolder = (DefaultViewHolder) holder;
            initDefaultMsgView(mDefaultViewHolder, position);
        } else if (viewType == TIP) {
            TipViewHolder mTipViewHolder = (TipViewHolder) holder;
            initTipView(mTipViewHolder, position);
        } else if (viewType == TIME_TIP) {
            TipViewHolder mTipViewHolder = (TipViewHolder) holder;
            initTimeTipView(mTipViewHolder, position);
        } else if (viewType == FROM_MSG) {
            FromMsgViewHolder mFromMsgViewHolder = (FromMsgViewHolder) holder;
            initFromMsgView(mFromMsgViewHolder, position);
        } else if (viewType == FROM_IMAGE) {
            FromImgViewHolder mFromImgViewHolder = (FromImgViewHolder) holder;
            initFromImgView(mFromImgViewHolder, position);
        } else if (viewType == FROM_VEDIO) {
            FromVedioViewHolder mFromVedioViewHolder = (FromVedioViewHolder) holder;
            initFromVedioView(mFromVedioViewHolder, position);
        } else if (viewType == FROM_ADDR) {
            FromAddrViewHolder mFromAddrViewHolder = (FromAddrViewHolder) holder;
            initFromAddrView(mFromAddrViewHolder, position);
        } else if (viewType == FROM_FILE) {
            FromFileViewHolder mFromFileViewHolder = (FromFileViewHolder) holder;
            initFromFileView(mFromFileViewHolder, position);
        } else if (viewType == TO_MSG) {
            ToMsgViewHolder mToMsgViewHolder = (ToMsgViewHolder) holder;
            initToMsgViewView(mToMsgViewHolder, position);
        } else if (viewType == TO_IMAGE) {
            ToImgViewHolder mToImgViewHolder = (ToImgViewHolder) holder;
            initToImgView(mToImgViewHolder, position);
        } else if (viewType == TO_VEDIO) {
            ToVedioViewHolder mToVedioViewHolder = (ToVedioViewHolder) holder;
            initToVedioView(mToVedioViewHolder, position);
        } else if (viewType == TO_ADDR) {
            ToAddrViewHolder mToAddrViewHolder = (ToAddrViewHolder) holder;
            initToAddrMsgView(mToAddrViewHolder, position);
        } else if (viewType == TO_FILE) {
            ToFileViewHolder mToFileViewHolder = (ToFileViewHolder) holder;
            initToFileView(mToFileViewHolder, position);
        } else {
            DefaultViewHolder mDefaultViewHolder = (DefaultViewHolder) holder;
            initDefaultMsgView(mDefaultViewHolder, position);
        }
    }

    /**
     * A null list counts as empty, so getItemViewType and the bind methods are never reached
     * without data.
     */
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Text is run through the emotion span converter so that emoji codes in the message show as
     * images sized for tv_msg.
     */
    private void initFromMsgView(FromMsgViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        holder.tv_msg.setText(KeyBoardSpanStringUtils.getEmotionContent(1, mContext, holder.tv_msg, bean.message));
    }

    /**
     * For received images, message is the image URL. The same string is both displayed and handed
     * to the photo viewer.
     */
    private void initFromImgView(FromImgViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        ImageLoaderHelper.display(bean.message, holder.biv_img, 1);
        holder.biv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String img = bean.message;
                if (!StringUtil.isEmpty(img)) {
                    // The viewer gets a one-element URL array with position 0, so only this image
                    // is shown, not the whole conversation's pictures.
                    String[] urls = new String[]{img};
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("urls", urls);
                    bundle.putInt("position", 0);
                    bundle.putInt("from", 0);
                    RouterService.goToRotatePhotoActivity(mContext, bundle);
                }
            }
        });
    }

    /**
     * Binds a received MSG_VEDIO row. Its message is the media source given to the shared player,
     * and tapping the whole row toggles playback.
     */
    private void initFromVedioView(FromVedioViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the player is not playing, for example after a stop or when a clip has
                    // ended, a tap on the same item starts it again from the beginning.
                    String CurPlaySource = bean.message;
                    if (mPlayer.isPlaying()) {
                        // A tap on the item that is playing stops it; a tap on another item
                        // switches playback to that one.
                        if (CurPlaySource.equalsIgnoreCase(mCurPlaySource)) {
                            mPlayer.stop();
                        } else {
                            mPlayer.reset();
                            mPlayer.setDataSource(CurPlaySource);
                            mCurPlaySource = CurPlaySource;
                            mPlayer.prepareAsync();
                        }
                    } else {
                        // reset() returns the player to the idle state that setDataSource needs,
                        // even after a stop or a finished clip. prepareAsync() keeps the click
                        // from waiting for the source.
                        mPlayer.reset();
                        mPlayer.setDataSource(CurPlaySource);
                        mCurPlaySource = CurPlaySource;
                        mPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    // Failures from setDataSource or the player state are only logged. Nothing in
                    // the row changes.
                    ELog.e("msg", e.getMessage());
                }
            }
        });

    }

    /**
     * The message is a JSON object with lat, lon and name. Only name is shown, and the coordinates
     * are read just to check that they are present.
     */
    private void initFromAddrView(FromAddrViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);

        try {
            JSONObject jo = new JSONObject(bean.message);
            // the coordinates must be present, otherwise the message is treated as malformed
            jo.getString("lat");
            jo.getString("lon");
            String llname = jo.getString("name");
            holder.tv_position_addr.setText(llname);
            // The empty listener makes the item consume taps. On a malformed location no listener
            // is set, and the address text is cleared.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            holder.tv_position_addr.setText("");
        }
    }

    /**
     * Binds a received file row from the JSON in message: fileName, fileFormat and fileSize are
     * required, and path is optional. Any parse or number error skips the rest of the binding and
     * is only logged.
     */
    private void initFromFileView(FromFileViewHolder ffileViewHolder, final int position) {
        final ChatMsgBean msg_item_bean = mData.get(position);
        showPerson(msg_item_bean, ffileViewHolder.iv_img_head, ffileViewHolder.tv_name);
        try {
            JSONObject jo = new JSONObject(msg_item_bean.message);
            final String fileName = jo.getString("fileName");
            final String fileFormat = jo.getString("fileFormat");
            final String fileSize = jo.getString("fileSize");
            // A missing path yields an empty string, so the click handler below shows the
            // bad-address toast instead of starting a download.
            String filePath = jo.has("path") ? jo.getString("path") : "";
            // fileSize must be a decimal long string. For example "2048" is formatted by
            // FileUtils, while "2 KB" throws and aborts the binding.
            ffileViewHolder.tv_size.setText(FileUtils.FormetFileSize(Long.valueOf(fileSize)));
            // The label comes from the status last stored on the bean, so it matches what the most
            // recent click saw.
            ffileViewHolder.tv_status.setText(judgeFileStatus(msg_item_bean.RadioType));
            // fileName is stored URL-encoded and decoded as UTF-8 for display. For example
            // "a%20b.pdf" shows as "a b.pdf", and a '+' also becomes a space.
            ffileViewHolder.tv_file.setText(URLDecoder.decode(fileName, "UTF-8"));
            ffileViewHolder.iv_file_img.setImageResource(judgeFileType(fileFormat));
            final FromFileViewHolder finalFfileViewHolder = ffileViewHolder;
            final String path = filePath;
            ffileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (path != null && !path.trim().isEmpty()) {
                        FileManager singleton = FileManager.singleton();
                        // A download task is identified by the full URL (PIC_HOST plus path), the
                        // chatId and the msgId as an int, the same key that startDownLoadFile uses
                        // to request it. A msgId that is not numeric throws here.
                        int taskStatus = singleton.getTaskStatus(GlobalVar.PIC_HOST + path, msg_item_bean.chatId, Integer.valueOf(msg_item_bean.msgId));
                        // The new status is written back to the bean so that later rebinds of this
                        // row show it without asking FileManager again.
                        msg_item_bean.RadioType = taskStatus;
                        finalFfileViewHolder.tv_status.setText(judgeFileStatus(taskStatus));
                        // 2: already downloaded
                        if (taskStatus == 2) {
                            try {
                                // The local file is the EasyLink file directory joined directly
                                // with the stored location name, so the directory path is expected
                                // to end with a separator.
                                DownloadInfo info = mFileDB.getInfo(GlobalVar.PIC_HOST + path, msg_item_bean.chatId, Integer.valueOf(msg_item_bean.msgId));
                                if (info != null) {
                                    File file = new File(EasyLinkFileUtil.singleton().getEasyLinkFilePath() + info.getLocationName());
                                    Intent intent = new Intent();
                                    // NEW_TASK lets the viewer start even when mContext is not an
                                    // Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    String type = MimeTypeUtils.getMIMEType(file);
                                    intent.setDataAndType(Uri.fromFile(file), type);
                                    mContext.startActivity(intent);
                                } else {
                                    EToastUtils.makeText("文件不存在");
                                }

                            } catch (Exception e1) {
                                EToastUtils.makeText("文件有误或不存在");
                            }

                        } else {
                            // Any status other than 2, including one already downloading, requests
                            // the download. Off Wi-Fi the user must first confirm in a dialog.
                            if (!NetworkUtils.isWifiConnected(mContext)) {
                                downloadFileDialog(fileName, path, msg_item_bean, fileFormat, fileSize);
                            } else {
                                startDownLoadFile(fileName, path, msg_item_bean, fileFormat, fileSize);
                            }
                        }

                    } else {
                        EToastUtils.makeText("下载地址错误");
                    }

                }

            });


        } catch (Exception e) {
            // A JSON, number or decoding failure lands here and is only logged. No click handler
            // is set, because onBindViewHolder already cleared it.
            e.printStackTrace();
            ELog.e("MsgAdapter 1010", e.getLocalizedMessage());
        }
    }

    /**
     * Same binding as a received text row, but for the user's own messages.
     */
    private void initToMsgViewView(ToMsgViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        holder.tv_msg.setText(KeyBoardSpanStringUtils.getEmotionContent(1, mContext, holder.tv_msg, bean.message));
    }


    /**
     * Sent images can still be local while the upload is pending. A source starting with "http"
     * uses the URL overload, and anything else uses the overload that takes the extra int
     * argument.
     */
    private void initToImgView(ToImgViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        String img = bean.message;
        if (img.startsWith("http")) {
            ImageLoaderHelper.display(img, holder.biv_img, 1);
        } else {
            ImageLoaderHelper.display(img, 0, holder.biv_img, 1);
        }

        holder.biv_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String img = bean.message;
                if (!StringUtil.isEmpty(img)) {
                    String[] urls = new String[]{img};
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("urls", urls);
                    bundle.putInt("position", 0);
                    bundle.putInt("from", 0);
                    RouterService.goToRotatePhotoActivity(mContext, bundle);
                }
            }

        });
    }

    /**
     * Same toggle logic as initFromVedioView, for the user's own MSG_VEDIO items, and it shares
     * the same player and mCurPlaySource.
     */
    private void initToVedioView(ToVedioViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String CurPlaySource = bean.message;
                    if (mPlayer.isPlaying()) {
                        if (CurPlaySource.equalsIgnoreCase(mCurPlaySource)) {
                            mPlayer.stop();
                        } else {
                            mPlayer.reset();
                            mPlayer.setDataSource(CurPlaySource);
                            mCurPlaySource = CurPlaySource;
                            mPlayer.prepareAsync();
                        }
                    } else {

                        mPlayer.reset();
                        mPlayer.setDataSource(CurPlaySource);
                        mCurPlaySource = CurPlaySource;
                        mPlayer.prepareAsync();
                    }
                } catch (Exception e) {
                    ELog.e("msg", e.getMessage());
                }
            }
        });
    }

    /**
     * Releases the shared player. Nothing in this class creates a new one, so call it only once
     * playback is no longer needed for this adapter.
     */
    public void stopVioce() {
        try {
            if (mPlayer != null) mPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JSON check as initFromAddrView. A malformed location leaves the row without a click
     * handler, and the address text is left unchanged.
     */
    private void initToAddrMsgView(ToAddrViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
        try {
            JSONObject jo = new JSONObject(bean.message);
            // the coordinates must be present, otherwise the message is treated as malformed
            jo.getString("lat");
            jo.getString("lon");
            String llname = jo.getString("name");
            holder.tv_position_addr.setText(llname);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (JSONException e1) {
            holder.itemView.setOnClickListener(null);
        }

    }

    /**
     * Binds a sent file row. Upload progress comes from the bean, and opening the file uses the
     * local deskPath recorded in the message JSON rather than a download.
     */
    private void initToFileView(ToFileViewHolder tfileViewHolder, int position) {
        final ChatMsgBean msg_item_bean = mData.get(position);
        showPerson(msg_item_bean, tfileViewHolder.iv_img_head, tfileViewHolder.tv_name);
        try {
            // 6: upload in progress
            if (msg_item_bean.RadioType == 6) {
                tfileViewHolder.tv_status.setVisibility(View.GONE);
                tfileViewHolder.tv_size.setVisibility(View.GONE);
                tfileViewHolder.npb_progress.setVisibility(View.VISIBLE);
                tfileViewHolder.npb_progress.setProgress(msg_item_bean.upLoadProgress);
            } else {
                // Both branches set all three views because the holder may have shown the other
                // state in an earlier bind.
                tfileViewHolder.tv_status.setVisibility(View.VISIBLE);
                tfileViewHolder.tv_size.setVisibility(View.VISIBLE);
                tfileViewHolder.npb_progress.setVisibility(View.GONE);
            }
            // Visibility has already been applied before parsing, so a malformed message still
            // shows the progress or status layout but no file details and no click handler.
            JSONObject jo = new JSONObject(msg_item_bean.message);
            String fileName = jo.getString("fileName");
            String fileFormat = jo.getString("fileFormat");
            String fileSize = jo.getString("fileSize");
            // deskPath is the sender's local copy. When it is absent, the empty path names no
            // existing file, so a tap shows the not-found toast.
            String deskPath = jo.has("deskPath") ? jo.getString("deskPath") : "";
            if (jo.has("path")) {
                jo.getString("path");
            }
            tfileViewHolder.tv_file.setText(URLDecoder.decode(fileName, "UTF-8"));
            tfileViewHolder.tv_size.setText(FileUtils.FormetFileSize(Long.valueOf(fileSize)));
            tfileViewHolder.tv_status.setText(judgeFileStatus(msg_item_bean.RadioType));
            tfileViewHolder.iv_file_img.setImageResource(judgeFileType(fileFormat));
            final String localPath = deskPath;
            tfileViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File file = new File(localPath);
                    if (file.exists()) {
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            String type = MimeTypeUtils.getMIMEType(file);
                            intent.setDataAndType(Uri.fromFile(file), type);
                            mContext.startActivity(intent);
                        } catch (Exception e1) {
                            EToastUtils.makeText("文件不存在");
                        }
                    } else {
                        EToastUtils.makeText("文件不存在");
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The message holds a timestamp as a decimal long string, which TimeUtils turns into an
     * elapsed-time label. A non-numeric value shows as a blank tip.
     */
    private void initTimeTipView(TipViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        try {
            holder.tv_from_tip.setText(TimeUtils.passTimeString(Long.valueOf(bean.message)));
        } catch (NumberFormatException e) {
            holder.tv_from_tip.setText("");
        }
    }

    /**
     * The tip text is the text field of a JSON message. Unparsable JSON or a missing field keeps
     * the preset parse-error label.
     */
    private void initTipView(TipViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);

        String text = "消息解析出错";
        try {
            JSONObject jo = new JSONObject(bean.message);
            text = jo.getString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.tv_from_tip.setText(text);
    }

    /**
     * Used for MSG_DEFAULT and for every type that maps to the 99 fallback, so only the sender is
     * shown, with no content.
     */
    private void initDefaultMsgView(DefaultViewHolder holder, int position) {
        final ChatMsgBean bean = mData.get(position);
        showPerson(bean, holder.iv_img_head, holder.tv_name);
    }

    /**
     * Fills avatar and name for a row. Other users go through the two caches with StrangerDB as
     * the fallback, and the logged-in user is always read fresh from GlobalVar.
     */
    private void showPerson(final ChatMsgBean bean, ImageView iv, TextView tv) {
        if (!bean.userId.equals(GlobalVar.getGlobalUserInfo().getPhone())) {
            try {
                String head_img = mHeadList.get(bean.userId);
                // A cache hit needs a non-empty URL. A null or empty URL from StrangerDB is
                // stored, but the next bind still counts it as a miss and queries again.
                if (head_img == null || head_img.isEmpty()) {
                    String ImageUrl = mStrangerDB.getImgByUserId(bean.userId);
                    ImageLoaderHelper.displayHeadImage(ImageUrl, iv);
                    mHeadList.put(bean.userId, ImageUrl);
                } else {
                    ImageLoaderHelper.displayHeadImage(head_img, iv);

                }
            } catch (Exception e1) {
                // Any failure during the lookup shows the head image for an empty URL, whatever
                // ImageLoaderHelper uses for that case.
                ImageLoaderHelper.displayHeadImage("", iv);
            }

            // The handler does nothing when called, so taps on another user's avatar produce no
            // action.
            iv.setOnClickListener(new OnSubMultipleClickListener() {
                @Override
                public void onSubClick(View v) {
                }
            });
            try {
                String head_name = mNameList.get(bean.userId);
                // Example: a user whose StrangerDB name is null is cached as "", the name view is
                // hidden, and on the next bind the empty entry forces the DB lookup again.
                if (head_name == null || head_name.isEmpty()) {
                    String name = mStrangerDB.getNameByUserId(bean.userId);
                    if (name != null && !name.isEmpty()) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(name);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                    mNameList.put(bean.userId, name == null ? "" : name);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(head_name);
                }
            } catch (Exception e1) {
                tv.setVisibility(View.GONE);
            }
        } else {
            // Own rows always show the name view with the current nickname, so a recycled holder
            // that hid it gets it back.
            ImageLoaderHelper.displayHeadImage(GlobalVar.getGlobalUserInfo().getHeadImage(), iv);
            tv.setVisibility(View.VISIBLE);
            tv.setText(GlobalVar.getGlobalUserInfo().getNickName());
        }

    }


    /**
     * Maps a transfer status code to its label. Codes 0 to 4 and 6 to 8 each have a label, and any
     * other value, such as 5 or -1, gets the waiting-to-download label.
     */
    private String judgeFileStatus(int status) {
        String statusstr = "";
        if (status == 0)
            statusstr = "未下载";
        else if (status == 1)
            statusstr = "正在下载";
        else if (status == 2)
            statusstr = "已下载";
        else if (status == 3)
            statusstr = "下载失败";
        else if (status == 4)
            statusstr = "文件失效";
        else if (status == 6)
            statusstr = "上传中";
        else if (status == 7)
            statusstr = "上传失败";
        else if (status == 8)
            statusstr = "上传成功";
        else statusstr = "等待下载";

        return statusstr;
    }


    /**
     * Picks the file icon from the format by case-insensitive substring match. For example "PPTX"
     * lowercases to "pptx" and gets the ppt icon, and "zip" gets the generic icon.
     */
    private int judgeFileType(String fileFormat) {
        int res = R.drawable.message_icon_msg_file_other;
        // A null format, which cannot be lowercased, gets the generic icon.
        if (fileFormat == null) {
            res = R.drawable.message_icon_msg_file_other;
        } else {
            String s = fileFormat.toLowerCase();
            // These are substring checks in this order, so the first match wins: "docx" already
            // contains "doc". A format containing several keys gets the earliest icon. Formats
            // containing "text" or "txt" get the text icon.
            if (s.contains("doc") || s.contains("docx")) {
                res = R.drawable.message_icon_msg_file_word;
            } else if (s.contains("ppt") || s.contains("pptx")) {
                res = R.drawable.message_icon_msg_file_ppt;
            } else if (s.contains("xlsx") || s.contains("xls")) {
                res = R.drawable.message_icon_msg_file_excle;
            } else if (s.contains("pdf")) {
                res = R.drawable.message_icon_msg_file_pdf;
            } else if (s.contains("text") || s.contains("txt")) {
                res = R.drawable.message_icon_msg_file_text;
            } else {
                res = R.drawable.message_icon_msg_file_other;
            }
        }
        return res;
    }


    /**
     * Tip rows have no avatar or name, so this holder does not extend BaseViewHolder, and
     * showPerson is never called for TIP or TIME_TIP.
     */
    private static class TipViewHolder extends RecyclerView.ViewHolder {
        TextView tv_from_tip;

        TipViewHolder(View itemView) {
            super(itemView);
            tv_from_tip = (TextView) itemView.findViewById(R.id.tv_from_tip);
        }
    }

    /**
     * Uses BaseMsgViewHolder's views, but initDefaultMsgView fills only the avatar and name.
     */
    private static class DefaultViewHolder extends BaseMsgViewHolder {
        DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the progress bar that initToFileView shows in place of status and size while RadioType
     * is 6.
     */
    private static class ToFileViewHolder extends BaseFileViewHolder {
        ImageView iv_error;
        ProgressBar npb_progress;

        ToFileViewHolder(View itemView) {
            super(itemView);
            iv_error = (ImageView) itemView.findViewById(R.id.iv_error);
            npb_progress = (ProgressBar) itemView.findViewById(R.id.npb_progress);
        }
    }


    private static class ToAddrViewHolder extends BaseAddrViewHolder {
        ImageView iv_error;

        ToAddrViewHolder(View itemView) {
            super(itemView);
            iv_error = (ImageView) itemView.findViewById(R.id.iv_error);

        }
    }

    private static class ToVedioViewHolder extends BaseVedioViewHolder {
        ImageView iv_error;

        ToVedioViewHolder(View itemView) {
            super(itemView);
            iv_error = (ImageView) itemView.findViewById(R.id.iv_error);
        }
    }

    private static class ToImgViewHolder extends BaseImgViewHolder {
        ImageView iv_error;

        ToImgViewHolder(View itemView) {
            super(itemView);
            iv_error = (ImageView) itemView.findViewById(R.id.iv_error);
        }
    }

    private static class ToMsgViewHolder extends BaseMsgViewHolder {
        ImageView iv_error;

        ToMsgViewHolder(View itemView) {
            super(itemView);
            iv_error = (ImageView) itemView.findViewById(R.id.iv_error);
        }
    }

    /**
     * Shared views for sent and received file rows. Both layouts must contain these ids, or the
     * fields stay null and binding fails.
     */
    static class BaseFileViewHolder extends BaseViewHolder {
        LinearLayout ll_file;
        ImageView iv_file_img;
        TextView tv_file;
        TextView tv_size;
        TextView tv_status;

        BaseFileViewHolder(View itemView) {
            super(itemView);
            ll_file = (LinearLayout) itemView.findViewById(R.id.ll_file);
            iv_file_img = (ImageView) itemView.findViewById(R.id.iv_file_img);
            tv_file = (TextView) itemView.findViewById(R.id.tv_file);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    private static class FromFileViewHolder extends BaseFileViewHolder {


        FromFileViewHolder(View itemView) {
            super(itemView);

        }
    }


    static class BaseAddrViewHolder extends BaseViewHolder {
        TextView tv_position_addr;

        BaseAddrViewHolder(View itemView) {
            super(itemView);
            tv_position_addr = (TextView) itemView.findViewById(R.id.tv_position_addr);
        }
    }


    /**
     * Declares its own tv_position_addr, which hides the base field. Both are found by the same
     * id, and initFromAddrView reads this one through the subclass type.
     */
    private static class FromAddrViewHolder extends BaseAddrViewHolder {
        TextView tv_position_addr;

        FromAddrViewHolder(View itemView) {
            super(itemView);
            tv_position_addr = (TextView) itemView.findViewById(R.id.tv_position_addr);
        }
    }

    static class BaseVedioViewHolder extends BaseViewHolder {
        ImageView iv_from_vedio;

        BaseVedioViewHolder(View itemView) {
            super(itemView);
            iv_from_vedio = (ImageView) itemView.findViewById(R.id.iv_from_vedio);
        }
    }

    private static class FromVedioViewHolder extends BaseVedioViewHolder {
        FromVedioViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class BaseImgViewHolder extends BaseViewHolder {
        BubbleImageView biv_img;

        BaseImgViewHolder(View itemView) {
            super(itemView);
            biv_img = (BubbleImageView) itemView.findViewById(R.id.biv_img);
        }
    }

    private static class FromImgViewHolder extends BaseImgViewHolder {
        FromImgViewHolder(View itemView) {
            super(itemView);
        }
    }


    static class BaseMsgViewHolder extends BaseViewHolder {
        TextView tv_msg;

        BaseMsgViewHolder(View itemView) {
            super(itemView);
            tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
        }
    }


    private static class FromMsgViewHolder extends BaseMsgViewHolder {
        FromMsgViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Root of every bubble holder. Each bubble layout must define iv_img_head and tv_name, because
     * showPerson writes to both without null checks.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        RoundImageView iv_img_head;
        TextView tv_name;

        BaseViewHolder(View itemView) {
            super(itemView);
            iv_img_head = (RoundImageView) itemView.findViewById(R.id.iv_img_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Receives the tag that FileManager.requestMessage returns, once for each download this
     * adapter requests.
     */
    public interface FileDowmItemClick {
        public void onClick(String tag);
    }

    /**
     * Passing null turns the callback off. Downloads still start without it.
     */
    public void setFileDowmItemClick(FileDowmItemClick fileDowmItemClick) {
        this.mFileDowmItemClick = fileDowmItemClick;
    }

    /**
     * Shown when a download is requested without Wi-Fi. Only the positive button goes on to
     * startDownLoadFile.
     */
    private void downloadFileDialog(final String fileName, final String path, final ChatMsgBean msg_item_bean, final String fileFormat, final String fileSize) {
        new MaterialDialog.Builder(mContext)
                .content("非WiFi环境,确定下载吗?")
                .positiveText(R.string.dialog_agree)
                .negativeText(R.string.dialog_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startDownLoadFile(fileName, path, msg_item_bean, fileFormat, fileSize);
                    }
                }).show();
    }

    /**
     * Requests the download under the same URL, chatId and msgId key that getTaskStatus reads, so
     * later taps see this task's status.
     */
    private void startDownLoadFile(String fileName, String path, ChatMsgBean msg_item_bean, String fileFormat, String fileSize) {

        try {
            // Integer.valueOf on a non-numeric msgId, or any failure inside requestMessage, is
            // caught below and shows a file-error toast.
            String dowmtag = FileManager.singleton().requestMessage(fileName, GlobalVar.PIC_HOST + path, Integer.valueOf(msg_item_bean.msgId), fileFormat, msg_item_bean.chatId, fileSize, new DownloadSimpleListener());
            // The callback runs only after the request returned a tag without throwing.
            if (mFileDowmItemClick != null) {
                mFileDowmItemClick.onClick(dowmtag);
            }
        } catch (Exception e) {
            EToastUtils.makeText("文件错误");
        }

    }

}
