/*
 * Shows a feedback form with a text field and an attach-log checkbox, and asks for the soft
 * keyboard as soon as it is built. getContent reads back the typed text.
 */
package com.galverix.notification.stickers.views;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galverix.notification.stickers.R;
import com.galverix.notification.stickers.utils.LogUtils;

public class FeedbackView extends RelativeLayout {
	public FeedbackView(Context context) {
		super(context);
		setupView(context);
	}
	private void setupView(Context context) {
		inflate(context, R.layout.feedback, this);
		CheckBox cbAttachLog = this.findViewById(R.id.attach_log);
		// GONE removes the checkbox from layout entirely, so no blank space is left when log
		// buffering is off.
		if (!LogUtils.bufferEnabled) {
			cbAttachLog.setVisibility(View.GONE);
		}

		final EditText edtFeedbackContent = this.findViewById(R.id.feedback_content);
		edtFeedbackContent.setFocusableInTouchMode(true);
		edtFeedbackContent.requestFocus();
		edtFeedbackContent.setFocusableInTouchMode(true);
		edtFeedbackContent.requestFocus();
		// Places the cursor after any prefilled text.
		edtFeedbackContent.setSelection(edtFeedbackContent.getText().length());
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtFeedbackContent, InputMethodManager.SHOW_IMPLICIT);

		// The constructor runs before the view is attached to a window, so focus and the keyboard
		// request are repeated from the message queue once the view can receive them.
		edtFeedbackContent.post(new Runnable() {
			@Override
			public void run() {
				edtFeedbackContent.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(edtFeedbackContent, 0);
			}
		});
	}

	public String getContent() {
		final EditText edtFeedbackContent = this.findViewById(R.id.feedback_content);
		// Returns an empty string rather than null when the field has no text.
		return edtFeedbackContent.getText() == null ? "": edtFeedbackContent.getText().toString();
	}
}
