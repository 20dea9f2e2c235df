/*
 * Screen for choosing entries to add. The constructor inflates its own layout (it passes -1 to the
 * base), labels the back and home buttons and adds the layout as a child. Callers must call
 * setData and then init, which builds a LocalAdapter from items and paths and shows the current
 * path. notifyDataSetChanged before init would throw because the adapter is still null. User
 * actions become manager messages: back sends 0, home sends 29, and a list row sends 7 with its
 * position in arg1.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.List;

public class OriginalAddDC extends BaseDC implements OnItemClickListener {
	private LayoutInflater				inflater = null;
	private RelativeLayout				layout = null;
	private ListView					listView = null;
	private LocalAdapter				localAdapter = null;
	private List<String>				items = null;
	private List<String>				paths = null;
	private TextView					mPath = null;
	private Button						back = null;
	private Button						home = null;
	private String						path = "";

	public OriginalAddDC(Context context, int layoutId, BaseManager manager) {
		// The base gets -1 as its layout id because this class inflates layoutId itself and adds
		// the result with addView.
		super(context, -1, manager);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		listView = (ListView) layout.findViewById(R.id.oriAddlist);
		back = (Button) layout.findViewById(R.id.back);
		back.setTypeface(getTypeFace());
		back.setText("\u6769\u65bf\u6d16");
		home = (Button) layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("\u68e3\u682d\u3009");
		home.setOnClickListener(this);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		mPath = (TextView) layout.findViewById(R.id.oriAddMPath);
		addView(layout);
	}
	
	/**
	 * Back sends message 0 and home sends 29 to the manager; clicks from any other id are ignored.
	 */
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.back:
			manager.sendEmptyMessage(0);
			break;
		case R.id.home:
			manager.sendEmptyMessage(29);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message msg = new Message();
		// The position goes in arg1 so the manager can find the chosen entry in its own lists.
		msg.arg1 = position;
		msg.what = 7;
		manager.sendMessage(msg);
	}
	
	/**
	 * Stores the references as given. Nothing is shown until init builds the adapter from them.
	 */
	public void setData(List<String>items, List<String>paths, String path) {
		this.items = items;
		this.paths = paths;
		this.path = path;
	}

	public void init() {
		localAdapter = new LocalAdapter(context, items, paths);
		listView.setAdapter(localAdapter);
		mPath.setText(path);
	}
	
	public void notifyDataSetChanged() {
		localAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows a tip dialog that has only an OK button labelled with the userOK string.
	 */
	public void showDialog(String msg) {
		final TlcyTipDialog dialog = new TlcyTipDialog(OriginalAddDC.this, context);
		dialog.setMessageText(msg);
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	
}
