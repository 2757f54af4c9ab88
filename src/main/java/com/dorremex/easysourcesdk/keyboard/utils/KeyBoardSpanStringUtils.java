/*
 * Turns a message into a SpannableString in which each recognised emotion key, a backslash plus
 * the next two characters, is drawn as a scaled bitmap. The bitmap comes from the table
 * EmotionUtils picks by type, and all other text is left unchanged.
 */
package com.dorremex.easysourcesdk.keyboard.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.dorremex.easylinkingutils.utils.ELog;

/**
 * @Description 获取表情风格的String
 */
public class KeyBoardSpanStringUtils {

	public static SpannableString getEmotionContent(int emotion_map_type, Context context, TextView tv, String msg) {
		SpannableString spannableString = new SpannableString(msg);
		int index = msg.indexOf("\\");
		if(index>=0){
			Resources res = context.getResources();
			int currentIndex = 0;
			try {
				// Stepping past the backslash keeps the next search from finding it again. A
				// backslash in the last two positions makes substring throw; the catch only logs
				// it, so spans already set are kept and the rest of the message is not scanned.
				while ((currentIndex = msg.indexOf("\\", currentIndex)) != -1) {
					currentIndex++;
					String _key = msg.substring(currentIndex, currentIndex + 2);
					Integer imgRes = EmotionUtils.getImgByName(emotion_map_type, "\\"+_key);
					if (imgRes >= 0) {
						// The cast binds to the text size before scaling: 15.5f becomes 15, then
						// 15*13/10 gives 19 pixels.
						int emojiSize = (int)tv.getTextSize()*13/10;
						Bitmap emojiBitmap = BitmapFactory.decodeResource(res, imgRes);
						emojiBitmap = Bitmap.createScaledBitmap(emojiBitmap, emojiSize,emojiSize, true);
						ImageSpan imageSpan = new ImageSpan(context, emojiBitmap);
						// For a backslash at index 2, currentIndex is 3 and the span covers 2 up
						// to 5, so the backslash and both key characters are replaced by the
						// image.
						spannableString.setSpan(imageSpan, currentIndex - 1, currentIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
				ELog.e("error,emoji,exp",e.getMessage());
			}
		}
		return spannableString;
	}

}
