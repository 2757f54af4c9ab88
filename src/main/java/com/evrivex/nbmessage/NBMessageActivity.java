/*
 * Chat screen for one conversation: it opens the chat passed in the launching intent, shows its
 * messages in a list paged in from the local database, and sends new text, voice, image and file
 * messages. Outgoing messages are appended to mChatMsgs and handed off as a SEND_MSG local
 * broadcast. Incoming messages, unread pages, upload and download status, and kick-out or logout
 * events arrive through one LocalBroadcastManager receiver that edits the same list and notifies
 * the adapter. Input comes from an embedded EmotionMainFragment whose listener routes send,
 * delete, voice and function-panel events here, while photo and camera picks return through
 * onActivityResult. initDate must run before initCustomFunction and bindEvent, because it creates
 * the list, adapter, database helper and broadcast manager that later steps read.
 */
package com.evrivex.nbmessage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.chenenyu.router.annotation.Route;
import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.FileUtils;
import com.dorremex.easylinkingutils.utils.NetworkUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easylinkingutils.utils.TimeUtils;
import com.dorremex.easysourcesdk.baseview.BaseAppCompatActivity;
import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.global.NBCachePath;
import com.dorremex.easysourcesdk.global.constant.BroadCmd;
import com.dorremex.easysourcesdk.global.constant.BundleConstant;
import com.dorremex.easysourcesdk.global.constant.MsgType;
import com.dorremex.easysourcesdk.keyboard.fragment.EmotionMainFragment;
import com.dorremex.easysourcesdk.keyboard.model.KeyboardFunctionBean;
import com.dorremex.easysourcesdk.keyboard.utils.KeyboardFunctionUtils;
import com.dorremex.easysourcesdk.router.RouterService;
import com.dorremex.easysourcesdk.util.MsgRadio;
import com.dorremex.easysourcesdk.view.customtoolbar.CustomToolBar;
import com.dorremex.easysourcesdk.view.dialog.DialogFactory;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.evrivex.nbmessage.adapter.ChatMsgAdapter;
import com.evrivex.nbmessage.db.ChatListDB;
import com.evrivex.nbmessage.db.ChatMsgDB;
import com.evrivex.nbmessage.model.ChatListBean;
import com.evrivex.nbmessage.model.ChatMsgBean;
import com.evrivex.nbmessage.model.ContactBean;
import com.evrivex.nbmessage.model.MsgSendFileBean;
import com.evrivex.nbmessage.util.filemanager.FileManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.iwf.photopicker.PhotoPicker;

/**
 * Registered with the router under the name NBMessageActivity; initDate reads a serialized
 * ChatListBean from the extras under BundleConstant.KEY_CHAT.
 */
@Route("NBMessageActivity")
public class NBMessageActivity extends BaseAppCompatActivity {

    /**
     * These views are looked up with findViewById in initDate, so they stay null until it has run
     * with a chat present.
     */
    CustomToolBar mCtbTitle;
    RecyclerView mRvList;
    PtrClassicFrameLayout mTflController;

    /**
     * One receiver instance, created in initBroadCast and registered under six separate action
     * filters.
     */
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager mLBM;
    private EmotionMainFragment mEmotionMainFragment;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Voice recorder helper; onSoundEventKey starts it on press and stops it on release to get the
     * recorded file name.
     */
    private MsgRadio msgRadio;
    /**
     * Starts as "" and is set from the chat bean; every broadcast handler compares incoming chat
     * ids against it, so events for other chats are ignored.
     */
    private String mChatId = "";
    /**
     * Current user's phone number, written as both userId and RefBusinessId on every outgoing
     * message.
     */
    private String mMyId = "";
    private ChatListBean mChatBean;
    private ChatMsgDB mChatMsgDB;
    /**
     * Displayed messages: older pages are inserted at index 0, while new incoming and outgoing
     * messages are appended at the end.
     */
    private List<ChatMsgBean> mChatMsgs;
    private ChatMsgAdapter mAdapter;
    /**
     * Holds the dialog most recently built by getFileDownloadDialog, so the download status
     * handler can dismiss it.
     */
    private MaterialDialog mFileDownloadDialog;
    TextView mTvUnread;
    /**
     * Drives the unread banner, which is shown only above 5, and the jump position or fetch size
     * used when the banner is tapped.
     */
    private int mUnreadCount = 0;
    /**
     * PHOTO_FOLDER + PHOTO_NAME is the camera output path; PHOTO_NAME is set before each capture
     * and read back in onActivityResult.
     */
    private String PHOTO_FOLDER;
    private String PHOTO_NAME;

    @Override
    protected void onResume() {
        super.onResume();
        // GlobalVar.isChatView is true only between onResume and onPause of this screen.
        GlobalVar.isChatView = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalVar.isChatView = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            // Stops any voice clip the adapter is playing before the screen goes away.
            mAdapter.stopVioce();
        }
        // Both checks are needed because initDate skips all setup, including mLBM, when no chat
        // bean is passed.
        if (mLBM != null && mReceiver != null) {
            mLBM.unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.message_activity_nbmessage;
    }

    @Override
    protected void destoryPre() {
        // Unregisters with no null checks, so it relies on initDate having set mLBM and on
        // initBroadCast having created mReceiver.
        mLBM.unregisterReceiver(mReceiver);
    }

    @Override
    protected void initDate() {
        // getExtras() is dereferenced directly, so the launching intent must carry an extras
        // bundle.
        mChatBean = (ChatListBean) getIntent().getExtras().getSerializable(BundleConstant.KEY_CHAT);
        if (mChatBean != null){
            mChatId = mChatBean.chatId;
            ChatListBean stored = new ChatListDB().getChatById(mChatId);
            // Prefers the unread count stored in the chat list table over the one carried in the
            // intent, using the intent value only when no stored row exists.
            mUnreadCount = stored != null ? stored.unreadCount : mChatBean.unreadCount;
            msgRadio = new MsgRadio(getActivity());
            mChatMsgDB = new ChatMsgDB();
            // mChatMsgs has to exist before the adapter is built below and before getMsgsFromDB,
            // which uses its size as the paging offset.
            mChatMsgs = new ArrayList<>();
            mNameList = new ArrayList<>();
            mUserIdList = new ArrayList<>();
            PHOTO_FOLDER = NBCachePath.getImageCachePath(getActivity());
            PHOTO_NAME = "";
            mLBM = LocalBroadcastManager.getInstance(getActivity());
            mMyId = GlobalVar.getGlobalUserInfo().getPhone();
            mCtbTitle = (CustomToolBar) findViewById(R.id.ctb_title);
            mTflController = (PtrClassicFrameLayout) findViewById(R.id.tfl_controller);
            mRvList = (RecyclerView) findViewById(R.id.rv_list);
            mTvUnread = (TextView) findViewById(R.id.tv_unread);
            mTflController.setLastUpdateTimeRelateObject(this);
            linearLayoutManager = new LinearLayoutManager(getActivity());
            mRvList.setLayoutManager(linearLayoutManager);
            // The adapter is built with mChatMsgs; every later edit to that list is followed by a
            // notify call on mAdapter.
            mAdapter = new ChatMsgAdapter(getActivity(), mChatMsgs);
            mRvList.setAdapter(mAdapter);
            // Loads the first page with offset 0, then broadcasts MSG_READ for this chat and
            // clears notifications.
            getMsgsFromDB();
            readMsg();
            clearnAllNotification();
            try {
                GlobalVar.notifyManager.cancelAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getDate() {

    }

    @Override
    protected void initCustomFunction() {
        // Example: with 6 unread the banner reads "6 条新消息 ∧" and slides in; with 5 or fewer it
        // stays hidden.
        if (mUnreadCount > 5) {
            mTvUnread.setText(mUnreadCount + " 条新消息 ∧");
            unReadIn(mTvUnread);
        }
        // Order matters: bindEvent later reads mEmotionMainFragment, which is only created in
        // initEmotionView.
        initTitleBar();
        initEmotionView();
        initBroadCast();
    }

    protected void initBroadCast() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!StringUtil.isEmpty(action)) {
                    // A new message for this chat is appended, then the view is scrolled to the
                    // end after 500 ms and the chat is marked read again.
                    if (action.equals(BroadCmd.NEWMSG_GET)) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            ChatMsgBean msg = (ChatMsgBean) bundle.getSerializable("newmsg");
                            // Messages whose chatId differs from mChatId are dropped; a null
                            // chatId on the message would throw here.
                            if (msg != null && msg.chatId.equals(mChatId)) {
                                mChatMsgs.add(msg);
                                mAdapter.notifyItemInserted(mChatMsgs.size() - 1);
                                try {
                                    mRvList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (linearLayoutManager != null){
                                                linearLayoutManager.scrollToPositionWithOffset(mChatMsgs.size() - 1, 0);
                                            }
                                        }
                                    }, 500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                readMsg();
                            }
                        }
                    } else if (action.equals(BroadCmd.MSGATA_UNREAD_RERESH)) {
                        Bundle bundle = intent.getExtras();
                        List<ChatMsgBean> lst = (List<ChatMsgBean>) bundle.getSerializable("msglist");
                        if (lst != null && lst.size() != 0) {
                            for (ChatMsgBean chatMsg : lst) {
                                mChatMsgs.add(0, chatMsg);
                            }
                            mAdapter.notifyDataSetChanged();
                            // Whether or not any messages arrived, the list returns to the top and
                            // the unread banner slides out.
                            mRvList.smoothScrollToPosition(0);
                            unReadOut(mTvUnread);
                        } else {
                            mRvList.smoothScrollToPosition(0);
                            unReadOut(mTvUnread);
                        }
                    } else if (action.equals(BroadCmd.CHAT_KICK_OUT)) {
                        boolean isKickout = intent.getBooleanExtra("isKickout", false);
                        String chatId = intent.getStringExtra("chatId");
                        // The activity closes only when the kick-out targets this chat and the
                        // flag is true; a missing chatId extra would throw on equals.
                        if (chatId.equals(mChatId) && isKickout) {
                            getActivity().finish();
                        }
                    } else if (intent.getAction().equals(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS)) {
                        String chatId = intent.getExtras().getString("chatId", "");
                        int _M_id = intent.getExtras().getInt("_M_id");
                        int status = intent.getExtras().getInt("status");
                        if (chatId.equals(mChatId)) {
                            if (mAdapter != null) {
                                for (int i = 0; i < mChatMsgs.size(); i++) {
                                    ChatMsgBean msg = mChatMsgs.get(i);
                                    // msgId must be numeric text, since Integer.valueOf throws
                                    // NumberFormatException otherwise; empty ids are skipped
                                    // before parsing.
                                    if (!StringUtil.isEmpty(msg.msgId) && Integer.valueOf(msg.msgId) == _M_id) {
                                        msg.RadioType = status;
                                        if (mAdapter != null) {
                                            mAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                            }
                            // The download dialog is dismissed for any status update for this
                            // chat, even if no row matched.
                            if (mFileDownloadDialog != null) {
                                mFileDownloadDialog.dismiss();
                            }
                        }
                    } else if (intent.getAction().equals(BroadCmd.UPLOAD_FILE_PROGRESS)) {
                        try {
                            String chatId = intent.getStringExtra("chatId");
                            String uid = intent.getStringExtra("uid");
                            // When the status extra is missing, 8 is used; any exception in this
                            // branch is swallowed.
                            int status = intent.getIntExtra("status", 8);
                            if (mChatId.equals(chatId)) {
                                for (int i = 0; i < mChatMsgs.size(); i++) {
                                    ChatMsgBean msg = mChatMsgs.get(i);
                                    if (msg.uid.equals(uid)) {
                                        msg.RadioType = status;
                                        if (mAdapter != null) {
                                            mAdapter.notifyItemChanged(i);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else if (intent.getAction().equals(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG)) {
                        try {
                            finish();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        };
        // LocalBroadcastManager keeps each filter as a separate registration for the same
        // receiver; unregisterReceiver removes all of them at once.
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.NEWMSG_GET));
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.MSGATA_UNREAD_RERESH));
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.CHAT_KICK_OUT));
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.UPDATE_CHAT_DOWNLOAD_STATUS));
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.UPLOAD_FILE_PROGRESS));
        mLBM.registerReceiver(mReceiver, new IntentFilter(BroadCmd.LOGOUT_RSLT_GLOBAL_DIALOG));
    }

    private void initTitleBar() {
        // Title shows the chat name; the right button icon is the same for every chat type.
        mCtbTitle.setNavTitle(mChatBean.chatName);
        if (!mChatBean.chatType.equals("chat")) {
            mCtbTitle.setRightImgBtnIcon(R.drawable.message_icon_user_setting);
        } else {
            mCtbTitle.setRightImgBtnIcon(R.drawable.message_icon_user_setting);
        }
    }

    @Override
    protected void bindEvent() {
        // Tapping a file item shows a fresh progress dialog tied to that item's download tag, so
        // cancelling the dialog cancels that download.
        mAdapter.setFileDowmItemClick(new ChatMsgAdapter.FileDowmItemClick() {
            @Override
            public void onClick(String tag) {
                getFileDownloadDialog(tag).show();
            }
        });
        mCtbTitle.setRightImgBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen is opened with the current user's own info, not the chat
                // partner's.
                Bundle bundle = new Bundle();
                ContactBean bean = new ContactBean(GlobalVar.getGlobalUserInfo());
                bundle.putSerializable(BundleConstant.KEY_USER, bean);
                bundle.putBoolean(BundleConstant.KEY_USER_HAVE_NICK, true);
                RouterService.goToUserSettingActivity(getActivity(),bundle);
            }
        });
        mRvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SCROLL_STATE_IDLE has no break, so it falls through and records the last visible
                // row just as DRAGGING does.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        lastItemVisiable = linearLayoutManager.findLastVisibleItemPosition();
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // While settling, the last adapter index is recorded instead, or -1 for an
                        // empty list; e.g. 12 items gives 11.
                        lastItemVisiable = linearLayoutManager.getItemCount() == 0 ? -1 : linearLayoutManager.getItemCount() - 1;
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mRvList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the list hides the keyboard and the unread banner; returning false lets
                // the RecyclerView still handle the touch and scroll.
                if (mEmotionMainFragment != null) {
                    mEmotionMainFragment.clearFocus();
                    mEmotionMainFragment.hideKeyBorad();
                }
                if (mTvUnread.getVisibility() == View.VISIBLE) {
                    mTvUnread.setVisibility(View.GONE);
                    unReadOut(mTvUnread);
                }
                return false;
            }
        });
        mTflController.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh loads the next older page, offset by the number of messages
                // already shown.
                getMsgsFromDB();
            }
        });
        mEmotionMainFragment.setOnEmotionKeyboardEventsListener(new EmotionMainFragment.OnEmotionKeyboardEventsListener() {
            @Override
            public void onEditViewFocus(boolean hasFocus) {
                // When the input gains focus, the list is returned to the row recorded by the
                // scroll listener after 500 ms; a recorded 0 triggers neither branch.
                if (hasFocus && lastItemVisiable > 0) {
                    try {
                        mRvList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRvList != null) {
                                    mRvList.scrollToPosition(lastItemVisiable);
                                }
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With nothing recorded (-1), scrolls to the last row instead.
                if (lastItemVisiable == -1) {
                    try {
                        mRvList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mRvList != null && mChatMsgs != null) {
                                    mRvList.scrollToPosition(mChatMsgs.size() - 1);
                                }

                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEditViewInput(boolean isAdd, String msg) {
                if (mChatBean.chatType.equals("chat")) {

                }
            }

            @Override
            public boolean onEditViewDeletWord(Editable editable, int index) {
                try {
                    String msg = editable.toString();
                    if (StringUtil.isEmpty(msg)) {
                        return false;
                    } else {
                        // index is the cursor position; at 0 there is nothing before the cursor to
                        // remove.
                        if (index <= 0) {
                            return false;
                        }
                        if (mNameList == null || mNameList.size() == 0) {
                            return false;
                        } else {
                            // Only the text before the cursor is examined; the name is whatever
                            // follows its last "@".
                            String temp_msg = msg.substring(0, index);
                            int latsAt = temp_msg.lastIndexOf("@");
                            if (latsAt < 0) {
                                return false;
                            }
                            String name = temp_msg.substring(latsAt + 1, temp_msg.length());
                            if (StringUtil.isEmpty(name)) {
                                return false;
                            }
                            // The loop reads the search result in pairs and compares each pair's
                            // second entry with index, counting which occurrence of "@name" ends
                            // at the cursor.
                            ArrayList<Integer> searchLists = StringUtil.searchTextFromString("@" + name, temp_msg);
                            if (searchLists.size() != 0) {
                                int tempMsgNameIndex = 0;
                                // Example: "hi @Ann @Bob @Ann" with cursor 17 gives latsAt 13 and
                                // name "Ann"; if the pairs end at 7 and 17, the count stops at 2.
                                for (int i = 0; i < searchLists.size(); i += 2) {
                                    tempMsgNameIndex = tempMsgNameIndex + 1;
                                    if (searchLists.get(i + 1) == index) {
                                        break;
                                    }
                                }
                                if (tempMsgNameIndex == 0) {
                                    return false;
                                }
                                // Walks mNameList counting entries equal to name; when the count
                                // matches the occurrence number, the "@name" span from latsAt to
                                // the cursor is deleted.
                                int tempNameIndex = 0;
                                int tempNamePosition = -1;
                                for (int i = 0; i < mNameList.size(); i++) {
                                    // tempNamePosition is updated on each pass, so after a break
                                    // it holds the list position of the matched name.
                                    tempNamePosition = i;
                                    if (mNameList.get(i).equals(name)) {
                                        tempNameIndex = tempNameIndex + 1;
                                        if (tempNameIndex == tempMsgNameIndex) {
                                            editable.delete(latsAt, index);
                                            break;
                                        }
                                    }
                                }
                                if (tempNameIndex == 0) {
                                    return false;
                                }
                                if (tempNamePosition == -1) {
                                    return false;
                                }
                                // mUserIdList and mNameList are parallel, so the same position is
                                // removed from both to keep ids aligned with names.
                                mUserIdList.remove(tempNamePosition);
                                mNameList.remove(tempNamePosition);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            }

            @Override
            public void onEmotionSendEventKey(String msg) {
                // Blank text only raises a toast; after a send, both mention lists are cleared for
                // the next message.
                if (StringUtil.isEmpty(msg)) {
                    EToastUtils.makeText("请勿发送空消息");
                    return;
                } else {
                    sendNewMsg(msg, MsgType.MSG_TEXT);
                    mNameList.clear();
                    mUserIdList.clear();
                }
            }

            @Override
            public void onFunctionEventKey(KeyboardFunctionBean bean) {
                // Any function-panel key first hides the keyboard, so the picker or camera opens
                // over the list.
                if (mEmotionMainFragment != null) {
                    mEmotionMainFragment.clearFocus();
                    mEmotionMainFragment.hideKeyBorad();
                }
                if (bean == null) {
                    return;
                }
                String type = bean.getName();
                if (StringUtil.isEmpty(type)) {
                    return;
                }
                // Each branch is chosen by the button's label: one photo from the gallery with
                // request code 233, a camera capture with request code 1, or a file picker.
                if (type.equals("照片")) {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(false)
                            .setShowGif(true)
                            .setPreviewEnabled(true)
                            .start(getActivity(), 233);
                } else if (type.equals("拍照")) {
                    // The file name comes from the current time and is stored in PHOTO_NAME
                    // because onActivityResult rebuilds the same path to check that the capture
                    // exists.
                    PHOTO_NAME = TimeUtils.milliseconds2String(System.currentTimeMillis(),TimeUtils.DEFAULT_SDF8) + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PHOTO_FOLDER + PHOTO_NAME)));
                    startActivityForResult(intent, 1);
                } else if (type.equals("文件")) {
                    // Single-file selection rooted at /sdcard, with no extension filter set.
                    DialogProperties properties = new DialogProperties();
                    properties.selection_mode = DialogConfigs.SINGLE_MODE;
                    properties.selection_type = DialogConfigs.FILE_SELECT;
                    properties.root = new File("/sdcard");
                    properties.error_dir = new File("/sdcard");
                    properties.offset = new File("/sdcard");
                    properties.extensions = null;
                    final FilePickerDialog dialog = new FilePickerDialog(getActivity(), properties);
                    dialog.setPositiveBtnName("选择");
                    dialog.setNegativeBtnName("取消");
                    dialog.setTitle("选择一个文件");
                    dialog.show();
                    dialog.setDialogSelectionListener(new DialogSelectionListener() {
                        @Override
                        public void onSelectedFilePaths(final String[] files) {
                            if (files != null && files.length >= 1) {
                                // Off WiFi the upload waits for confirmation in a dialog; on WiFi
                                // the first selected file is sent at once.
                                if (!NetworkUtils.isWifiConnected(getActivity())) {
                                    new MaterialDialog.Builder(getActivity())
                                            .content("非WiFi环境,确定上传吗?")
                                            .positiveText(R.string.dialog_agree)
                                            .negativeText(R.string.dialog_cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    sendFileMsg(files[0]);
                                                }
                                            }).show();
                                } else {
                                    sendFileMsg(files[0]);
                                }
                                // The listener is detached after the first selection, so later
                                // picker callbacks send nothing.
                                dialog.setDialogSelectionListener(null);
                            } else {
                                return;
                            }
                        }
                    });
                } else {
                    EToastUtils.makeText(type + "功能暂未开放");
                }
            }

            @Override
            public void onSoundEventKey(MotionEvent ev) {
                /**判断触摸事件**/
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下事件

                        // Pressing starts recording; release or cancel stops it 200 ms later, and
                        // a non-null file name is sent as a voice message.
                        msgRadio.ShowAndStartRadio();
                        break;
                    case MotionEvent.ACTION_UP://脱开事件
                    case MotionEvent.ACTION_CANCEL:
                        try {
                            mRvList.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String filename = msgRadio.HideAndStopRadio();
                                    if (filename != null)
                                        sendNewMsg(filename, MsgType.MSG_VEDIO);
                                }
                            }, 200);
                        } catch (Exception e) {
                            EToastUtils.makeText("录音失败");
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        mTvUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to the first unread row when enough history is loaded. With 30 loaded and
                // 8 unread, the position is 30 - 8 = 22. When loaded equals unread, the
                // position is 0.
                if (mChatMsgs.size() >= mUnreadCount) {
                    int position = 0;
                    if (mChatMsgs.size() > mUnreadCount) {
                        position = mChatMsgs.size() - mUnreadCount;
                    }
                    mRvList.smoothScrollToPosition(position);
                } else {
                    // Not enough history is loaded yet, so the missing unread messages are
                    // requested by broadcast; e.g. 10 loaded and 25 unread asks from position 10
                    // for 15 more.
                    Intent intent = new Intent(BroadCmd.MSGDATA_UNREAD_GET);
                    intent.putExtra("chatId", mChatId);
                    intent.putExtra("pos", mChatMsgs.size());
                    intent.putExtra("count", mUnreadCount - mChatMsgs.size());
                    mLBM.sendBroadcast(intent);
                }
                unReadOut(mTvUnread);
            }
        });
        mCtbTitle.setBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Builds a MsgSendFileBean from the path and sends it as JSON with type MSG_FILE; a null path
     * or any exception during this only shows a toast.
     */
    private void sendFileMsg(String file_path) {
        try {
            if (file_path == null) {
                EToastUtils.makeText("无法获取该文件");
            } else {
                // The name is taken after the last "/" and the format after the last "."; a path
                // with no "." gets an empty format.
                int xg_index = file_path.lastIndexOf("/");
                int poi_index = file_path.lastIndexOf(".");
                String format_file;
                if (file_path.toLowerCase().equals(".doc")) {
                    format_file = "doc";
                } else if (file_path.toLowerCase().equals(".ppt")) {
                    format_file = "ppt";
                } else if (file_path.toLowerCase().equals(".xlsx")) {
                    format_file = "xlsx";
                } else if (file_path.toLowerCase().equals(".pdf")) {
                    format_file = "pdf";
                } else if (file_path.toLowerCase().equals(".docx")) {
                    format_file = "docx";
                } else if (file_path.toLowerCase().equals(".pptx")) {
                    format_file = "pptx";
                } else if (file_path.toLowerCase().equals(".xls")) {
                    format_file = "xls";
                } else if (file_path.toLowerCase().equals(".text")) {
                    format_file = "text";
                } else {
                    if (poi_index < 0) {
                        format_file = "";
                    } else {
                        // Example: "/sdcard/docs/report.pdf" gives format "pdf" and name
                        // "report.pdf".
                        format_file = file_path.substring(poi_index + 1, file_path.length());
                    }
                }
                String name_file = file_path.substring(xg_index + 1, file_path.length());
                // The file size is turned into a string by concatenating it with "".
                String autoFileOrFilesSize = "" + FileUtils.getFileSize(new File(file_path));
                // The name is URL-encoded as UTF-8, so "my file.txt" is sent as "my+file.txt"; the
                // raw path is kept alongside it.
                MsgSendFileBean bean = new MsgSendFileBean(autoFileOrFilesSize, format_file, URLEncoder.encode(name_file, "UTF-8"), file_path);
                sendNewMsg(JSON.toJSONString(bean), MsgType.MSG_FILE);
            }
        } catch (Exception e) {
            EToastUtils.makeText("文件获取失败");
        }
    }

    /**
     * Creates the input panel bound to the list and to function set 1, and places it into
     * R.id.fl_keyboard.
     */
    private void initEmotionView() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EmotionMainFragment.BIND_TO_EDITTEXT, true);
        bundle.putInt(EmotionMainFragment.VIEW_SHOW_TYPE_KEY, 1);
        mEmotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        mEmotionMainFragment.bindToContentView(mRvList);
        mEmotionMainFragment.bindToFunctionView(KeyboardFunctionUtils.getFunctionList(1));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_keyboard, mEmotionMainFragment);
        // The fragment is added to the back stack, but onBackPressed finishes the activity
        // directly without popping it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Creates two beans sharing one random uid: the first is shown at once, and the second goes
     * out in the SEND_MSG broadcast.
     */
    private void sendNewMsg(String msg, int msgType) {
        ChatMsgBean msgBean = new ChatMsgBean();
        msgBean.uid = UUID.randomUUID().toString();
        msgBean.userId = mMyId;
        msgBean.msgDate = System.currentTimeMillis();
        msgBean.RefBusinessId = mMyId;
        // The displayed copy has every "[/@/|id|]" marker removed, e.g. "[/@/|u42|]hi" is shown as
        // "hi".
        msgBean.message = msg.replaceAll("\\[/@/\\|(\\w+)\\|\\]", "");
        msgBean.userToId = mChatBean.assisToId;
        msgBean.chatId = mChatBean.chatId;
        msgBean.chatType = mChatBean.chatType;
        msgBean.msgType = msgType;
        // Both copies start with RadioType 6; upload progress broadcasts later replace it on the
        // displayed row, found by uid.
        msgBean.RadioType = 6;
        mChatMsgs.add(msgBean);
        mAdapter.notifyItemInserted(mChatMsgs.size() - 1);

        ChatMsgBean msgBean2 = new ChatMsgBean();
        msgBean2.uid = msgBean.uid;
        msgBean2.userId = mMyId;
        msgBean2.msgDate = System.currentTimeMillis();
        msgBean2.RefBusinessId = mMyId;
        msgBean2.userToId = mChatBean.assisToId;
        msgBean2.chatId = mChatBean.chatId;
        msgBean2.chatType = mChatBean.chatType;
        msgBean2.msgType = msgType;
        msgBean2.RadioType = 6;
        // Only when mentions are pending does the broadcast copy get the "[/@/|id|]" prefix from
        // getMsg; otherwise both copies carry the same text.
        if (mNameList != null && mNameList.size() != 0) {
            msgBean2.message = getMsg(msg);
        } else {
            msgBean2.message = msg;
        }
        Intent i = new Intent(BroadCmd.SEND_MSG);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", msgBean2);
        i.putExtras(bundle);
        mLBM.sendBroadcast(i);
        // After sending, the view jumps to the new last row with zero offset.
        if (linearLayoutManager != null){
            linearLayoutManager.scrollToPositionWithOffset(mChatMsgs.size() - 1, 0);
        }
        ELog.e("sendNewMsg====================>", msgBean2.message + ">>>>" + msgType);
    }

    /**
     * Parallel lists of mentioned names and their user ids; the delete handler keeps their
     * positions aligned, and a send clears both.
     */
    private List<String> mNameList;
    private List<String> mUserIdList;

    /**
     * Prefixes only the most recently added user id, e.g. last id "u42" and text "hello" give
     * "[/@/|u42|]hello".
     */
    private String getMsg(String temp_msg) {
        try {
            // If mUserIdList is empty, get(-1) throws, the exception is caught, and the text is
            // returned unchanged.
            String tAtPerson = "[/@/|" + mUserIdList.get(mUserIdList.size() - 1) + "|]";
            temp_msg = tAtPerson + temp_msg;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp_msg;
    }

    /**
     * Pages older messages in using the count already shown as the offset, so each call continues
     * where the previous one stopped.
     */
    private void getMsgsFromDB() {
        List<ChatMsgBean> chatMsgs = mChatMsgDB.getChatMsgs(mChatMsgs.size(), mChatId);
        if (chatMsgs == null || chatMsgs.size() == 0) {
            // refreshComplete is called on both paths so the pull-to-refresh header always closes,
            // even when no more rows remain.
            mTflController.refreshComplete();
            return;
        } else {
            for (ChatMsgBean bean : chatMsgs) {
                // Each bean is pushed to index 0, reversing the page; if the database returns
                // newest first, the screen reads oldest to newest.
                mChatMsgs.add(0, bean);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mTflController.refreshComplete();
            if (linearLayoutManager != null) {
                // Scrolls to the last row of the inserted page, e.g. a page of 10 lands on
                // position 9, just above the rows shown before.
                linearLayoutManager.scrollToPositionWithOffset(chatMsgs.size() - 1, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery result: only the first selected path is sent as an image; an empty
                // selection shows a failure toast.
                case 233:
                    if (data != null && data.hasExtra(PhotoPicker.KEY_SELECTED_PHOTOS)) {
                        ArrayList<String> pick = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                        if (pick != null && pick.size() > 0) {
                            sendNewMsg(pick.get(0), MsgType.MSG_IMAGE);
                        } else {
                            EToastUtils.makeText("照片选择失败");
                        }
                    }
                    break;
                case 1:
                    // Camera result: the image is sent only if the file exists at PHOTO_FOLDER +
                    // PHOTO_NAME; otherwise the user is told to use the built-in camera.
                    String imgurl = PHOTO_FOLDER + PHOTO_NAME;
                    File imgFile = new File(imgurl);
                    if (imgFile.exists()) {
                        sendNewMsg(imgurl, MsgType.MSG_IMAGE);
                    } else {
                        EToastUtils.makeText("拍照出错，请使用自带相机");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // A non-OK result triggers a toast only for the camera request.
            if (requestCode == 1) {
                EToastUtils.makeText("你取消了拍照");
            }
        }
    }

    /**
     * Broadcasts MSG_READ with this chat's id; it is called on open and after each incoming
     * message.
     */
    public void readMsg() {
        Intent readIntent = new Intent(BroadCmd.MSG_READ);
        readIntent.putExtra("chatId", mChatId);
        mLBM.sendBroadcast(readIntent);
    }

    /**
     * Row position recorded by the scroll listener and used when the input gains focus; -1 means
     * none was recorded or the list was empty while settling.
     */
    private int lastItemVisiable = -1;

    private void unReadOut(final View v) {
        // Slides the view right by its own width over 400 ms and sets it to GONE when the
        // animation ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(400);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(translateAnimation);
    }

    /**
     * Starts the slide in from one width to the right, then makes the view visible at once so the
     * animation is seen.
     */
    private void unReadIn(final View v) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(400);
        v.startAnimation(translateAnimation);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels all notifications held by GlobalVar.notifyManager; failures, such as a null manager,
     * are only printed.
     */
    private void clearnAllNotification() {
        try {
            GlobalVar.notifyManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Each call builds a new dialog and overwrites mFileDownloadDialog, so only the latest dialog
     * is dismissed by status broadcasts.
     */
    public MaterialDialog getFileDownloadDialog(final String downTag) {
        mFileDownloadDialog = DialogFactory.getIndeterminateProgressDialog(getActivity(),
                "文件下载",
                "文件下载中", true);
        mFileDownloadDialog.setOnCancelListener(null);
        // Cancelling the dialog cancels the FileManager download registered under downTag.
        mFileDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FileManager.singleton().cancel(downTag);
            }
        });
        return mFileDownloadDialog;
    }
}
