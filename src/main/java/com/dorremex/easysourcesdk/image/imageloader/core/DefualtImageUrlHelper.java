/*
 * Resets the shared static prefix to empty, replacing whatever another helper's initUrl last set.
 */
package com.dorremex.easysourcesdk.image.imageloader.core;

public class DefualtImageUrlHelper extends BaseUrlHeadHelper {

	@Override
	public void initUrl() {
		HEAD = "";
	}

}
