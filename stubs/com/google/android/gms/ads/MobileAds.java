// Stand-in for Google Mobile Ads (not the real library): initialisation has nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
