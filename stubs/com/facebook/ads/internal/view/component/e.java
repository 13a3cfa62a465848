// Stand-in for an Audience Network container view (not the real library): a plain RelativeLayout.
package com.facebook.ads.internal.view.component;

import android.content.Context;
import android.widget.RelativeLayout;

public class e extends RelativeLayout {

    public e(Context context) {
        super(context);
    }
}
