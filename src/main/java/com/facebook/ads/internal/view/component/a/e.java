package com.facebook.ads.internal.view.component.a;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.internal.k.an;
import com.facebook.ads.internal.view.component.h;

/**
 * Wraps the content view in an inner container, with an optional logo box at its top-right and a
 * title/body strip along its bottom.
 */
final class e extends RelativeLayout {
  private final com.facebook.ads.internal.view.component.e innerContainer;
  private final View content;

  public e(final Context context, final View content) {
    super(context);
    this.content = content;
    innerContainer = new com.facebook.ads.internal.view.component.e(context);
    an.a(innerContainer);
    an.a(content);
  }

  /**
   * Only the content height is set here; its width always fills the parent.
   */
  public void a(final int height) {
    content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
  }

  public void a(
      @Nullable final View body,
      @Nullable final View imageContainer,
      @Nullable final h titleView,
      final boolean imageOnly) {
    // The logo and title/body rules below are anchored on content's id, so they need content as
    // a sibling inside innerContainer.
    innerContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    if (imageContainer != null) {
      final LayoutParams logoLayout =
          new LayoutParams(b.b, b.b);
      logoLayout.addRule(RelativeLayout.ALIGN_TOP, content.getId());
      logoLayout.addRule(RelativeLayout.ALIGN_RIGHT, content.getId());
      logoLayout.setMargins(b.a, b.a, b.a, b.a);
      innerContainer.addView(imageContainer, logoLayout);
    }
    final LinearLayout titleAndBodyContainer = new LinearLayout(getContext());
    titleAndBodyContainer.setOrientation(LinearLayout.VERTICAL);
    final LayoutParams titleBodyLayout =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    titleBodyLayout.addRule(RelativeLayout.ALIGN_BOTTOM, content.getId());
    if (titleView != null) {
      // With imageOnly, the title goes left-aligned inside the overlay strip with half margins.
      // Otherwise it goes centred in this outer layout, below innerContainer.
      if (imageOnly) {
        final LinearLayout.LayoutParams titleLayout =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setAlignment(Gravity.LEFT);
        titleLayout.setMargins(b.a / 2, b.a / 2, b.a / 2, b.a / 2);
        titleAndBodyContainer.addView(titleView, titleLayout);
        // dark translucent gradient so the title stays readable over the content
        final GradientDrawable imageOverlay = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{
                    -1778384896,
                    0
                });
        imageOverlay.setCornerRadius(0.0f);
        imageOverlay.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        an.a(titleAndBodyContainer, imageOverlay);
      } else {
        final LayoutParams titleViewLayout =
            new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Refers to innerContainer's id, so innerContainer must also be a child of this layout,
        // which happens at the end.
        titleViewLayout.addRule(RelativeLayout.BELOW, innerContainer.getId());
        titleViewLayout.setMargins(0, b.a, 0, 0);
        titleView.setAlignment(Gravity.CENTER);
        addView(titleView, titleViewLayout);
      }
    }
    if (body != null) {
      titleAndBodyContainer.addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    innerContainer.addView(titleAndBodyContainer, titleBodyLayout);
    addView(innerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }
}
