/*
 * Robolectric test that wraps a content view in an e, hands it body, logo and title views for each
 * imageOnly value, measures at exactly 400 px wide with free height and lays it out. It then
 * checks which container holds each view and where the logo, strip and title land in pixels.
 */
package com.facebook.ads.internal.view.component.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.facebook.ads.internal.view.component.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad layout: content in the inner container, logo box at the content's top right, title and
 * body strip at its bottom, the title in the strip when imageOnly, else centred below.
 */
@RunWith(RobolectricTestRunner.class)
public class ELayoutTest {

	@Test
	public void laysOutContentLogoAndStripInBothModes() {
		Context context = RuntimeEnvironment.getApplication();
		// Fresh views each pass, since a view can belong to only one parent.
		for (boolean imageOnly : new boolean[] { true, false }) {
			View content = new View(context), logo = new View(context);
			TextView body = new TextView(context);
			body.setText("Body");
			h title = new h(context);
			e layout = new e(context, content);
			layout.a(body, logo, title, imageOnly);
			layout.a(200);
			// An unspecified height lets the layout report its own height, which the layout call
			// then uses.
			layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			layout.layout(0, 0, 400, layout.getMeasuredHeight());

			// The inner container and the strip are reached through the parents of content and
			// body.
			View inner = (View) content.getParent(), strip = (View) body.getParent();
			assertEquals(layout, inner.getParent());
			assertEquals(inner, logo.getParent());
			assertEquals(inner, strip.getParent());
			assertEquals(400, content.getWidth());
			assertEquals(200, content.getHeight());
			// A 40x40 box inset 12 px from the top and right of 400 px of content: right is 400 -
			// 12 = 388 and left is 388 - 40 = 348.
			assertEquals("logo box at the content's top right", "348,12,388,52",
					logo.getLeft() + "," + logo.getTop() + "," + logo.getRight() + "," + logo.getBottom());
			assertEquals("strip at the content's bottom", 200, strip.getBottom());
			if (imageOnly) {
				assertEquals(strip, title.getParent());
				assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
				assertNotNull(strip.getBackground());
			} else {
				assertEquals(layout, title.getParent());
				assertEquals(Gravity.CENTER_HORIZONTAL, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
				// The title sits 12 px below the container's bottom.
				assertEquals("title below the container", inner.getBottom() + 12, title.getTop());
			}
		}
	}
}
