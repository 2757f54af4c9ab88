/*
 * Groups network constants in nested interfaces: one host address in Host, and in Post a set of
 * port numbers, each named after its own value.
 */
package com.dorremex.easysourcesdk.global.constant;

/**
 * @类描述： HttpConstant常量
 */
public class HttpConstant {

    public interface Host{
         String NB_ENTERPRISE_GOV_CN = "203.0.113.1";
    }

    /**
     * Interface fields are implicitly public, static and final, so these explicit modifiers behave
     * exactly like the bare declaration in Host.
     */
    public interface Post{

        public static final int P_80=80;
        public static final int P_443=443;
        public static final int P_9999=9999;
        public static final int P_8080=8080;
        public static final int P_10011=10011;
        public static final int P_9000=9000;
        public static final int P_8090=8090;
        public static final int P_8888=8888;

        public static final int P_10008=10008;
        public static final int P_10001=10001;
        public static final int P_10002=10002;
    }
}
