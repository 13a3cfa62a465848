// Stand-in for Audience Network layout sizes (not the real library): margin and logo box size in px.
package com.facebook.ads.internal.view.component.a;

class b {

    static int a = 12;
    static int b = 40;
}
