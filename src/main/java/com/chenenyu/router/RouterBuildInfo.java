/*
 * Holds four module names as one comma-separated constant.
 */
package com.chenenyu.router;

public class RouterBuildInfo {
    public static final String ALL_MODULES = "EasySourceSDK,NBMessage,OpenSourceSDK,app";
}
