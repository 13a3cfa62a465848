/*
 * Collects a title, an optional content view and up to two labelled buttons through chained
 * Builder setters, each returning the builder, then create() reads those fields once to assemble a
 * CustomDialog. The content view sits above a horizontal row of buttons inside a vertical
 * LinearLayout that becomes the dialog's whole content, so values set after create() do not reach
 * that dialog.
 */
package com.landadex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog of a title, a content view and its buttons. A button calls its listener only; the
 * listener decides whether the dialog closes.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Both buttons go into one row, positive first, then negative; a button whose text was
		 * never set is left out, and the row is added even when it is empty.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.setTitle(title);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// With no content view the layout holds just the button row.
			if (contentView != null)
				layout.addView(contentView);
			LinearLayout buttons = new LinearLayout(context);
			addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		private void addButton(final CustomDialog dialog, LinearLayout buttons, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text is the sign that this button was not requested.
			if (text == null)
				return;
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets this dialog and the DialogInterface constant for the
					// button, so one listener can serve both buttons and dismiss the dialog itself
					// if it chooses.
					listener.onClick(dialog, which);
				}
			});
			buttons.addView(button);
		}
	}
}
