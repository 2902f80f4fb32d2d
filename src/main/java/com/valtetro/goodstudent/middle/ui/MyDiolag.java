/*
 * Builds a dialog from layout dialog with the Dialog style. The Builder collects the title,
 * message, button texts and listeners, and create inflates the layout, fills it in and wires the
 * buttons. Each button passes the dialog itself and its button constant to the listener given for
 * it.
 */
package com.valtetro.goodstudent.middle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;

/**
 * A dialog on layout dialog with a title, a message and two buttons, made by its Builder.
 */
public class MyDiolag extends Dialog {

	/**
	 * Private, so instances come only from Builder.create.
	 */
	private MyDiolag(Context context) {
		super(context, R.style.Dialog);
	}

	/**
	 * Each setter returns the builder so calls can be chained; nothing is applied until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonListener;
		private DialogInterface.OnClickListener negativeButtonListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The listener gets the dialog and BUTTON_POSITIVE; it closes the dialog itself.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonListener = listener;
			return this;
		}

		/**
		 * The listener gets the dialog and BUTTON_NEGATIVE; it closes the dialog itself.
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonListener = listener;
			return this;
		}

		public MyDiolag create() {
			// Declared final so the button listeners below can pass this dialog to the callbacks.
			final MyDiolag dialog = new MyDiolag(context);
			// Inflated with no parent, since setContentView attaches it to the dialog afterwards.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking does not dismiss the dialog; that is left to the listener.
					positiveButtonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// Attached only after every view is filled, so the dialog shows a finished layout.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
