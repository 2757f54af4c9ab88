/*
 * Generic response envelope pairing an integer status with a payload of type T; status is 0 and
 * data null until set.
 */
package com.dorremex.easysourcesdk.model.base;

/**
 * @Description 接口返回: {"status":10001,"data":...}
 */
public class BaseObjectBean<T> extends BaseBean {
    private int status;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
