package com.dorremex.easysourcesdk.base;

/**
 * @desc Model层基类
 **/
public interface BaseModel {
}
