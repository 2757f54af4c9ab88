package com.dorremex.easysourcesdk.base;

/**
 * @desc 通用回调
 **/
public interface BaseCallBack<T> {
    /**
     * 回调
     *
     * @param t 数据源
     */
    void callBack(T t);

    /**
     * 错误处理
     *
     * @param msg 异常信息
     */
    void onError(String msg);

    /**
     * 当前任务ID和标记
     *
     * @param tag    标记
     * @param TaskId ID
     */
    void onTaskIdOrTag(String tag, int TaskId);

}
