package com.dorremex.easysourcesdk.global.constant;

/** @类描述： 消息类型 */
public class MsgType {
  /**
   * 文字
   */
  public static final int MSG_TEXT = 0;
  /**
   * 图片
   */
  public static final int MSG_IMAGE = 1;
  /**
   * 语音
   */
  public static final int MSG_VEDIO = 2;
  /**
   * 位置
   */
  public static final int MSG_POSITION = 3;
  /**
   * 提示
   */
  public static final int MSG_TIP = 4;
  /**
   * 时间提示
   */
  public static final int MSG_TIME_TIP = 6;
  /**
   * 文件类型
   */
  public static final int MSG_FILE = 14;
  /**
   * 默认
   */
  public static final int MSG_DEFAULT = 99;
}
