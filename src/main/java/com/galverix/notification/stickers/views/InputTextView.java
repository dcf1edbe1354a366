/*
 * Wraps a single TextInputEditText for entering preview text. It focuses the field and requests
 * the soft keyboard on creation; getText and setText read and replace its content.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;

public class InputTextView extends RelativeLayout {
	public InputTextView(Context context) {
        super(context);
		setupView(context);
    }
	private void setupView(Context context) {
		inflate(context, R.layout.input_text_layout, this);
		final TextInputEditText txtPreviewText = this.findViewById(R.id.txtPreviewText);
		txtPreviewText.setFocusableInTouchMode(true);
		txtPreviewText.requestFocus();
		// Moves the cursor to the end of any existing text.
		txtPreviewText.setSelection(txtPreviewText.getText().length());
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtPreviewText, InputMethodManager.SHOW_IMPLICIT);

		// Repeats the focus and keyboard request after the view is attached, since the immediate
		// request happens while it is still being constructed.
		txtPreviewText.post(new Runnable() {
			@Override
			public void run() {
				txtPreviewText.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(txtPreviewText, 0);
			}
		});

	}

	public String getText() {
		// No reference to the field is kept, so each accessor looks it up again by id.
		final TextInputEditText txtPreviewText = this.findViewById(R.id.txtPreviewText);
		return txtPreviewText.getText().toString();
	}

	public void setText(String text) {
        final TextInputEditText txtPreviewText = this.findViewById(R.id.txtPreviewText);
        txtPreviewText.setText(text);
    }
}
