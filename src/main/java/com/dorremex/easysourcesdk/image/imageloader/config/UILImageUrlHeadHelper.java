/*
 * Sets the shared image URL prefix to the global picture host each time initUrl is called.
 */
package com.dorremex.easysourcesdk.image.imageloader.config;

import com.dorremex.easysourcesdk.global.GlobalVar;
import com.dorremex.easysourcesdk.image.imageloader.core.BaseUrlHeadHelper;

public class UILImageUrlHeadHelper extends BaseUrlHeadHelper {
	@Override
	public void initUrl() {
		HEAD = GlobalVar.PIC_HOST;
	}

}
