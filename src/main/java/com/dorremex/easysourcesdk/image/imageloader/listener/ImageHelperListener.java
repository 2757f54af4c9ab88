package com.dorremex.easysourcesdk.image.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callback interface for image loading events
 */
public interface ImageHelperListener {
	    /**
	     * Is called when image loading task was started
	     * @param imageUri Loading image URI
	     * @param view View for image
	     */
	    void onLoadingStarted(String imageUri, View view);
	    /**
	     * Is called when an error was occured during image loading
	     * @param imageUri Loading image URI
	     * @param view View for image. Can be <b>null</b>.
	     * @param failReason The reason why image loading was failed
	     */
	    void onLoadingFailed(String imageUri, View view, String failReason);
	    /**
	     * Is called when image is loaded successfully (and is displayed in view if view is specified).
	     * @param imageUri Loading image URI
	     * @param view View for image. Can be <b>null</b>.
	     * @param loadedImage Bitmap of loaded and decoded image
	     */
	    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	    /**
	     * Is called when image loading task was cancelled
	     * @param imageUri Loading image URI
	     * @param view View for image. Can be <b>null</b>.
	     */
	    void onLoadingCancelled(String imageUri, View view);
}
