package com.dorremex.easysourcesdk.model.base;

import java.io.Serializable;

/**
 * @Description 基础的实体类
 */
public class BaseBean implements Serializable {
}
