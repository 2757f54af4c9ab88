package com.dorremex.easysourcesdk.router;

/**
 * @Description 路由传参定义
 */
public class RouterBundle {
}
