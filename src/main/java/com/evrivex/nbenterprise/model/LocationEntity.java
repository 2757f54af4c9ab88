/*
 * Pairs a Baidu location fix with its recorded time in milliseconds.
 */
package com.evrivex.nbenterprise.model;

import com.baidu.location.BDLocation;

import java.io.Serializable;

public class LocationEntity implements Serializable {
    public BDLocation location;
    public long time;
}
