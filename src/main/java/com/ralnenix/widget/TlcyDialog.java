package com.ralnenix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnenix.player.R;

/**
 * The app's modal dialog: a title, a message, an optional edit box or item list, and up to two
 * buttons. A button runs its listener (which may be null) and then dismisses the dialog, unless
 * setDissmissFlag(false) keeps it open.
 */
public class TlcyDialog extends Dialog implements View.OnClickListener {

	public interface TlcyDialogListener {
		void onClick();
	}

	public EditText editBigMessage;
	private TextView title, message;
	private ListView list;
	private View buttons;
	private Button ok, cancel;
	private TlcyDialogListener okListener, cancelListener;
	private boolean dismissFlag = true;

	public TlcyDialog(Context context) {
		super(context, R.style.dialogthem);
		setContentView(R.layout.tlcydialog);
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		editBigMessage = (EditText) findViewById(R.id.editBigMessage);
		list = (ListView) findViewById(R.id.listView0);
		buttons = findViewById(R.id.buttonlayout);
		ok = (Button) findViewById(R.id.BtnOK);
		cancel = (Button) findViewById(R.id.BtnCancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/** skin is the player's skin index (0 or 1); both skins share one dialog look. */
	public TlcyDialog(Context context, int skin) {
		this(context);
	}

	/** setTitle(int) lands here too, so both fill the layout's own title. */
	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	public void setTitleText(String text) {
		setTitle(text);
	}

	public void setMessageText(String text) {
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	public void setEditBigMessage() {
		editBigMessage.setVisibility(View.VISIBLE);
	}

	public void setHinkMessage(String hint) {
		editBigMessage.setHint(hint);
	}

	/** The list's rows run the listener; the listener dismisses the dialog itself. */
	public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
		list.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.tlcydialogitem, items));
		list.setOnItemClickListener(listener);
		list.setVisibility(View.VISIBLE);
	}

	/** Gives the list a fixed height, so a long list scrolls inside it. */
	public void setListHeight() {
		list.getLayoutParams().height = (int) (200 * getContext().getResources().getDisplayMetrics().density);
		list.requestLayout();
	}

	public void setNoButton() {
		buttons.setVisibility(View.GONE);
	}

	public void setDissmissFlag(boolean dismiss) {
		dismissFlag = dismiss;
	}

	public void setOnlyOkPositiveMethod(String text) {
		setOnlyOkPositiveMethod(text, null);
	}

	public void setOnlyOkPositiveMethod(String text, TlcyDialogListener listener) {
		showButton(ok, text, R.string.OK_Txt);
		cancel.setVisibility(View.GONE);
		okListener = listener;
	}

	public void setPositiveMethod(String okText, String cancelText, TlcyDialogListener okListener,
			TlcyDialogListener cancelListener) {
		showButton(ok, okText, R.string.OK_Txt);
		showButton(cancel, cancelText, R.string.CANCEL_Txt);
		this.okListener = okListener;
		this.cancelListener = cancelListener;
	}

	/** A single cancel-type button. */
	public void setDePositiveMethod(String text, TlcyDialogListener listener) {
		ok.setVisibility(View.GONE);
		showButton(cancel, text, R.string.CANCEL_Txt);
		cancelListener = listener;
	}

	private void showButton(Button button, String text, int defaultText) {
		button.setText(text != null ? text : getContext().getString(defaultText));
		button.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		TlcyDialogListener listener = v == ok ? okListener : cancelListener;
		if (listener != null)
			listener.onClick();
		if (dismissFlag)
			dismiss();
	}
}
