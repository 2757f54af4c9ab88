/*
 * A Serializable value for one grid cell whose flag string sets its role: "+" for the add tile,
 * "-" for a remove tile, and empty for a real item with image URL, name and id. The factory
 * methods build each role and the is* checks read the flag back. PickGridView keeps only entries
 * with an empty flag when it counts or returns items.
 */
package com.dorremex.easysourcesdk.view.pickgridview;

import com.dorremex.easylinkingutils.utils.StringUtil;

import java.io.Serializable;

public class SelectedItem implements Serializable {

    private String imgUrl;

    private String perName;

    private String perId;

    /**
     * Defaults to empty, which makes an item real; the constructor overwrites this with whatever
     * flag it is given.
     */
    private String flag = "";

    private String obj;

    public SelectedItem(String flag) {
        this.flag = flag;
    }

    /**
     * 构造完整的AddBean
     */
    public static SelectedItem getAddBean() {
        return new SelectedItem("+");
    }

    /**
     * 构造完整的DeleteBean
     */
    public static SelectedItem getDeleteBean() {
        return new SelectedItem("-");
    }

    /**
     * 构造完整的ItemBean
     */
    public static SelectedItem getItemBean() {
        return new SelectedItem("");
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPerName() {
        return perName;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public String getPerId() {
        return perId;
    }

    public void setPerId(String perId) {
        this.perId = perId;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public boolean isItemBean() {
        return StringUtil.isEmpty(flag);

    }

    /**
     * flag must not be null here, since equals is called on it, while isItemBean goes through
     * StringUtil.isEmpty.
     */
    public boolean isAddBean() {
        return flag.equals("+");
    }

    public boolean isDeleteBean() {
        return flag.equals("-");
    }
}
