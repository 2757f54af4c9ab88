package com.dorremex.easysourcesdk.base;

/**
 * @desc View层基类
 **/
public interface BaseView {
}
