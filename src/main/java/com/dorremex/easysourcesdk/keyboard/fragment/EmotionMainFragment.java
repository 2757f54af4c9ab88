/*
 * Chat input bar built in code: a row with a voice toggle, a text field or hold-to-talk button,
 * and emotion, more and send buttons, above two seven-column panels for emotions and functions
 * that start hidden. Callers set the function list, content view and listener, and each user
 * action then flows to OnEmotionKeyboardEventsListener. Emotion taps insert their key text and
 * re-render the field through KeyBoardSpanStringUtils. Opening one panel hides the soft keyboard
 * and the other panel, so at most one panel shows at a time.
 */
package com.dorremex.easysourcesdk.keyboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorremex.easysourcesdk.keyboard.model.KeyboardFunctionBean;
import com.dorremex.easysourcesdk.keyboard.utils.EmotionUtils;
import com.dorremex.easysourcesdk.keyboard.utils.KeyBoardSpanStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 聊天输入键盘: 输入框, 发送, 表情面板, 功能面板, 按住说话
 */
public class EmotionMainFragment extends Fragment {
    /** 表情是否插入输入框 */
    public static final String BIND_TO_EDITTEXT = "bind_to_edittext";
    /** 1: 显示功能按钮 */
    public static final String VIEW_SHOW_TYPE_KEY = "view_show_type_key";

    /**
     * May stay null; every callback checks it first, so the bar still works without a listener,
     * but sends, touches and deletes then reach no one.
     */
    private OnEmotionKeyboardEventsListener mListener;
    /**
     * Read only in onCreateView, so bindToFunctionView takes effect only if called before the view
     * is created; the default empty list leaves the function panel empty.
     */
    private List<KeyboardFunctionBean> mFunctions = new ArrayList<>();
    /**
     * Optional; when set, it is scrolled down each time a panel opens.
     */
    private View mContentView;
    private EditText mEditText;
    private Button mTalkButton;
    private GridLayout mEmotionPanel;
    private GridLayout mFunctionPanel;

    public static Fragment newInstance(Class<? extends Fragment> clazz, Bundle args) {
        try {
            // Uses the public no-argument constructor; any failure is rethrown as
            // IllegalArgumentException carrying the class name.
            Fragment fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
    }

    /** 面板打开时把内容区滚到底部 */
    public void bindToContentView(View contentView) {
        mContentView = contentView;
    }

    public void bindToFunctionView(List<KeyboardFunctionBean> functions) {
        mFunctions = functions;
    }

    public void setOnEmotionKeyboardEventsListener(OnEmotionKeyboardEventsListener listener) {
        mListener = listener;
    }

    public void clearFocus() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
    }

    /** 收起软键盘与面板 */
    public void hideKeyBorad() {
        // Does nothing until onCreateView has built the views.
        if (mEditText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEmotionPanel.setVisibility(View.GONE);
        mFunctionPanel.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Missing arguments act as an empty bundle: emotions then go into the text field and the
        // more button is hidden.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final boolean bindToEditText = args.getBoolean(BIND_TO_EDITTEXT, true);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(bar);

        final Button voice = button(context, "语音");
        mEditText = new EditText(context);
        mTalkButton = button(context, "按住 说话");
        // The field and the talk button share one row slot with weight 1 each; only one is visible
        // at a time, swapped by the voice button.
        mTalkButton.setVisibility(View.GONE);
        Button emotion = button(context, "表情");
        Button function = button(context, "更多");
        // Only the value 1 shows the more button; any other or missing value hides it.
        function.setVisibility(args.getInt(VIEW_SHOW_TYPE_KEY) == 1 ? View.VISIBLE : View.GONE);
        Button send = button(context, "发送");
        bar.addView(voice);
        bar.addView(mEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mTalkButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(emotion);
        bar.addView(function);
        bar.addView(send);

        mEmotionPanel = panel(context, root);
        // Each entry of the classic emoji map becomes an icon whose key is the text inserted on
        // tap.
        ArrayMap<String, Integer> emotions = EmotionUtils.getEmojiMap(EmotionUtils.EMOTION_CLASSIC_TYPE);
        for (int i = 0; i < emotions.size(); i++) {
            final String key = emotions.keyAt(i);
            ImageView icon = new ImageView(context);
            icon.setImageResource(emotions.valueAt(i));
            icon.setContentDescription(key);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bindToEditText) {
                        // With no cursor getSelectionStart gives -1, so the key goes in at
                        // position 0.
                        int start = Math.max(mEditText.getSelectionStart(), 0);
                        mEditText.getText().insert(start, key);
                        // setText replaces the whole text and resets the cursor, so the saved
                        // start puts it back just after the inserted key; e.g. start 3 and a key
                        // of length 4 leave the cursor at 7.
                        mEditText.setText(KeyBoardSpanStringUtils.getEmotionContent(EmotionUtils.EMOTION_CLASSIC_TYPE,
                                getContext(), mEditText, mEditText.getText().toString()));
                        mEditText.setSelection(start + key.length());
                    }
                }
            });
            mEmotionPanel.addView(icon);
        }
        mFunctionPanel = panel(context, root);
        // Buttons are built from mFunctions as it stands now; later changes to the list add no
        // buttons.
        for (final KeyboardFunctionBean bean : mFunctions) {
            Button item = button(context, bean.getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFunctionEventKey(bean);
                    }
                }
            });
            mFunctionPanel.addView(item);
        }

        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The talk button's visibility holds the mode: if it is hidden, this tap switches
                // to voice.
                boolean talk = mTalkButton.getVisibility() != View.VISIBLE;
                // Closing the soft keyboard and both panels first leaves only the row swap to do.
                hideKeyBorad();
                mTalkButton.setVisibility(talk ? View.VISIBLE : View.GONE);
                mEditText.setVisibility(talk ? View.GONE : View.VISIBLE);
                voice.setText(talk ? "键盘" : "语音");
            }
        });
        emotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(mEmotionPanel, mFunctionPanel);
            }
        });
        function.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(mFunctionPanel, mEmotionPanel);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                if (mListener != null) {
                    mListener.onEmotionSendEventKey(text);
                }
                // The listener always receives the text, even when blank; only non-blank text is
                // cleared from the field.
                if (text.trim().length() > 0) {
                    mEditText.setText("");
                }
            }
        });
        mTalkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListener != null) {
                    mListener.onSoundEventKey(event);
                }
                // Returning true consumes every touch, so the listener keeps receiving the press,
                // move and release events of the whole gesture.
                return true;
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mListener != null) {
                    mListener.onEditViewFocus(hasFocus);
                }
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only length changes are reported: more characters inserted than replaced counts
                // as an addition with the inserted text, while a pure deletion reports false with
                // an empty string; replacements of equal length are not reported.
                if (mListener != null && count != before) {
                    mListener.onEditViewInput(count > before, s.subSequence(start, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a Delete key-down goes to the listener, with the text and cursor; a true
                // return consumes the key, while false or no listener lets the field delete
                // normally.
                return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mListener != null
                        && mListener.onEditViewDeletWord(mEditText.getText(), mEditText.getSelectionStart());
            }
        });
        return root;
    }

    private void togglePanel(View show, View hide) {
        // Tapping the button of an open panel closes it; otherwise the panel opens and the other
        // one closes.
        boolean visible = show.getVisibility() == View.VISIBLE;
        hideKeyBorad();
        show.setVisibility(visible ? View.GONE : View.VISIBLE);
        hide.setVisibility(View.GONE);
        if (!visible && mContentView != null) {
            // Scrolls down by half of Integer.MAX_VALUE; added to any current offset below that
            // amount, the sum cannot overflow an int.
            mContentView.scrollBy(0, Integer.MAX_VALUE / 2);
        }
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        return button;
    }

    private static GridLayout panel(Context context, LinearLayout root) {
        GridLayout panel = new GridLayout(context);
        // Seven columns per row, so items wrap onto a new row after every seventh one.
        panel.setColumnCount(7);
        panel.setVisibility(View.GONE);
        // Panels are appended below the bar in creation order, so the emotion panel sits above the
        // function panel.
        root.addView(panel);
        return panel;
    }

    /**
     * 键盘事件
     */
    public interface OnEmotionKeyboardEventsListener {
        void onEditViewFocus(boolean hasFocus);

        void onEditViewInput(boolean isAdd, String msg);

        /** @return true 已处理删除 */
        boolean onEditViewDeletWord(Editable editable, int index);

        void onEmotionSendEventKey(String msg);

        void onFunctionEventKey(KeyboardFunctionBean bean);

        /**
         * Receives every touch event on the talk button, from press through release or cancel.
         */
        void onSoundEventKey(MotionEvent ev);
    }
}
