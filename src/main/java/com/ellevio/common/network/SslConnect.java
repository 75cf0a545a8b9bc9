/*
 * Declares trustAllHosts, a static method whose empty body makes any call to it have no effect.
 */
package com.ellevio.common.network;

public class SslConnect {

    public static void trustAllHosts() {
    }
}
