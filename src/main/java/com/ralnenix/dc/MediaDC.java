/*
 * Shows a media management menu: a fixed list of five entries whose ids double as message codes
 * for the manager, plus back and home buttons. The constructor inflates the layout itself, wires
 * the buttons and the list, fills the adapter from initDate, and finally attaches the inflated
 * tree to this view. Row taps and button clicks become empty messages to the manager, which
 * chooses the next screen.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.Model;
import com.ralnenix.player.Application;
import com.ralnenix.player.R;

import java.util.ArrayList;

public class MediaDC extends BaseDC implements AdapterView.OnItemClickListener {

	private ListView mediaList;
	private LayoutInflater inflater = null;
	private RelativeLayout layout = null;
	private Button back = null;
	private Button home = null;
	public MediaDC(Context context, int layoutId, BaseManager manager) {
		// Passing -1 keeps the base class from supplying a layout; the real id is used in the
		// inflate below.
		super(context, -1, manager);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The base class inflates nothing (-1): the layout is inflated here and added to this view at
		// the end. All lookups below go through this copy.
		layout = (RelativeLayout)inflater.inflate(layoutId, null);
		back = (Button)layout.findViewById(R.id.back);
		home = (Button)layout.findViewById(R.id.home);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home.setTypeface(getTypeFace());
		home.setText("首页");
		home.setOnClickListener(this);
		back.setOnClickListener(this);
		mediaList = (ListView)layout.findViewById(R.id.medialist);
		mediaList.setOnItemClickListener(this);
		mediaList.setLongClickable(false);
		mediaList.setFocusable(false);
		// The adapter keeps this same ArrayList, and nothing here changes it later, so the rows
		// stay fixed after construction.
		MediaAdapter madapter = new MediaAdapter(context,initDate());
		mediaList.setAdapter(madapter);
		// Until this call the inflated tree is not attached, so nothing built above is visible.
		addView(layout) ;
	}
	@Override
	public void onClicked(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back sends 0 and home sends 29; any other id falls through the switch and does
				// nothing.
				manager.sendEmptyMessage(0);
				break;
			case R.id.home:
				manager.sendEmptyMessage(29);
				break;
			}
	}
	
	/**
	 * Ids run "1" to "5" in display order and must stay parseable integers, because getItemId
	 * parses them and onItemClick sends the result as the message code: tapping the third row
	 * sends 3.
	 */
	private ArrayList<Model > initDate()
	{
		ArrayList<Model > medias = new ArrayList<Model>();
		
		Model m1 = new Model();
		m1.id = "1";
		m1.name =  "   下载音乐管理";
		medias.add(m1);
		
		Model m2 = new Model();
		m2.id = "2";
		m2.name = "   本地音乐管理";
		medias.add(m2);
		
		
		Model m3 = new Model();
		m3.id = "3";
		m3.name = "   自定义列表管理";
		medias.add(m3);
		
		Model m4 = new Model();
		m4.id = "4";
		m4.name = "   "+context.getString(R.string.typeMV)+"视频管理";
		medias.add(m4);
		
		Model m5 = new Model();
		m5.id = "5";
		m5.name = "   录音文件管理";
		medias.add(m5);
		
		return medias;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// the item id is the model id, sent as the message code
		int what = (int)id;
		manager.sendEmptyMessage(what);
	}
	public class MediaAdapter extends BaseAdapter{
		
		private LayoutInflater layoutInflater = null;
		
		private ArrayList<Model> medias = null;

		public MediaAdapter(Context context,ArrayList<Model> medias) {
			super();
			layoutInflater = LayoutInflater.from(context);
			this.medias = medias;
		}

		@Override
		public int getCount() {
			return this.medias == null ? 0 : this.medias.size();
		}

		@Override
		public Object getItem(int position) {
			// Nothing here needs an item object; rows are read from medias directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// A non-numeric id would throw NumberFormatException here.
			return Integer.parseInt(this.medias.get(position).id);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder  = null;      
            View v = convertView;
            // A recycled row already carries its holder in the tag, so only new rows are inflated
            // and searched.
            if (v == null) {
                viewHolder = new ViewHolder();                              
                v = layoutInflater.inflate(Application.getLayoutId(R.layout.mediaitem), null);  
                viewHolder.title = (TextView)v.findViewById(R.id.mediaItemText);     
                v.setTag(viewHolder);
            } 
            else 
            {
                viewHolder  = (ViewHolder)v.getTag();
            }
            Model m = medias.get(position);
            viewHolder.model = m;
            viewHolder.title.setText(m.name);   
            return v;
		}

		public final class ViewHolder{ 
			public TextView title; 
			public Model model;
		} 
		
	}
}
