/*
 * Builds a new function panel list for a keyboard type; type 1 yields three chat items in display
 * order, any other type an empty list.
 */
package com.dorremex.easysourcesdk.keyboard.utils;

import com.dorremex.easysourcesdk.keyboard.model.KeyboardFunctionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 键盘功能面板的内容
 */
public class KeyboardFunctionUtils {

	/**
	 * @param type 1: 聊天 (照片, 拍照, 文件)
	 */
	public static List<KeyboardFunctionBean> getFunctionList(int type) {
		List<KeyboardFunctionBean> list = new ArrayList<>();
		if (type == 1) {
			list.add(new KeyboardFunctionBean("照片"));
			list.add(new KeyboardFunctionBean("拍照"));
			list.add(new KeyboardFunctionBean("文件"));
		}
		return list;
	}
}
