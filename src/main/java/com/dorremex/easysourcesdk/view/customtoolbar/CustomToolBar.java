/*
 * Builds a toolbar whose title, left and right text buttons, back arrow, left icon, right image
 * button and bottom line come from an inflated layout rather than Toolbar's own slots. XML
 * attributes are read into the m-prefixed fields first; after inflation each field is pushed
 * through its public setter so the view matches it. Later setter calls update the field and the
 * view together, and each optional part is hidden (GONE) while it has no drawable or text. The
 * back arrow calls onBackPressed by default until a caller installs its own listener.
 */
package com.dorremex.easysourcesdk.view.customtoolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.easylinkingutils.listener.OnSubMultipleClickListener;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.R;

public class CustomToolBar extends Toolbar {

    /**
     * Kept so the default back click can reach the hosting Activity.
     */
    private Context context;

    private TextView titleView;

    private TextView leftTextBtn;

    private TextView rightTextBtn;

    private ImageView rightImgBtn;

    private TextView bottomLine;

    private ImageView backBtn;

    private ImageView leftIcon;

    /**
     * These fields mirror what the views show; a null drawable means the matching image view is
     * GONE.
     */
    private Drawable mLeftIconDrawable;

    private Drawable mBackBtnDrawable;

    private Drawable mRightImgBtnDrawable;

    private String mTitle;

    private String mLeftTextBtnTitle;

    private String mRightTextBtnTitle;

    @ColorInt
    private int mTitleColor;
    @ColorInt
    private int mNavTextBtnColor;

    /**
     * Starts true so the line is shown when the toolbar is built without XML attributes.
     */
    private boolean isBottomLineShow = true;


    public CustomToolBar(Context context) {
        this(context, null);
    }


    public CustomToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors funnel here, so init runs exactly once whichever one is used.
     */
    public CustomToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Attributes must be read before initView, which hands these fields to the setters.
        initAttrs(context, attrs);
        View.inflate(context, R.layout.custom_tool_bar, this);
        // Every setter dereferences a view found here, so none may run before inflation.
        initView();
        // Comes after initView because it needs backBtn to be non-null.
        bindEvent();
    }

    /**
     * 获取自定义属性
     *
     * @param context 上下文
     * @param attrs   属性
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        // With no attributes, titles and drawables stay null and their views are hidden, the two
        // colors stay 0 and the bottom line stays shown.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomToolBar);
            mBackBtnDrawable = typedArray.getDrawable(R.styleable.CustomToolBar_tg_back_btn);
            mLeftIconDrawable = typedArray.getDrawable(R.styleable.CustomToolBar_tg_left_icon);
            mLeftTextBtnTitle = typedArray.getString(R.styleable.CustomToolBar_tg_left_text_btn_title);
            mTitle = typedArray.getString(R.styleable.CustomToolBar_tg_title);
            mRightTextBtnTitle = typedArray.getString(R.styleable.CustomToolBar_tg_right_text_btn_title);
            mRightImgBtnDrawable = typedArray.getDrawable(R.styleable.CustomToolBar_tg_right_img_btn_icon);
            mTitleColor = typedArray.getColor(R.styleable.CustomToolBar_tg_title_color, Color.BLACK);
            // Despite its name, this colour is applied through setNavTextBtnColor, which colours
            // only the right text button.
            mNavTextBtnColor = typedArray.getColor(R.styleable.CustomToolBar_tg_right_text_btn_color, Color.BLACK);
            isBottomLineShow = typedArray.getBoolean(R.styleable.CustomToolBar_tg_show_bottom_line, true);
            // The TypedArray is released only after all values are copied into fields.
            typedArray.recycle();
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        backBtn = findViewById(R.id.img_back_btn);
        setBackBtnIcon(mBackBtnDrawable);

        leftIcon = findViewById(R.id.img_left_icon);
        setLeftIcon(mLeftIconDrawable);

        leftTextBtn = findViewById(R.id.tv_left_btn);
        setLeftTextTitle(mLeftTextBtnTitle);

        titleView = findViewById(R.id.tv_title);
        setNavTitle(mTitle);
        setNavTitleColor(mTitleColor);

        rightTextBtn = findViewById(R.id.tv_right_btn);
        setRightTextTitle(mRightTextBtnTitle);
        setNavTextBtnColor(mNavTextBtnColor);

        rightImgBtn = findViewById(R.id.img_right_btn);
        setRightImgBtnIcon(mRightImgBtnDrawable);

        bottomLine = findViewById(R.id.tv_bottom_line);
        showBottomLine(isBottomLineShow);
    }

    private void bindEvent() {
        backBtn.setOnClickListener(new OnSubMultipleClickListener() {
            @Override
            public void onSubClick(View v) {
                // Back navigation only happens when the context is itself an Activity; any other
                // context makes the click do nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    /**
     * 是否显示底部线
     *
     * @param isBottomLineShow 是否显示底部线
     */
    public void showBottomLine(boolean isBottomLineShow) {
        this.isBottomLineShow = isBottomLineShow;
        // GONE rather than INVISIBLE, so a hidden line takes no space in the layout.
        bottomLine.setVisibility(this.isBottomLineShow ? VISIBLE : GONE);
    }

    public boolean isBottomLineShow() {
        return isBottomLineShow;
    }

    /**
     * 设置返回按钮图片
     *
     * @param iconDrawable 图片资源ID
     */
    public void setBackBtnIcon(@DrawableRes int iconDrawable) {
        // Any id of zero or below clears the icon instead of being looked up, so setBackBtnIcon(0)
        // hides the back arrow.
        if (iconDrawable <= 0) {
            this.mBackBtnDrawable = null;
        } else {
            this.mBackBtnDrawable = getResources().getDrawable(iconDrawable);
        }
        setBackBtnIcon(mBackBtnDrawable);
    }

    /**
     * 设置返回按钮图片
     *
     * @param drawable 图片
     */
    public void setBackBtnIcon(Drawable drawable) {
        this.mBackBtnDrawable = drawable;
        this.backBtn.setImageDrawable(mBackBtnDrawable);
        // Visibility follows the drawable, so passing null hides the button and any non-null
        // drawable shows it.
        this.backBtn.setVisibility(mBackBtnDrawable == null ? GONE : VISIBLE);
    }

    /**
     * 设置左侧图标图片
     *
     * @param iconDrawable 图片资源ID
     */
    public void setLeftIcon(@DrawableRes int iconDrawable) {
        // Same rule as the back button: an id of zero or below clears and hides the left icon.
        if (iconDrawable <= 0) {
            mLeftIconDrawable = null;
        } else {
            mLeftIconDrawable = getResources().getDrawable(iconDrawable);
        }
        setLeftIcon(mLeftIconDrawable);
    }

    /**
     * 设置左侧图标图片
     *
     * @param drawable 图片资源
     */
    public void setLeftIcon(Drawable drawable) {
        mLeftIconDrawable = drawable;
        leftIcon.setImageDrawable(mLeftIconDrawable);
        leftIcon.setVisibility(mLeftIconDrawable == null ? GONE : VISIBLE);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setNavTitle(String title) {
        // A null or empty title is stored as "", so getNavTitle returns "" rather than null.
        mTitle = StringUtil.isEmpty(title) ? "" : title;
        titleView.setText(title);
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getNavTitle() {
        return mTitle;
    }

    /**
     * 设置标题颜色
     *
     * @param color 标题颜色
     */
    public void setNavTitleColor(int color) {
        // Colour is applied straight to the view; no default is substituted.
        mTitleColor = color;
        titleView.setTextColor(mTitleColor);
    }

    /**
     * 设置左侧标题
     *
     * @param title 标题
     */
    public void setLeftTextTitle(String title) {
        // Normalising to "" means the text view never receives null, and the button is hidden
        // whenever the title is empty.
        mLeftTextBtnTitle = StringUtil.isEmpty(title) ? "" : title;
        leftTextBtn.setText(this.mLeftTextBtnTitle);
        leftTextBtn.setVisibility(StringUtil.isEmpty(mLeftTextBtnTitle) ? GONE : View.VISIBLE);
    }

    /**
     * 获取左侧标题
     *
     * @return 标题
     */
    public String getLeftTextTitle() {
        // Returns "" when the field is null, which happens if the getter runs before any title is
        // set.
        return StringUtil.isEmpty(mLeftTextBtnTitle) ? "" : mLeftTextBtnTitle;
    }

    /**
     * 设置右文字按钮
     *
     * @param title 标题
     */
    public void setRightTextTitle(String title) {
        // Mirrors the left text button: empty or null text hides the right button.
        mRightTextBtnTitle = StringUtil.isEmpty(title) ? "" : title;
        rightTextBtn.setText(mRightTextBtnTitle);
        rightTextBtn.setVisibility(StringUtil.isEmpty(mRightTextBtnTitle) ? GONE : View.VISIBLE);
    }

    public void setRightTextColor(String color) {
        // Color.parseColor accepts forms such as "#FF0000" or "red" and throws
        // IllegalArgumentException for anything else. The parsed colour is not stored in
        // mNavTextBtnColor.
        rightTextBtn.setTextColor(Color.parseColor(color));
    }

    /**
     * 获取右文字按钮标题
     *
     * @return 标题
     */
    public String getRightTextTitle() {
        return StringUtil.isEmpty(mRightTextBtnTitle) ? "" : mRightTextBtnTitle;
    }

    /**
     * 设置导航栏右文字按钮的颜色
     *
     * @param color 颜色
     */
    public void setNavTextBtnColor(int color) {
        // The colour is kept in a field as well as applied, so it is the value initView restores
        // from the tg_right_text_btn_color attribute.
        mNavTextBtnColor = color;
        rightTextBtn.setTextColor(mNavTextBtnColor);
    }

    /**
     * 设置右侧图片按钮
     *
     * @param iconDrawable 图片资源ID
     */
    public void setRightImgBtnIcon(@DrawableRes int iconDrawable) {
        // Here only an id of exactly 0 clears and hides the right image button; a nonzero id is
        // passed to getDrawable.
        if (iconDrawable == 0) {
            mRightImgBtnDrawable = null;
        } else {
            // getDrawable throws Resources.NotFoundException when the id names no drawable.
            mRightImgBtnDrawable = getResources().getDrawable(iconDrawable);
        }
        setRightImgBtnIcon(mRightImgBtnDrawable);
    }

    /**
     * 设置右侧图片按钮
     *
     * @param drawable 图片资源
     */
    public void setRightImgBtnIcon(Drawable drawable) {
        // As with the other image views, null hides the button and any drawable shows it.
        mRightImgBtnDrawable = drawable;
        rightImgBtn.setImageDrawable(mRightImgBtnDrawable);
        rightImgBtn.setVisibility(mRightImgBtnDrawable == null ? GONE : VISIBLE);
    }

    public void setBackBtnClickListener(OnClickListener clickListener) {
        // A View holds one click listener, so this replaces the default onBackPressed behaviour
        // set in bindEvent.
        backBtn.setOnClickListener(clickListener);
    }

    public void setLeftIconClickListener(OnClickListener clickListener) {
        // The left icon has no default listener; without this call it reacts to no clicks.
        leftIcon.setOnClickListener(clickListener);
    }

    public void setRightTextBtnClickListener(OnClickListener clickListener) {
        // Listeners stay attached when a button is hidden and take effect again once it is shown.
        rightTextBtn.setOnClickListener(clickListener);
    }

    public void setRightImgBtnClickListener(OnClickListener clickListener) {
        rightImgBtn.setOnClickListener(clickListener);
    }

    public void setLeftTextBtnClickListener(OnClickListener clickListener) {
        // As with the other buttons, a later call replaces the listener given earlier.
        leftTextBtn.setOnClickListener(clickListener);
    }
}
