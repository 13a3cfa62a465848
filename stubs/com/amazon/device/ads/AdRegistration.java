// Stand-in for the Amazon ads SDK (not the real library): registering the app key does nothing.
package com.amazon.device.ads;

public class AdRegistration {

    public static void setAppKey(String appKey) {
    }
}
