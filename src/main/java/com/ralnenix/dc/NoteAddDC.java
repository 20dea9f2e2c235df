/*
 * Screen for writing a note. The constructor routes the left and right buttons to this object's
 * click handling and keeps the note field and the privacy checkbox, which getNote and
 * isSecurChecked read at the time they are called.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnenix.manager.Space_BaseManager;
import com.ralnenix.player.R;

public class NoteAddDC extends Space_BaseDC{
	
	private EditText notEdit;
	private CheckBox priCheckBox;

	public NoteAddDC(Context context, int layoutId, Space_BaseManager manager) {
		super(context, layoutId, manager);
		findViewById(R.id.leftButton).setOnClickListener(this);
		findViewById(R.id.rightButton).setOnClickListener(this);
		notEdit = (EditText)findViewById(R.id.noteEdit);
		priCheckBox = (CheckBox)findViewById(R.id.noteSecuritCB);
	}

	public String getNote(){
		// An empty field gives an empty string, never null.
		return notEdit.getText().toString();
	}
	public boolean isSecurChecked(){
		return priCheckBox.isChecked();
	}
}
