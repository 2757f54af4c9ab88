/*
 * Holds one static URL prefix shared by every subclass, so the most recent initUrl call decides
 * it.
 */
package com.dorremex.easysourcesdk.image.imageloader.core;

public abstract class BaseUrlHeadHelper {
	public static String HEAD = "";
	public abstract void initUrl();

}
