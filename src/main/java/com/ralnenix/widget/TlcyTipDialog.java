package com.ralnenix.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnenix.player.R;

/**
 * A tip or prompt shown over a screen. It is a Dialog on the given Context, so a parent view
 * that is null or not on screen does no harm. A button's listener closes the dialog itself
 * with cancleDialog(); a button without a listener just closes it.
 */
public class TlcyTipDialog extends Dialog implements View.OnClickListener {

	public EditText editMessage, editBigMessage;
	private TextView title, message;
	private Button ok, cancel;
	private View.OnClickListener okListener, cancelListener;

	public TlcyTipDialog(View parent, Context context) {
		super(context, R.style.dialogthem);
		setContentView(R.layout.tlcytipdialog);
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		editMessage = (EditText) findViewById(R.id.editMessage);
		editBigMessage = (EditText) findViewById(R.id.editBigMessage);
		ok = (Button) findViewById(R.id.BtnOK);
		cancel = (Button) findViewById(R.id.BtnCancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/** skin is the player's skin index (0 or 1); both skins share one dialog look. */
	public TlcyTipDialog(View parent, Context context, int skin) {
		this(parent, context);
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public void setMessageText(String text) {
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	public void setEditMessage() {
		editMessage.setVisibility(View.VISIBLE);
	}

	public void setEditHintMessage(String hint) {
		editMessage.setHint(hint);
	}

	public void setEditMessageMaxSize(int size) {
		editMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(size) });
	}

	public void setOnlyOkPositiveMethod(String text) {
		setOnlyOkPositiveMethod(text, null);
	}

	public void setOnlyOkPositiveMethod(String text, View.OnClickListener listener) {
		showButton(ok, text, R.string.userOK);
		cancel.setVisibility(View.GONE);
		okListener = listener;
	}

	public void setPositiveMethod(String okText, String cancelText, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		showButton(ok, okText, R.string.userOK);
		showButton(cancel, cancelText, R.string.userCancel);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	private void showButton(Button button, String text, int defaultText) {
		button.setText(text != null ? text : getContext().getString(defaultText));
		button.setVisibility(View.VISIBLE);
	}

	public void cancleDialog() {
		dismiss();
	}

	public void onClick(View v) {
		View.OnClickListener listener = v == ok ? okListener : cancelListener;
		if (listener == null)
			cancleDialog();
		else
			listener.onClick(v);
	}
}
