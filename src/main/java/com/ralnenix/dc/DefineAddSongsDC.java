/*
 * Lets the user pick one existing custom list, or create a new one, as the target for songs. The
 * caller supplies lists with setData and must then call init, which builds the adapter that
 * notifyDataSetChanged relies on. Row and radio taps keep at most one entry checked. Confirm sends
 * message 24 with the checked DefineModel and create sends message 25 with the new name, both to
 * the manager, and each step runs validation dialogs built with TlcyTipDialog.
 */
package com.ralnenix.dc;

import android.content.Context;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnenix.engine.DefineEngine;
import com.ralnenix.manager.BaseManager;
import com.ralnenix.model.DefineModel;
import com.ralnenix.player.R;
import com.ralnenix.widget.TlcyTipDialog;

import java.util.ArrayList;
import java.util.List;

public class DefineAddSongsDC extends BaseDC implements AdapterView.OnItemClickListener {
	/**声明的变量*/
	private LayoutInflater inflater = null;
	private RelativeLayout layout  = null;
	private List<DefineModel> data = new ArrayList<DefineModel>();
	private DefineAddSongsAdapter defineAddSongsAdapter = null;
	private ListView listView=null;
	int prePostion = 0 ;	
	
	private Button confirm = null;
	private Button back = null;
	private Button create = null;
	private EditText newList = null;
	public boolean isChecked = false;
	private Button home;


	public DefineAddSongsDC(Context c, int layoutId,
			BaseManager baseManager) {
		// Passes -1 as the layout, inflates layoutId here instead, and adds the result as a child
		// at the end of the constructor.
		super(c, -1, baseManager);
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		listView = (ListView)layout.findViewById(R.id.defineAddSongsListview);
		listView.setOnItemClickListener(this);
		create = (Button)layout.findViewById(R.id.defineAddSongsCreate);
		confirm = (Button)layout.findViewById(R.id.defineAddSongsConfirm);
		newList = (EditText) layout.findViewById(R.id.defineAddSongsEditName);
		// New list names are capped at 16 characters.
		newList.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		back = (Button) layout.findViewById(R.id.back);
		home= (Button) layout.findViewById(R.id.home);
		back.setTypeface(getTypeFace());
		back.setText("返回");
		home.setTypeface(getTypeFace());
		home.setText("首页");
		create.setTypeface(getTypeFace());
		create.setText("创建");
		confirm.setTypeface(getTypeFace());
		confirm.setText("确认");
		
		create.setTypeface(getTypeFace());
		create.setText("创建");
		home.setOnClickListener(this);
		back.setOnClickListener(this);
		confirm.setOnClickListener(this);
		create.setOnClickListener(this);	

		addView(layout);
	}
	
	/** 名称判断重复性等  */
	public boolean judge(String name){
		// Checks run in order: empty, then the duplicate lookup, then whitespace only. Each
		// failure shows its own dialog and returns false, so at most one dialog appears, and an
		// empty name never reaches the lookup.
		if(name.length()<=0){
			TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(this, context);
			tlcyTipDialog.setMessageText(context.getString(R.string.definelistnameError));
			tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			tlcyTipDialog.show();
			return false;
		}else if(isRepeat(name)){
			TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(this, context);
			tlcyTipDialog.setMessageText(context.getString(R.string.defineRepeatError));
			tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			tlcyTipDialog.show();
			return false;
		}else if(name.trim().equals("")){
			TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(this, context);
			tlcyTipDialog.setMessageText("列表名称不能置为空格！");
			tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			tlcyTipDialog.show();
			return false;
		}
		else{
			return true;
		}
	}
	
	/** 判断是否是有列表  */
	public boolean isHavaList(){
		// An empty list shows a dialog and stops confirm.
		if(data.size()<=0){
			TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(this, context);
			tlcyTipDialog.setMessageText(context.getString(R.string.definelistError));
			tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			tlcyTipDialog.show();
			return false;
		}else{
			return true;
		}
	}
	
	/** 判断是否是勾选定了列表  */
	public boolean isHavaChecked(){
		// Reads isChecked, which the confirm branch sets while scanning, so it is only meaningful
		// after that scan.
		if(!isChecked){
			TlcyTipDialog tlcyTipDialog = new TlcyTipDialog(this, context);
			tlcyTipDialog.setMessageText(context.getString(R.string.defineNoListError));
			tlcyTipDialog.setOnlyOkPositiveMethod(context.getString(R.string.userOK));
			tlcyTipDialog.show();
			return false;
		}else{
			return true;
		}
	}
	
	/** 判断列表名称是否重复 */
	public boolean isRepeat(String name){
		// Any count above zero counts as a duplicate name.
		int count=DefineEngine.quaryByName(name);
		return count>0?true:false;
	}

	@Override
	public void onClicked(View v) {
		Message msg  = new Message();
		switch(v.getId()){
			case R.id.defineAddSongsRadioButton:
				// The adapter stored the row position in this tag. Toggling this entry and
				// clearing all others keeps at most one checked: with row 1 checked, tapping row 2
				// leaves only row 2 checked, and tapping row 2 again leaves none.
				int position = (Integer)v.getTag();			
				if(!data.get(position).checked){
					data.get(position).checked =true;
				}else{
					data.get(position).checked =false;
				}
				for(int i=0; i<data.size();i++){
					if(i!=position){
						data.get(i).checked=false;
					}
				}
				notifyDataSetChanged();
			break;
			
			case R.id.defineAddSongsConfirm:	
				if(isHavaList()){
					// Reset before scanning so an earlier confirm's result does not carry over;
					// the first checked entry found is the one sent.
					isChecked = false;
					DefineModel model = new DefineModel();
					for(int i=0;i<data.size();i++){
						if(data.get(i).checked){ 
							model = data.get(i);
							isChecked = true;
							break;
						}	
					}
					if(isHavaChecked()){
						msg.obj = model;
						msg.what = 24;
						manager.sendMessage(msg);
					}
				}
			break;
			
			case R.id.defineAddSongsCreate:
				newList.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)}); 
				// Newlines are removed after trimming, so a name typed across lines is joined into
				// one.
				String listName = newList.getText().toString().trim().replaceAll("\n", "");
				if(judge(listName)){
					msg.obj = listName;
					msg.what = 25;
					// The input is cleared only after the name passes judge.
					newList.setText("");
					manager.sendMessage(msg);
				}
			break;
			
			default:
				// Other ids, such as back and home, are handed to the manager.
				manager.onClicked(v.getId());
			break;
		}
		
	}
	
	public void setData(List<DefineModel> data){
		// The adapter keeps the list it got in init, so a list set after init shows only once init
		// runs again.
		this.data = data;
	}
	
	public void init(){
		defineAddSongsAdapter = new DefineAddSongsAdapter(context,data,this);
		listView.setAdapter(defineAddSongsAdapter);
		notifyDataSetChanged();
	}
	

	public void notifyDataSetChanged(){
		defineAddSongsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Same single-selection toggle as the radio click, but only while notAnimition() returns
		// true.
		if (this.notAnimition()) {
			if(!data.get(position).checked){
				data.get(position).checked =true;
			}else{
				data.get(position).checked =false;
			}
			for(int i=0; i<data.size();i++){
				if(i!=position){
					data.get(i).checked=false;
				}
			}
			notifyDataSetChanged();
		}
	}

}
