/*
 * Maps emotion keys, each a backslash followed by two characters, to drawable resource IDs,
 * grouped by an emotion type. A static block fills the single classic table once, when the class
 * loads. getEmojiMap picks a table by type, and getImgByName resolves one key to a resource ID,
 * returning -1 when nothing matches.
 */
package com.dorremex.easysourcesdk.keyboard.utils;

import android.support.v4.util.ArrayMap;

import com.dorremex.easylinkingutils.utils.ELog;
import com.dorremex.easysourcesdk.R;

/**
 * @Description 表情相关方法
 */
public class EmotionUtils {

	/**
	 * Returned for any unknown type. It is one shared instance and nothing in this class adds
	 * entries to it, so lookups in it find nothing.
	 */
	public static ArrayMap<String, Integer> EMPTY_MAP = new ArrayMap<String, Integer>();

	/**
	 * Shared classic table. Every caller of getEmojiMap gets this same instance, so any entry a
	 * caller adds or removes is seen by every later lookup.
	 */
	public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<String, Integer>();

	/**
	 * The only type value backed by a table; getEmojiMap and getImgByName both branch on it.
	 */
	public static final int EMOTION_CLASSIC_TYPE = 0x0001;
	static {
		// Each key keeps its leading backslash. This matches the lookup key that
		// KeyBoardSpanStringUtils builds from a backslash and the two characters after it.
		EMOTION_CLASSIC_MAP.put("\\鄙视",R.drawable.b1);
		EMOTION_CLASSIC_MAP.put("\\惊吓",R.drawable.b2);
		EMOTION_CLASSIC_MAP.put("\\鲜花",R.drawable.b3);
		EMOTION_CLASSIC_MAP.put("\\吃饭",R.drawable.b4);
		EMOTION_CLASSIC_MAP.put("\\胜利",R.drawable.b5);
		EMOTION_CLASSIC_MAP.put("\\傲慢",R.drawable.b6);
		EMOTION_CLASSIC_MAP.put("\\微笑",R.drawable.b7);
		EMOTION_CLASSIC_MAP.put("\\疑问",R.drawable.b8);
		EMOTION_CLASSIC_MAP.put("\\奋斗",R.drawable.b9);
		EMOTION_CLASSIC_MAP.put("\\牛逼",R.drawable.b10);
		EMOTION_CLASSIC_MAP.put("\\发财",R.drawable.b11);
		EMOTION_CLASSIC_MAP.put("\\心动",R.drawable.b12);
		EMOTION_CLASSIC_MAP.put("\\成交",R.drawable.b13);
		EMOTION_CLASSIC_MAP.put("\\得意",R.drawable.b14);
		EMOTION_CLASSIC_MAP.put("\\发怒",R.drawable.b15);
		EMOTION_CLASSIC_MAP.put("\\干杯",R.drawable.b16);
		EMOTION_CLASSIC_MAP.put("\\蛋糕",R.drawable.b17);
		EMOTION_CLASSIC_MAP.put("\\偷笑",R.drawable.b18);
		EMOTION_CLASSIC_MAP.put("\\高兴",R.drawable.b19);
		EMOTION_CLASSIC_MAP.put("\\流泪",R.drawable.b20);
		EMOTION_CLASSIC_MAP.put("\\晚安",R.drawable.b21);
		EMOTION_CLASSIC_MAP.put("\\再见",R.drawable.b22);
		EMOTION_CLASSIC_MAP.put("\\可以",R.drawable.b23);
		EMOTION_CLASSIC_MAP.put("\\耍酷",R.drawable.b24);
		EMOTION_CLASSIC_MAP.put("\\郁闷",R.drawable.b25);
		EMOTION_CLASSIC_MAP.put("\\闭嘴",R.drawable.b26);
		EMOTION_CLASSIC_MAP.put("\\我晕",R.drawable.b27);
		EMOTION_CLASSIC_MAP.put("\\找打",R.drawable.b28);
		EMOTION_CLASSIC_MAP.put("\\惊讶",R.drawable.b29);
		EMOTION_CLASSIC_MAP.put("\\瞌睡",R.drawable.b30);
		EMOTION_CLASSIC_MAP.put("\\委屈",R.drawable.b31);
		EMOTION_CLASSIC_MAP.put("\\开心",R.drawable.b32);
		EMOTION_CLASSIC_MAP.put("\\握手",R.drawable.b33);
		EMOTION_CLASSIC_MAP.put("\\困惑",R.drawable.b34);
		EMOTION_CLASSIC_MAP.put("\\鬼脸",R.drawable.b35);
		EMOTION_CLASSIC_MAP.put("\\流汗",R.drawable.b36);
		EMOTION_CLASSIC_MAP.put("\\尴尬",R.drawable.b37);
		EMOTION_CLASSIC_MAP.put("\\欢迎",R.drawable.b38);
		EMOTION_CLASSIC_MAP.put("\\拥抱",R.drawable.b39);
		EMOTION_CLASSIC_MAP.put("\\有礼",R.drawable.b40);
		EMOTION_CLASSIC_MAP.put("\\害羞",R.drawable.b41);
		EMOTION_CLASSIC_MAP.put("\\折磨",R.drawable.b42);
	}

	/**
	 * Returns the shared table itself, not a copy. For example, type 0x0001 gives the classic
	 * table and type 2 gives EMPTY_MAP.
	 */
	public static ArrayMap<String, Integer> getEmojiMap(int type) {
		ArrayMap<String, Integer> emojiMap;
		switch (type){
			case EMOTION_CLASSIC_TYPE:
				emojiMap = EMOTION_CLASSIC_MAP;
				break;
			default:
				emojiMap = EMPTY_MAP;
				break;
		}
		return emojiMap;
	}

	/**
	 * Only the classic type is looked up; any other type logs an error and leaves the result null.
	 * A null from either path becomes -1, so a key missing from the table also yields -1. Callers
	 * therefore test for a value of at least zero.
	 */
	public static int getImgByName(int emojiType, String imgName) {
		Integer integer = null;
		switch (emojiType){
			case EMOTION_CLASSIC_TYPE:
				integer = getEmojiMap(emojiType).get(imgName);
				break;
			default:
				ELog.e("the emojiMap is null!!");
		}

		return integer == null ? -1 : integer;
	}

}
