package com.dorremex.easysourcesdk.keyboard.model;

import android.graphics.drawable.Drawable;

/**
 * 图片 model
 */
public class ImageModel {

	/** 筛选标记,例如分类ID   */
	public String flag = null;
	/** 图标 */
	public Drawable icon = null;
	/** 是否被选中*/
	public boolean isSelected = false;
}
