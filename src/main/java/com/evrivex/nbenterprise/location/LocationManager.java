/*
 * Lazily created single holder of a Baidu LocationClient set up for GPS, bd09ll coordinates and
 * address lookup. Callers register listeners and start or stop the client through it, and each
 * wrapper checks the client for null first.
 */
package com.evrivex.nbenterprise.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evrivex.nbenterprise.activity.application.NBApp;

public class LocationManager {

    public static LocationManager newInstence(Context context){
        if(manager==null){
            // Once an instance exists, later calls return it and ignore the context passed in.
            manager = new LocationManager(context);
        }
        return manager;
    }

    public static LocationManager getInstence() {
        if(manager==null){
            // Falls back to the application context when no instance was created with a caller's
            // context.
            manager = newInstence(NBApp.getAppContext().get());
        }
        return manager;
    }

    private static LocationManager manager;
    private LocationClient client;
    public BDLocation curloc;

    private LocationManager(Context context){
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 是否打开GPS
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认bd09ll
        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要

        client = new LocationClient(context, option);
    }


    public int requestLocation() {
        if(client!=null){
            return client.requestLocation();
        }
        // -1 means no client exists; otherwise the SDK's own return code is passed through.
        return -1;
    }

    public void start() {
        if(client!=null){
            client.start();
        }
    }

    public void stop() {
        if(client!=null){
            client.stop();
        }
    }
    public void registerListener(BDLocationListener listener) {
        if(client!=null){
            client.registerLocationListener(listener);
        }
    }

    public void unRegisterListener(BDLocationListener listener) {
        if(client!=null){
            client.unRegisterLocationListener(listener);
        }
    }
}
