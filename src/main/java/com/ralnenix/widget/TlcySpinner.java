package com.ralnenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

/**
 * A button showing the chosen label; a click opens a TlcyDialog listing the labels, with one
 * button (setButton's text) that closes it unchanged. Before init it has no value: "-1".
 */
public class TlcySpinner extends Button implements View.OnClickListener, AdapterView.OnItemClickListener {

	public interface OnTlcySpinnerSelectedListener {
		void onSelected(int pos);
	}

	private String[] labels, values;
	private int selected;
	private String buttonText;
	private OnTlcySpinnerSelectedListener listener;
	private TlcyDialog dialog;

	public TlcySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/** labels and values are parallel; null leaves the spinner empty. */
	public void init(String[] labels, String[] values, int selected) {
		this.labels = labels;
		this.values = values;
		this.selected = selected;
		setText(labels == null ? "" : labels[selected]);
	}

	/** skin is the player's skin index (0 or 1); both skins share one look. */
	public void init(String[] labels, String[] values, int selected, int skin) {
		init(labels, values, selected);
	}

	public void setButton(String text) {
		buttonText = text;
	}

	public void setListener(OnTlcySpinnerSelectedListener listener) {
		this.listener = listener;
	}

	public String getSelectedValue() {
		return values == null ? "-1" : values[selected];
	}

	public void onClick(View v) {
		if (labels == null)
			return;
		dialog = new TlcyDialog(getContext());
		dialog.setItems(labels, this);
		dialog.setDePositiveMethod(buttonText, null);
		dialog.show();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.dismiss();
		init(labels, values, position);
		if (listener != null)
			listener.onSelected(position);
	}
}
