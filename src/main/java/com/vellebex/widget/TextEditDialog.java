/*
 * Builds a modal dialog with a title, one editable text field and two buttons, and exposes the
 * field's text through getCurrentText and setCurrentText. Callers chain TextEditDialog.Builder
 * setters and then call create(). create() inflates dialog_edit_text, wires each button to its
 * stored listener, copies text, hint, input type and gravity onto the field, and sizes the window.
 * The static Show overloads wrap that sequence with the ok and cancel labels. The text accessors
 * need a dialog made by create(), because only create() assigns contentText.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Selection;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellebex.utils.EditTextUtils;
import com.vellebex.watchfamily.R;

public class TextEditDialog extends Dialog {
	private EditText contentText;
	/**
	 * Makes the field's click listener select all text on the first tap only; later taps get the
	 * field's default click handling.
	 */
	private boolean isFirstClick = true;

	public TextEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public TextEditDialog(Context context) {
		super(context);
	}

	/**
	 * Holds every setting until create() reads them. Setters return the builder for chaining and
	 * do not affect a dialog that was already created.
	 */
	public static class Builder {
		private Context context;
		private String defaultText;
		private String hintText;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private EditText contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnDismissListener dismissListener;
		/**
		 * Zero, the default, keeps the layout's own input type, because create() applies this
		 * value only when it is positive; gravity follows the same rule.
		 */
		private int inputType;
		private int gravity;
		/**
		 * Default pattern handed to EditTextUtils.limitInput in create(). setLimit replaces it
		 * only with a non-null, non-empty string.
		 */
		private String limit = "[，,#]";
		/**
		 * Passed with limit to EditTextUtils.limitInput. setMaxlength ignores zero or negative
		 * values, so 16 stays unless a positive length is given.
		 */
		private int maxLength = 16;
		public	Builder setLimit(String limit){
			if (limit==null||"".equals(limit)) {
				return this;
			}
			this.limit = limit;

			return this;
		}
		public Builder setMaxlength(int maxlength){
			if (maxlength <= 0) {
				return this;
			}
			maxLength = maxlength;
			return this;
		}
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setDefaultText(String defaultText) {
			this.defaultText = defaultText;
			return this;
		}

		public Builder setHintText(String hintText) {
			this.hintText = hintText;
			return this;
		}

		public Builder setInputType(int inputType) {
			this.inputType = inputType;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setDefaultText(int id) {
			// Context.getText returns a CharSequence, so this cast needs a plain string resource
			// without styling spans; the same holds for the other id-based setters.
			this.defaultText = (String) context.getText(id);
			return this;
		}

		public Builder setHintText(int id) {
			this.hintText = (String) context.getText(id);
			return this;
		}

		public Builder setTitle(int id) {
			this.title = (String) context.getText(id);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(EditText contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(int id,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(id);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int id,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(id);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setOnDismissListener(
				DialogInterface.OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}

		/**
		 * Each call builds a new dialog, but the null-label defaults below are written back into
		 * this builder, so a reused builder keeps the ok and cancel texts.
		 */
		public TextEditDialog create() {
			final TextEditDialog dialog = new TextEditDialog(context,
					R.style.SW_Dialog);
			View layout = LayoutInflater.from(context).inflate(
					R.layout.dialog_edit_text, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.tvTitle)).setText(title);

			// set the confirm button
			if (positiveButtonText == null) {
				// A missing positive label falls back to the ok string resource; the negative
				// button gets cancel the same way.
				positiveButtonText = context.getResources().getString(R.string.ok);
			}
			Button posButton = (Button) layout
					.findViewById(R.id.positiveButton);
			posButton.setText(positiveButtonText);
			posButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no listener the button only dismisses. With a listener, the dialog
					// stays open unless that listener dismisses it, since this handler does not.
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
					
				}
			});
			// set the cancel button
			if (negativeButtonText == null) {
				negativeButtonText = context.getResources().getString(R.string.cancel);
			}
			Button negButton = (Button) layout
					.findViewById(R.id.negativeButton);
			negButton.setText(negativeButtonText);
			dialog.setContentView(layout);
			layout.findViewById(R.id.negativeButton).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (negativeButtonClickListener != null) {
								negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
							} else {
								dialog.dismiss();
							}

						}
					});
			// set up content view

			contentView = layout.findViewById(R.id.etContent);
			dialog.contentText = contentView;
			if (null != defaultText) {
				dialog.contentText.setText(defaultText);
				// Selecting the default text lets the first keystroke replace it rather than
				// append to it.
				dialog.contentText.selectAll();
			}

			if (null != hintText) {
				dialog.contentText.setHint(hintText);
			}

			dialog.contentText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog.isFirstClick) {
						dialog.contentText.selectAll();
						dialog.isFirstClick = false;
					}
				}
			});
			//默认设置如下符号过滤
			EditTextUtils.limitInput(dialog.contentText, limit,maxLength);

			if (inputType > 0) {
				dialog.contentText.setInputType(inputType);
			}

			if (gravity > 0) {
				dialog.contentText.setGravity(gravity);
			}

			if (dismissListener != null) {
				dialog.setOnDismissListener(dismissListener);
			}

			// The window is 75 percent of the display width: on a 1080-pixel-wide display,
			// (int)(1080 * 0.75) gives 810 pixels. The height wraps the content.
			Window dialogWindow = dialog.getWindow();
			Display display = dialogWindow.getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (display.getWidth() * 0.75); // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			dialogWindow.setAttributes(lp);
			
			return dialog;
		}

	}

	/**
	 * Uses the builder's default limit and length, and labels the buttons from the ok and cancel
	 * resources.
	 */
	public static void Show(Context context,String title,String defaultText, DialogInterface.OnClickListener positiveButtonClickListener,DialogInterface.OnClickListener negativeButtonClickListener) {
		Builder builder = new Builder(context);
		builder.setTitle(title).setDefaultText(defaultText)
				.setPositiveButton(R.string.ok, positiveButtonClickListener)
				.setNegativeButton(R.string.cancel, negativeButtonClickListener);
		TextEditDialog dialog = builder.create();
		dialog.show();
	}
	
	public static void Show(Context context,String title,String defaultText, DialogInterface.OnClickListener positiveButtonClickListener,DialogInterface.OnClickListener negativeButtonClickListener,int inputType) {
		Builder builder = new Builder(context);
		builder.setTitle(title).setDefaultText(defaultText)
				.setPositiveButton(R.string.ok, positiveButtonClickListener)
				.setNegativeButton(R.string.cancel, negativeButtonClickListener);
		TextEditDialog dialog = builder.create();
		// Set after create(), so it applies even when inputType is zero, unlike the builder's
		// positive-only rule.
		dialog.contentText.setInputType(inputType);
		dialog.show();
	}
	
	public static void Show(Context context,String title,String defaultText, DialogInterface.OnClickListener positiveButtonClickListener,DialogInterface.OnClickListener negativeButtonClickListener,int inputType,String limit,int maxlength) {
		Builder builder = builder(context);
		builder.setTitle(title).setDefaultText(defaultText)
				.setPositiveButton(R.string.ok, positiveButtonClickListener)
				.setNegativeButton(R.string.cancel, negativeButtonClickListener);
		TextEditDialog dialog = builder.create();
		dialog.contentText.setInputType(inputType);
		// Runs after the limitInput call that create() already made with the builder defaults, so
		// the caller's limit and maxlength are applied second.
		EditTextUtils.limitInput(dialog.contentText, limit, maxlength);		
		dialog.show();
	}
	/**
	 * Same as new Builder(context); it lets callers chain setters from a static call.
	 */
	public static Builder builder(Context context) {
		return new Builder(context);
	}

	public void setCurrentText(String txt) {
		contentText.setText(txt);
		Editable text = contentText.getText();
		// Moves the caret to the end of the new text: "abc" leaves it at index 3.
		Selection.setSelection(contentText.getText(), text.length());
	}

	public String getCurrentText() {
		return contentText.getText().toString();
	}
}
