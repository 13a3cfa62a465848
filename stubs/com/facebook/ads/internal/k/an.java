// Stand-in for an Audience Network view helper (not the real library): ids and backgrounds for views.
package com.facebook.ads.internal.k;

import android.graphics.drawable.Drawable;
import android.view.View;

public class an {

    public static void a(View view) {
        view.setId(View.generateViewId());
    }

    public static void a(View view, Drawable background) {
        view.setBackground(background);
    }
}
