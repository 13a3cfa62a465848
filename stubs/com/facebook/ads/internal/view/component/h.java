// Stand-in for an Audience Network title view (not the real library): a layout holding one TextView.
package com.facebook.ads.internal.view.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class h extends LinearLayout {

    private final TextView title;

    public h(Context context) {
        super(context);
        title = new TextView(context);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAlignment(int gravity) {
        setGravity(gravity);
        title.setGravity(gravity);
    }
}
