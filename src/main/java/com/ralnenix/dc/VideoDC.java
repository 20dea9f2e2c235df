/*
 * Video list screen that inflates its own layout, lists LocalModel entries through VideoAdapter
 * and turns button and row taps into manager messages or changes to each entry's checked flag.
 * Callers must call setData and then init, since the adapter is built from the list held at init
 * time. notifyDataSetChanged and the select and checkbox cases use videoAdapter, so init must have
 * run first.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.LocalModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoDC extends BaseDC implements AdapterView.OnItemClickListener
{
	private LayoutInflater inflater=null;
	private RelativeLayout layout=null;
	private ListView listView=null;
	private Button home,back=null;
	private Button allSelButton,noSelButton,delButton=null;
	private VideoAdapter videoAdapter=null;
	private List<LocalModel> data=new ArrayList<LocalModel>();

	public VideoDC(Context context, int layoutId,BaseManager manager) {
		// Passes -1 as the layout, then inflates layoutId here and attaches it with addView at the
		// end of the constructor.
		super(context, -1, manager);
		
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout=(RelativeLayout) inflater.inflate(layoutId, null);
		listView=(ListView)layout.findViewById(R.id.listview);
		back=(Button)layout.findViewById(R.id.back);
		allSelButton=(Button) layout.findViewById(R.id.videoAllSel);
		noSelButton=(Button) layout.findViewById(R.id.videoNoSel);
		delButton=(Button) layout.findViewById(R.id.videoDel);
		
		home = (Button)layout.findViewById(R.id.home);
		home.setTypeface(getTypeFace());
		home.setText("首页"); 
		home.setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		allSelButton.setTypeface(getTypeFace());
		allSelButton.setText("全选");
		noSelButton.setTypeface(getTypeFace());
		noSelButton.setText("反选");
		delButton.setTypeface(getTypeFace());
		delButton.setText("删除");
		delButton.setOnClickListener(this);
		allSelButton.setOnClickListener(this);
		noSelButton.setOnClickListener(this);
		
		addView(layout);
	}

	@Override
	public void onClicked(View v) {
		Message msg=new Message();
		switch(v.getId())
		{
		case R.id.back:
			manager.sendEmptyMessage(0);
			break;
		case R.id.videoDel:
			msg.what=1;
			// Sends the whole list, checked and unchecked entries alike, as msg.obj under what 1.
			msg.obj = data;
			manager.sendMessage(msg);
			break;
		case R.id.videoAllSel:
			for(int i=0;i<data.size();i++)
			{
				data.get(i).checked=true;
			}
			videoAdapter.notifyDataSetChanged();
			break;
		case R.id.videoNoSel:
			// Inverts each entry's flag; for example a list of three with only the first checked
			// ends with the other two checked.
			for(int i=0;i<data.size();i++)
			{
				if(data.get(i).checked==true)
				{
					data.get(i).checked=false;
				}
				else
				{
					data.get(i).checked=true;
				}
			}
			videoAdapter.notifyDataSetChanged();
			break;
		case R.id.videoCheckbox:
			// The tag is the LocalModel that VideoAdapter set on this check image.
			LocalModel temp=(LocalModel)v.getTag();
			if(temp.checked==true)
			{
				temp.checked=false;
			}
			else
			{
				temp.checked=true;
			}
			
			videoAdapter.notifyDataSetChanged();
			break;
		case R.id.home:
			manager.sendEmptyMessage(29);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Message msg=new Message();
		// Only the tapped position is sent, not the entry itself, under what 2.
		msg.arg1=position;
		msg.what=2;
		manager.sendMessage(msg);
	}
	
	public void setData(List<LocalModel> data)
	{
		// Replaces the list reference only; an adapter built earlier keeps the old list until init
		// runs again.
		this.data=data;
	}
	
	public void init()
	{
		// Builds a new adapter over the current list; until this runs, videoAdapter is null.
		videoAdapter=new VideoAdapter(context, data,this);
		listView.setAdapter(videoAdapter);
	}
	
	public void notifyDataSetChanged()
	{
		videoAdapter.notifyDataSetChanged();
	}
	
	public void showDialog()
	{
		TlcyTipDialog dialog=new TlcyTipDialog(this, context);
		dialog.setMessageText("暂无"+context.getString(R.string.typeMV)+","
				+ "您可以进入首页\"音乐\"下载"+context.getString(R.string.typeMV));
		dialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
		dialog.show();
	}
	
	public void setClickable(View v)
	{
		// A null or empty list disables the button; one or more entries enable it.
		if(data==null||data.size()==0)
		{
			v.setClickable(false);
		}
		else
		{
			v.setClickable(true);
		}
	}
	
	public void setALLButton()
	{
		// Back and home are not touched here and stay clickable whatever the list holds.
		setClickable(allSelButton);
		setClickable(noSelButton);
		setClickable(delButton);
	}
}
