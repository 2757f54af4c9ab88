/*
 * Callbacks from PickGridView for add-tile taps, deletions and taps on real items.
 */
package com.dorremex.easysourcesdk.view.pickgridview;

import java.util.List;

/**
 * description:提供回调接口
 */
public interface OnItemSelectCallback {
    void onAddCall();

    void onDeleteCall();

    void onSelectCall(int index, List<SelectedItem> selectList);
}
