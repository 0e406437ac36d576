/*
 * Plain stand-in for the Tencent QQ SDK's HttpUtils: only its two exception types.
 */
package com.tencent.open.utils;

public class HttpUtils {

    public static class HttpStatusException extends Exception {
    }

    public static class NetworkUnavailableException extends Exception {
    }
}
