/*
 * One entry of the keyboard function panel; its name, fixed at construction, is the label of the
 * button EmotionMainFragment shows for it.
 */
package com.dorremex.easysourcesdk.keyboard.model;

/**
 * 键盘功能面板的一项
 */
public class KeyboardFunctionBean {
	/** 功能名称 */
	private String name;

	public KeyboardFunctionBean(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
