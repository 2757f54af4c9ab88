/*
 * A GridView that shows a list of SelectedItem cells followed by a "+" add tile, and measures
 * itself at full content height so that it can sit inside a scrolling parent. Entries come in
 * through addItems (plain paths wrapped into items) or addSelectItems. Each of these removes the
 * trailing add tile, appends the new entries, and puts the tile back while the number of real
 * items is below ITEM_COUNT. The inner adapter holds the same mItems list, so every change to the
 * list is followed by notifyDataSetChanged. Taps go to OnItemSelectCallback: the add tile calls
 * onAddCall unless the limit is reached, a real item calls onSelectCall, and the delete icon
 * removes the cell and then calls onDeleteCall. Nothing is displayed until showView attaches the
 * adapter.
 */
package com.dorremex.easysourcesdk.view.pickgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.easylinkingutils.utils.EToastUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easysourcesdk.R;
import com.dorremex.easysourcesdk.image.imageloader.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * description:图片选择网格控件
 */
public class PickGridView extends GridView {

    private List<SelectedItem> mItems;
    private ItemAdapter mAdapter;
    private ItemShowType mItemShowType = ItemShowType.ONLY_PIC;
    private OnItemSelectCallback mOnItemSelectCallback;
    /**
     * Upper limit on real items (cells with an empty flag); once the count reaches it, adding
     * stops appending the add tile and a tap on an existing tile shows a toast instead.
     */
    private int ITEM_COUNT = 9;

    public PickGridView(Context context) {
        super(context);
        init();
    }

    public PickGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PickGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 用于完整显示GridView
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its size in 30 bits, so MAX_VALUE >> 2 is the largest size it can
        // hold; with AT_MOST the grid measures every row and reports its full height instead of
        // scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private void init() {
        // The grid starts with only the add tile; the adapter keeps a reference to this same list,
        // so all later changes to mItems show after notifyDataSetChanged.
        mItems = new ArrayList<>();
        mItems.add(SelectedItem.getAddBean());
        mAdapter = new ItemAdapter(getContext(), mItems);
    }

    public void showView() {
        // The adapter is not attached by the constructors, so this must be called once before the
        // grid displays anything.
        setAdapter(mAdapter);
    }

    /**
     * 添加项目
     */
    public void addItems(List<String> beans) {
        boolean haveAdd = false;
        for (SelectedItem item : mItems) {
            if (item.isAddBean()) {
                haveAdd = true;
                break;
            }
        }
        if (haveAdd) {
            // Removes the last element rather than the add tile itself, which relies on the add
            // tile always being appended last.
            mItems.remove(mItems.size() - 1);
        }
        mItems.addAll(warpList(beans));
        // Both branches append the tile, so it comes back whenever the real count is below
        // ITEM_COUNT; with ITEM_COUNT 9, 7 existing plus 3 new gives 10 and no tile, while 5 gives
        // a tile. New entries beyond the limit are not dropped.
        if (getItemCount() == 0) {
            mItems.add(SelectedItem.getAddBean());
        } else if (getItemCount() > 0 && getItemCount() < ITEM_COUNT) {
            mItems.add(SelectedItem.getAddBean());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加项目
     */
    public void addSelectItems(List<SelectedItem> beans) {
        boolean haveAdd = false;
        for (SelectedItem item : mItems) {
            if (item.isAddBean()) {
                haveAdd = true;
                break;
            }
        }
        if (haveAdd) {
            mItems.remove(mItems.size() - 1);
        }
        // Entries are appended as given, so any entry whose flag is not empty is left out of
        // getItemCount and of the limit check below.
        mItems.addAll(beans);
        if (getItemCount() == 0) {
            mItems.add(SelectedItem.getAddBean());
        } else if (getItemCount() > 0 && getItemCount() < ITEM_COUNT) {
            mItems.add(SelectedItem.getAddBean());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 移除项目
     */
    private void removeSpot(int positon) {
        // Only the cell at this adapter position is removed; the add tile is not re-added here, so
        // a full grid gets it back on the next add call.
        mItems.remove(positon);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 清空项目
     */
    public void clean() {
        // This also removes the add tile, so the grid stays empty until addItems or addSelectItems
        // runs again.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取项目ids
     */
    public List<String> getItemIds() {
        List<String> ids = new ArrayList<>();
        for (SelectedItem bean : mItems) {
            // An empty flag marks a real item, so the add and delete tiles are skipped; items
            // built by warpList have no id and contribute null.
            if (StringUtil.isEmpty(bean.getFlag()))
                ids.add(bean.getPerId());
        }
        return ids;
    }

    /**
     * 获取项目imgs
     */
    public List<String> getItemImgs() {
        List<String> imgs = new ArrayList<>();
        for (SelectedItem bean : mItems) {
            if (StringUtil.isEmpty(bean.getFlag()))
                imgs.add(bean.getImgUrl());
        }
        return imgs;
    }

    /**
     * 获取项目
     */
    public List<SelectedItem> getAllItem() {
        List<SelectedItem> tList = new ArrayList<>();
        for (SelectedItem item : mItems) {
            if (StringUtil.isEmpty(item.getFlag())) {
                tList.add(item);
            }
        }
        return tList;
    }

    /**
     * 获取项目个数
     * 不包含添加、删除按钮
     */
    public int getItemCount() {
        // getItemCount counts only real items; the add limit and the tap check both rely on it.
        int count = 0;
        for (SelectedItem bean : mItems) {
            if (StringUtil.isEmpty(bean.getFlag())) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * 转换格式
     */
    private List<SelectedItem> warpList(List<String> paths) {
        List<SelectedItem> temps = new ArrayList<>();
        for (String path : paths) {
            // Each path becomes a real item with only imgUrl set; its name and id stay null.
            SelectedItem tempSelect = SelectedItem.getItemBean();
            tempSelect.setImgUrl(path);
            tempSelect.setFlag("");
            temps.add(tempSelect);
        }
        return temps;
    }

    /**
     * 设置可以上传的个数
     */
    public void setItemCount(int count) {
        // Only affects later add calls and taps; the current list is neither trimmed nor given
        // back its add tile.
        ITEM_COUNT = count;
    }

    /**
     * description:列表适配器
     */
    private class ItemAdapter extends BaseAdapter {
        private List<SelectedItem> data;
        private Context mContext;

        ItemAdapter(Context context, List<SelectedItem> objects) {
            this.data = objects;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public SelectedItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new view is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.common_grid_pick_item,
                    parent, false);
            // 获取数据
            SelectedItem pic = getItem(position);
            // 添加按钮控件
            ImageView imgPic = (ImageView) view.findViewById(R.id.iv_pic);
            // 添加按钮文字
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            // 删除按钮
            ImageView imgDel = (ImageView) view.findViewById(R.id.iv_delet);
            // The show type is read when the cell is bound, so a change made through
            // setShowOnlyPic appears at the next redraw.
            if (mItemShowType == ItemShowType.ONLY_PIC) {
                tvName.setVisibility(GONE);
            } else if (mItemShowType == ItemShowType.PIC_AND_NAME) {
                tvName.setVisibility(VISIBLE);
                tvName.setText(pic.getPerName());
            }
            try {
                // A null flag would make the string switch throw; the catch below logs it and the
                // cell is returned without an image.
                switch (pic.getFlag()) {
                    case "+":
                        imgPic.setImageResource(R.drawable.icon_item_plus);
                        break;
                    case "-":
                        imgPic.setImageResource(R.drawable.icon_item_remove);
                        break;
                    default: {
                        // Picks one of two ImageLoaderHelper.display overloads depending on
                        // whether the path starts with "http".
                        if (!pic.getImgUrl().startsWith("http"))
                            ImageLoaderHelper.display(pic.getImgUrl(), 0, imgPic, 1);
                        else
                            ImageLoaderHelper.display("", pic.getImgUrl(), imgPic, 1);
                    }
                    break;
                }

                // The delete icon is shown for every cell except the add tile, including "-"
                // tiles.
                if (!pic.isAddBean())
                    imgDel.setVisibility(VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemSelectCallback != null) {
                        // The item is read from the list when the tap happens, not when the cell
                        // was bound.
                        if (mAdapter.getItem(position).isAddBean()) {
                            if (getItemCount() >= ITEM_COUNT) {
                                EToastUtils.makeText("您只能选择" + ITEM_COUNT + "个");
                            } else {
                                mOnItemSelectCallback.onAddCall();
                            }
                        } else {
                            // The position passed is the adapter position, and getAllItem leaves
                            // the tiles out; the two indexes match only while every tile comes
                            // after the real items.
                            if (StringUtil.isEmpty(mAdapter.getItem(position).getFlag()))
                                mOnItemSelectCallback.onSelectCall(position, getAllItem());
                        }
                    }
                }
            });

            imgDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell is removed before onDeleteCall, which carries no arguments, so the
                    // callback should call getAllItem or getItemCount to see the state after the
                    // removal.
                    removeSpot(position);
                    if (mOnItemSelectCallback != null) {
                        mOnItemSelectCallback.onDeleteCall();
                    }
                }
            });
            return view;
        }
    }

    /**
     * description:说明图标是否显示，以及显示的类型，是只显示图片，还是
     * 图片下面再显示文字
     */
    public enum ItemShowType {
        /** 只显示图标 */
        ONLY_PIC,
        /** 显示图标，下面再显示文字 */
        PIC_AND_NAME,
    }

    /**
     * false selects PIC_AND_NAME, which shows each item's perName under its image.
     */
    public void setShowOnlyPic(boolean show) {
        if (show) {
            mItemShowType = ItemShowType.ONLY_PIC;
        } else {
            mItemShowType = ItemShowType.PIC_AND_NAME;
        }

    }

    public OnItemSelectCallback getOnPicSelectCallback() {
        return mOnItemSelectCallback;
    }

    public void setOnItemSelectCallback(OnItemSelectCallback onItemSelectCallback) {
        this.mOnItemSelectCallback = onItemSelectCallback;
    }
}
