/*
 * Shows the songs of one user-defined list with a scrolling title, plus rename, add and bulk
 * select buttons. setData then init bind a DefineSongsAdapter over the shared List<Model>. The
 * select, invert and per-row checkbox actions flip each item's checked flag in place before
 * refreshing the adapter. Rename runs a dialog that validates the new name and, on success,
 * updates the title here and sends it to the manager with what 5. Delete, row taps and other
 * buttons go to the manager as messages or ids.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnenix.engine.DefineEngine;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.Model;
import com.ralnenix.player.R;
import com.ralnenix.widget.TitleAutoScrollTextView;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的定制－－歌曲
 */

public class DefineSongsDC extends BaseDC implements AdapterView.OnItemClickListener {

	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;

	private List<Model> data = new ArrayList<Model>();
	private DefineSongsAdapter defineSongsAdapter = null;

	private Button addButton = null;
	private Button allSelButton = null;
	private Button noSelButton = null;
	private Button delButton = null;

	private ListView listView = null;
	private Button back = null;
	private Button rename = null;

	private TextView listName = null;
	/**
	 * Public so callers can reach the scrolling title; its text is also what the rename dialog
	 * starts from.
	 */
	public TitleAutoScrollTextView titleAutoScrollTextView;

	private Button home;

	public DefineSongsDC(Context context, int layoutId, BaseManager manager) {
		super(context, -1, manager);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);

		listView = (ListView) layout.findViewById(R.id.defineSongsListview);

		listName = (TextView) layout.findViewById(R.id.spcialListName);
		titleAutoScrollTextView = (TitleAutoScrollTextView) layout.findViewById(R.id.defineTitleTCLScroll);
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("返回");

		// The rename button gets the typeface but no text is set here.
		rename = (Button) layout.findViewById(R.id.defineRename);
		rename.setTypeface(getTypeFace());

		addButton = (Button) layout.findViewById(R.id.defineSongsAdd);
		allSelButton = (Button) layout.findViewById(R.id.defineSongsAllSel);
		noSelButton = (Button) layout.findViewById(R.id.defineSongsNoSel);
		delButton = (Button) layout.findViewById(R.id.defineSongsDel);

		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页");

		home.setOnClickListener(this);

		allSelButton.setTypeface(getTypeFace());
		allSelButton.setText("全选");

		noSelButton.setTypeface(getTypeFace());
		noSelButton.setText("反选");

		delButton.setTypeface(getTypeFace());
		delButton.setText("删除");
		addButton.setTypeface(getTypeFace());
		addButton.setText("添加歌曲");

		rename.setOnClickListener(this);


		// Add has no case in onClicked, so its click reaches the manager through the default
		// branch.
		addButton.setOnClickListener(this);

		delButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);

		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		addView(layout);

	}

	/**
	 * Trims the name and removes newlines, then writes the result to both the static label and the
	 * scrolling title. The scroller is then reinitialised and started with the new text.
	 */
	public void  showListName(String listName){
		String songName = listName.trim().replaceAll("\n", "");
		this.listName.setText(songName);

		titleAutoScrollTextView.setText(songName);
		titleAutoScrollTextView.init();
		titleAutoScrollTextView.startScroll();
	}
	protected void onCreateDialog(final String text) {

		final TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setTitleText(context.getString(R.string.defineUpdListName));
		dialog.setEditMessage();
		dialog.setEditMessageMaxSize(16);
		// Pre-fills the field with the current name passed in by onClicked.
		dialog.editMessage.setText(text);
		dialog.setEditHintMessage("请输入更改的列表名称");
		dialog.setPositiveMethod(context.getString(R.string.userOK),
				context.getString(R.string.userCancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						dialog.editMessage.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
						String name = dialog.editMessage.getText().toString().trim();
						// An unchanged name just closes the dialog, skipping judge and sending no
						// message.
						if (name.equals(text)) {
							dialog.cancleDialog();
						} else {

							// On failure judge shows its error and the dialog stays open for
							// another try.
							if (judge(name)) {
								dialog.cancleDialog();
								// The title is updated locally before the manager receives the new
								// name with what 5. The name was trimmed above and has newlines
								// removed when sent.
								showListName(name);
								msg.obj = name.trim().replaceAll("\n", "");
								msg.what = 5;
								manager.sendMessage(msg);
							}
						}

					}

				}, null);
		dialog.show();
	}

	/**
	 * Same checks as the list screen. An empty name gives a toast, a name DefineEngine.quaryByName
	 * counts above zero gives a duplicate dialog, and a whitespace-only name gives a third dialog.
	 * Only a name passing all three returns true.
	 */
	public boolean judge(String checkName) {
		if (checkName.length() <= 0) {
			Toast.makeText(context, R.string.definelistnameError, Toast.LENGTH_SHORT).show();
		} else if (isRepeat(checkName)) {
			TlcyTipDialog dialog = new TlcyTipDialog(this, context);
			dialog.setMessageText(context.getString(R.string.defineRepeatError));
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			dialog.show();
		} else if (checkName.trim().equals("")) {
			TlcyTipDialog dialog = new TlcyTipDialog(this, context);
			dialog.setMessageText("列表名称不能置为空格！");
			dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			dialog.show();
		} else {
			return true;
		}
		return false;
	}

	public boolean isRepeat(String name) {
		int r = DefineEngine.quaryByName(name);
		if (r > 0)
			return true;
		else
			return false;
	}

	@Override
	public void onClicked(View v) {
		Message msg = new Message();
		switch (v.getId()) {

		case R.id.defineRename:

			// Uses the scrolling title's text, not the static label, as the starting name.
			onCreateDialog(titleAutoScrollTextView.getText().toString());
			break;
		case R.id.defineSongsDel:

			// Sends the whole song list with its checked flags, under what 3, not only the
			// selected songs.
			msg.obj = data;
			msg.what = 3;
			manager.sendMessage(msg);
			break;
		case R.id.defineSongsAllSel:
			for (int i = 0; i < data.size(); i++) {
				data.get(i).checked = true;
			}
			defineSongsAdapter.notifyDataSetChanged();
			break;
		case R.id.defineSongsNoSel:
			// Flips every flag, e.g. true, false becomes false, true.
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).checked) {
					data.get(i).checked = false;
				} else {
					data.get(i).checked = true;

				}

			}

			defineSongsAdapter.notifyDataSetChanged();
			break;
		case R.id.defineSongsCheckbox:
			// The tag is the row position set in DefineSongsAdapter.getView.
			int position = (Integer) v.getTag();
			if (data.get(position).checked) {
				data.get(position).checked = false;

			} else {
				data.get(position).checked = true;

			}
			defineSongsAdapter.notifyDataSetChanged();
			break;
		default:
			manager.onClicked(v.getId());
			break;
		}
	}

	public void setPositon(int position, int top) {
		if (listView != null) {
			listView.setSelectionFromTop(position, top);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		msg.arg1 = position;
		msg.arg2 = view.getTop();
		// Same index and top offset as the list screen, under what 22; setPositon takes that pair
		// back.
		msg.what = 22;

		manager.sendMessage(msg);
	}

	public void setData(List<Model> data) {

		this.data = data;
	}

	public void init() {
		// Must run after setData and before notifyDataSetChanged or any select action, since those
		// use this adapter.
		defineSongsAdapter = new DefineSongsAdapter(context, data, this);
		listView.setAdapter(defineSongsAdapter);
	}

	public void showDialog() {
		TlcyTipDialog dialog = new TlcyTipDialog(this, context);
		dialog.setMessageText("暂无歌曲，您可以点击下方的添加歌曲按钮添加自己喜欢的歌曲");
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}

	public void notifyDataSetChanged() {
		defineSongsAdapter.notifyDataSetChanged();
	}

	/**
	 * Enabled only when the list holds at least one song.
	 */
	public void setClickable(View v) {
		if (data == null || data.size() == 0) {
			v.setClickable(false);
		} else {
			v.setClickable(true);
		}
	}

	/**
	 * Disables select all, invert and delete while there are no songs.
	 */
	public void setALLButton() {
		setClickable(allSelButton);
		setClickable(noSelButton);
		setClickable(delButton);
	}

}
