/*
 * Stand-in for the Baidu location SDK's client options (see BDLocation): only openGps is acted on.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * Ignored: fixes keep the WGS-84 coordinates Android reports, where the Baidu SDK converts
     * them to the named type.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
