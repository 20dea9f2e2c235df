/*
 * Lists the search categories in data as single-choice radio rows and reports the chosen one.
 * Picking a row clears every other check, stores the row's id and title in shared preferences, and
 * sends message 9 to the manager with the row position and id. A spinner dialog shown through
 * showDialog tells the manager STOP_ALL when Back or key 73 is pressed. freeSelf hands a non-empty
 * list back to the BaoBeiManager.
 */
package com.ralnenix.dc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnenix.manager.BaoBeiManager;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.BaoBeiSearchTypeModel;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.ArrayList;
import java.util.List;

public class BaoBeiSearchTypeDC extends BaseDC implements
		AdapterView.OnItemClickListener {
	
	/**
	 * The inner adapter reads this field on every getCount and getView call; the constructor
	 * leaves it empty and nothing in this class adds to it.
	 */
	public List<BaoBeiSearchTypeModel> data = null;

	private ListView mList;
	private Button back;
	private Button home;
	public MyAdapter mAdapter;
	ProgressDialog progress;

	public BaoBeiSearchTypeDC(Context context, int layoutId,
			BaseManager manager) {
		super(context, layoutId, manager);
		data = new ArrayList<BaoBeiSearchTypeModel>();
		back = (Button) findViewById(R.id.bbst_back);
		back.setTypeface(this.getTypeFace());
		back.setText("返回");

		home = (Button) findViewById(R.id.bbst_home);
		home.setTypeface(this.getTypeFace());
		home.setText("首页");

		mList = (ListView) findViewById(R.id.bbst_list);

		mAdapter = new MyAdapter(context);
		mList.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		home.setOnClickListener(this);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		progress = new ProgressDialog(context);
		progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back or key code 73 going down tells the manager with -1001; returning false still lets the
				// dialog handle the key itself.
				if ((keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == 73) && event.getAction() == KeyEvent.ACTION_DOWN) {
					manager.sendEmptyMessage(BaoBeiManager.STOP_ALL);
				}
				return false;
			}
		});
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.bbst_back:
			// Back sends what 110 with arg1 4 and home sends 120; every click, handled or not,
			// then reaches super.onClicked.
			manager.sendMessage(manager.obtainMessage(110, 4, 0));
			break;
		case R.id.bbst_home:
			manager.sendEmptyMessage(120);
			break;
		default:
			break;
		}
		super.onClicked(v);
	}

	public void showDialog() {
		// Style and text are set again on each call, so the same dialog can be shown repeatedly.
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progress.setIndeterminate(false);
		progress.setMessage("加载中.....");
		progress.setMax(1000);
		progress.setProgress(1);
		progress.show();
	}

	public void dismissDialog() {
		if (progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Clearing all flags first keeps at most one entry checked; with five entries and a tap on
		// position 2, only entry 2 ends up checked.
		for (int i = 0; i < data.size(); i++) {
			data.get(i).setChecked(false);
		}
		data.get(position).setChecked(true);
		// The chosen id is saved under cid and its title under name, so the choice persists past
		// this screen.
		context.getSharedPreferences(BaoBeiManager.USER_BAOBEI_CHANEL,
				Context.MODE_APPEND).edit().putString("cid", data.get(position).getId())	
				.putString("name", data.get(position).getTitle()).commit();
		// Message 9 carries the position in arg1 and the category id in obj.
		manager.sendMessage(manager.obtainMessage(9,position,0,data.get(position).getId()));
	}

	public class MyAdapter extends BaseAdapter {

		LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder holder = null;
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(
						Application
								.getLayoutId(R.layout.baobei_search_type_item),
						null);
				holder.radio = (RadioButton) v.findViewById(R.id.bbsti_radio);
				holder.title = (TextView) v.findViewById(R.id.bbsti_desc);
				holder.count = (TextView) v.findViewById(R.id.bbsti_count);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.radio.setChecked(data.get(position).isChecked());

			holder.title.setText(data.get(position).getTitle());
			// Recycled rows keep their old visibility, so both branches set it. The first row
			// never shows a count, while a row at position 3 with count 12 shows 宝贝数量:12.
			if (position == 0) {
				holder.count.setVisibility(View.GONE);
			} else if (position != 0) {
				holder.count.setVisibility(View.VISIBLE);
				holder.count.setText("宝贝数量:"
						+ data.get(position).getCount());
			}
			
			return v;
		}
	}

	public static final class ViewHolder {
		RadioButton radio;
		TextView title;
		TextView count;
	}

	public void freeSelf() {
		// A null or empty list is not handed over, so it cannot replace what the manager already
		// holds; the cast requires manager to be a BaoBeiManager.
		if(data!=null&&data.size()>0)
		((BaoBeiManager) manager).data = data;
	}

}
